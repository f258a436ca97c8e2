/*
 * Owns one render target built from a DataSource together with the player controller that feeds
 * video into it. createTarget picks the target kind from the source type and marks the manager
 * ready; updateFrame is then called per frame to pull a new video frame or forward its arguments
 * to an i target; loadImage builds a separate image target on demand. BasePanoRenderer.onDestroy
 * reads and clears the package-private fields directly, so their state is shared with that class.
 */
package com.melsatra.insta360.sdk.render.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.errors.SourceException;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.Logger;
import com.melsatra.insta360.sdk.render.player.PlayerController;
import com.melsatra.nativeutils.Log;

import org.b.g.d.a;
import org.b.g.d.c;
import org.b.g.d.i;
import org.b.g.d.l;
import org.b.g.d.m;
import org.b.g.d.n;

/**
 * 渲染器管理的渲染目标的封装
 */
public final class RenderTargetManager {
    /**
     * null until createTarget succeeds; each later createTarget call replaces it.
     */
    public a target;
    String tag;
    Context context;
    public PlayerController controller;
    SurfaceTexture.OnFrameAvailableListener frameListener;
    private GlTarget.OnFrameRenderCallback frameCallback; // 没有使用
    /**
     * True once createTarget has built a target; BasePanoRenderer.onDestroy sets it back to false.
     */
    boolean ready;

    public RenderTargetManager(String tag, Context context, PlayerController player, SurfaceTexture.OnFrameAvailableListener frameListener, GlTarget.OnFrameRenderCallback frameCallback) {
        this.context = context;
        this.tag = tag;
        controller = player;
        this.frameListener = frameListener;
        this.frameCallback = frameCallback; // 没有使用
    }

    /**
     * 根据 DataSource 的类型创建要渲染的目标
     */
    public final void createTarget(Insta360PanoRenderer renderer, DataSource param) throws SourceException {
        if(param != null) {
            switch (param.getType()) {
                case BITMAP:
                    // BITMAP carries the bitmap itself in getData(); IMAGE loads it through the
                    // context, and a SourceException from that load propagates out of this method.
                    Bitmap bitmap = (Bitmap) param.getData();
                    this.target = new c(this.tag, "image_" + renderer.getRenderer(), bitmap);
                    break;
                case IMAGE:
                    ImageSource imageSource = (ImageSource) param;
                    Bitmap bm = imageSource.loadBitmap(this.context);
                    this.target = new c(this.tag, "image_" + renderer.getRenderer(), bm);
                    break;
                case VIDEO:
                case LIVE_STREAM:
                    String id = renderer.getRenderer(); // 根据渲染器的唯一表示创建目标
                    // The surface callbacks read controller.player when they fire, so a player set
                    // after the target was built still receives the surface.
                    this.target = new l(this.tag, "movie_" + id + "_" + System.currentTimeMillis(), new l.a() {
                        @Override
                        public final void a(Surface surface) {
                            if(controller.player != null) {
                                controller.player.setSurface(surface);
                            }
                        }

                        @Override
                        public final void b(Surface surface) {
                            if(controller.player != null) {
                                controller.player.releaseSurface(surface);
                            }
                        }
                    }, frameListener);
                    break;
                case TEXTURE:
                    TextureSource textureSource = (TextureSource) param;
                    // An enabled TextureSource gets an m target; otherwise an n target sized from
                    // the source's width and height.
                    if(textureSource.enabled) {
                        this.target = new m(this.tag, "stream_" + renderer.getRenderer());
                    } else {
                        this.target = new n(this.tag, "image_" + renderer.getRenderer(), textureSource.width, textureSource.height);
                    }
                    break;
                default:
                    // Any other type is logged and reported as SourceException with code 103;
                    // target keeps its previous value.
                    Logger.error("xym", "unknown type : " + param.getData().toString());
                    throw new SourceException(103, param);
            }

            if (this.target != null) {
                this.target.a(false);
                ready = true;
            }
        }
    }

    /**
     * Builds a standalone image target that is not stored in target. A failed load is swallowed,
     * leaving bm null when it reaches the constructor; the name joins the current time and the
     * tag.
     */
    public final a loadImage(String path) {
        ImageSource imageSource = new ImageSource(path);

        Bitmap bm = null;
        try {
            bm = imageSource.loadBitmap(this.context);
        } catch (SourceException ignored) {
        }

        a mt = new c(this.tag, "image_" + System.currentTimeMillis() + this.tag, bm);
        mt.a(false);
        return mt;
    }

    /**
     * For an l target a frame is pulled only while a controller exists and the manager is ready or
     * the player is playing; an error from updateTexImage is logged and swallowed so the render
     * loop continues. An i target gets args forwarded; any other target, or none, does nothing.
     */
    public final void updateFrame(Object... args) {
        if (this.target instanceof l) {
            if (this.controller != null && (this.ready || this.controller.isPlaying())) {
                l streamingTexture = (l) this.target;

                try {
                    streamingTexture.v.updateTexImage();
                } catch (Throwable error) {
                    Log.error("StreamingTexture", "!!!!!!!!!!!!!!updateTexImage error!!");
                }
            }
        } else if (this.target instanceof i && this.controller != null) {
            i animatedGifTexture = (i)this.target;
            animatedGifTexture.a(args);
        }
    }
}
