/*
 * Hosts panoramic rendering on top of org.b.k.a. The constructor takes the scene root from W as a
 * FrameDrawer, attaches a camera to the animation engine and builds a SceneGraph. On the GL side,
 * onSurfaceCreated records the EGL context, and the synchronized size callback a(gl, width,
 * height) stores the real surface size, publishes it to StickerManager and runs f() while S is
 * still false, so f() sees the new size. Each frame, FrameDrawer walks the layout rectangles of
 * animationView and a(elapsedTime, deltaTime) advances the engine. onDestroy unwinds the view,
 * context, scene, render targets, engine and downloaded files, nulling most fields.
 */
package com.melsatra.insta360.sdk.render.pano;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.melsatra.insta360.arutils.utils.Downloader;
import com.melsatra.insta360.arutils.utils.Logger;
import com.melsatra.insta360.sdk.render.effect.SeamlessWorker;
import com.melsatra.insta360.sdk.render.layout.LayoutBase;
import com.melsatra.insta360.sdk.render.layout.LayoutBase.Rect2;
import com.melsatra.insta360.sdk.render.projection.ProjectionModel;
import com.melsatra.insta360.sdk.render.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.scene.SceneGraph;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.nativeutils.NativeGlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.b.i.b.c;
import org.b.i.e;

public abstract class BasePanoRenderer extends org.b.k.a {

    protected c camera;
    protected SourceManager frameBuffer;
    protected RenderTargetManager renderTargets;
    protected LayoutBase animationView;

    protected EGLContext eglContext;
    /**
     * 0 until onSurfaceCreated obtains the handle of the EGL context current on the GL thread.
     */
    protected long nativeHandle;
    protected SceneGraph sceneGraph;

    protected boolean released = false;

    protected String name;
    protected FrameDrawer sceneRoot; // 内部类, 继承 org.b.l.a
    protected ProjectionModel scene;
    /**
     * Created eagerly, then torn down and set to null by setSurfaceTexture, so getTransform
     * returns null after that call.
     */
    protected SeamlessWorker transform = new SeamlessWorker();
    /**
     * Set to null by onDestroy; a(elapsedTime, deltaTime) and the size callback check for null so
     * that late calls do nothing instead of failing.
     */
    protected e animationEngine = new e();

    public BasePanoRenderer(Context context) {
        super(context);

        // The cast requires W to hold a FrameDrawer, the type c() builds; both the camera and the
        // draw loop hang off this root.
        sceneRoot = (FrameDrawer) W;

        camera = new c(sceneRoot);
        animationEngine.addFilter(camera); // 动画引擎 里面有一个相机
        animationEngine.setRenderTarget(0);
        sceneGraph = new SceneGraph(getRenderer());
        Logger.info("BasePanoRenderer", "init renderer " + getRenderer());
    }

    public final c getCamera() {
        return camera;
    }

    @Override
    protected final org.b.l.a c() {
        return new FrameDrawer(this);
    }

    public final org.b.l.a getSceneRoot() {
        return this.sceneRoot;
    }

    /**
     * width and height hold the latest real surface size, written in the resize callback before this runs.
     */
    @Override
    public void f() {
        // The projection model's camera is pushed to the root only when a scene is set; otherwise
        // the root is left as is.
        if (this.scene != null) {
            this.sceneRoot.a(this.scene.getCamera());
        }
        this.animationView.setOrigin(this.width, this.height);
        this.animationEngine.a(this, this.width, this.height);
    }

    public final e getAnimationEngine() {
        return this.animationEngine;
    }

    @Override
    protected void a(long elapsedTime, double deltaTime) {
        if (this.animationEngine != null) {
            this.animationEngine.a(elapsedTime, deltaTime);
        }
    }

    /**
     * Tears down in a fixed order and nulls each reference after releasing it, so a second call
     * finds the fields null and skips most steps; the Downloader step still runs each time because
     * it reads the shared singleton.
     */
    public void onDestroy() {
        Logger.info("BasePanoRenderer", "onDestroy");
        if (A != null) {
            // The host view is detached from its parent so the view hierarchy no longer holds it.
            if (A instanceof View) {
                ViewParent parent = ((View)A).getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    Log.i("View", "removeView");
                    ((ViewGroup)parent).removeView((View)A);
                }
            }

            A = null;
        }

        if (z != null) {
            if (z instanceof Activity) {
                // H.c and I.c are cleared only when they hold this same Activity, so a context
                // placed there by another owner stays untouched.
                if (H != null && H.c != null && H.c.equals(z)) {
                    H.c = null;
                }

                if (I != null && I.c != null && I.c.equals(z)) {
                    I.c = null;
                }
            } else {
                Logger.debug("BasePanoRenderer", "Don't need to reset Manager context !");
            }
        } else {
            Logger.error("BasePanoRenderer", "Renderer context is null, could not release!!");
        }
        z = null;
        if (this.sceneRoot != null) {
            this.sceneRoot.e();
            this.sceneRoot = null;
        }

        if (this.scene != null) {
            ProjectionModel.warmUp();
            this.scene = null;
        }

        if (this.renderTargets != null) {
            RenderTargetManager targets = this.renderTargets;
            // ready goes false first so updateFrame stops treating the target as ready; clearing
            // controller below makes updateFrame skip both target kinds altogether.
            targets.ready = false;
            if (targets.target != null) {
                org.b.g.d.d.a(targets.tag);
                org.b.g.d.d.c(targets.target);
            }

            if (targets.controller.player != null) {
                targets.controller.player.release();
            }

            targets.context = null;
            targets.frameListener = null;
            targets.controller = null;
            this.renderTargets = null;
        }

        this.setFpsListener(null);

        this.animationEngine = null;

        Downloader downloader = Downloader.getInstance();
        // Cached downloads are deleted only when a cache directory is set; each name is resolved
        // through getFile, missing files are skipped, and the list is emptied so a later call has
        // nothing left to delete.
        if (downloader.cacheDir != null) {
            new ArrayList<>().addAll(downloader.fileNames);
            for (String fileName : downloader.fileNames) {
                File file = downloader.getFile(null, fileName);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
            downloader.fileNames.clear();
        }
    }

    @Override
    public final void onSurfaceCreated(EGLConfig config, GL10 gl, int width, int height) {
        // eglGetCurrentContext returns the context current on the calling thread, so this capture
        // must stay on the thread that invokes onSurfaceCreated.
        super.onSurfaceCreated(config, gl, width, height);
        Logger.info("BasePanoRenderer", " surface created  id:" + this.getRenderer());
        Logger.info("xym_test", "onRenderSurfaceCreated:" + Thread.currentThread().getName());
        this.eglContext = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();

        // A missing native class raises NoClassDefFoundError, which is caught and logged so
        // surface creation continues with nativeHandle unchanged.
        try {
            this.nativeHandle = NativeGlUtils.getCurrentEglContextHandle();
        } catch (NoClassDefFoundError error) {
            Log.e("BasePanoRenderer", "no class def found ARCompose JniUtils!!!!");
        }

    }

    @Override
    public final void setSurfaceTexture(SurfaceTexture surface) {
        // Besides forwarding the surface, this dismantles the SeamlessWorker: callback dropped,
        // running cleared, its SurfaceTexture released, texture references and size reset, and
        // transform nulled, so any later call skips the block.
        super.setSurfaceTexture(surface);
        SeamlessWorker worker = this.transform;
        if (worker != null) {
            worker.callback = null;
            worker.running = false;
            if (worker.surfaceTexture != null) {
                worker.surfaceTexture.release();
                worker.surfaceTexture = null;
            }
            worker.sourceTexture = null;
            worker.blendTexture = null;
            worker.resultTexture = null;
            worker.textureHeight = 0;
            worker.textureWidth = 0;
            this.transform = null;
        }
        Logger.info("xym_test", "onRenderSurfaceDestroyed:" + Thread.currentThread().getName());
    }

    @Override
    public synchronized void a(GL10 gl, int width, int height) {
        Logger.info("xym_test", "onRenderSurfaceSizeChanged start width:" + width + " height:" + height + " " + Thread.currentThread().getName());
        Logger.info("BasePanoRenderer", "onRenderSurfaceSizeChanged w:" + width + " height:" + height + " id:" + this.getRenderer());
        Logger.info("Insta", "onRenderSurfaceSizeChanged w:" + width + " height:" + height);
        this.width = width;
        this.height = height;

        // StickerManager keeps the surface size in static fields shared by all renderers, so the
        // most recently resized renderer's size is what it holds.
        StickerManager.surfaceWidth = this.width;
        StickerManager.surfaceHeight = this.height;

        // A non-negative F or G replaces the real size handed to a(width, height): F = 720 on a
        // 1080-wide surface passes 720, F = -1 passes 1080. The width and height fields keep the
        // real size.
        if (this.F >= 0) {
            width = this.F;
        } else {
            width = this.width;
        }

        if (this.G >= 0) {
            height = this.G;
        } else {
            height = this.height;
        }

        this.a(width, height);
        if (!this.S) {
            org.b.l.a.c();
            this.f();
        }

        if (!this.R_2) {
            this.H.b();
            this.I.a();
            this.z();
        } else if (this.R_2 && this.S) {
            this.animationView.setOrigin(this.width, this.height);
            if (this.animationEngine != null) {
                this.animationEngine.setSize(this.width, this.height);
            }
        }

        this.S = true;
        this.y();
        Logger.info("xym_test", "onRenderSurfaceSizeChanged end ");
    }

    public final EGLContext getEglContext() {
        return this.eglContext;
    }

    public final long getNativeHandle() {
        return this.nativeHandle;
    }

    /**
     * Does nothing here; it isn't final, so subclasses can override it.
     */
    public void onMotionEvent(MotionEvent event) {

    }

    public final ProjectionModel getScene() {
        return this.scene;
    }

    public final SourceManager getSourceHost() {
        return frameBuffer;
    }

    public final RenderTargetManager getPlaybackHolder() {
        return renderTargets;
    }

    public final SeamlessWorker getTransform() {
        return this.transform;
    }

    /**
     * Inner class so its draw callback can read the outer renderer's animationView.
     */
    public final class FrameDrawer extends org.b.l.a {
        public FrameDrawer(org.b.k.a renderer) {
            super(renderer);
        }

        @Override
        protected final void a(org.b.g.a_2 scenePipeline) {
            List<Rect2> rects = animationView.rects;

            for (int i = 0; i < rects.size(); ++i) {
                animationView.drawRect(i, BasePanoRenderer.this, rects.get(i), this.a());
                animationView.drawScene(i, BasePanoRenderer.this, rects.get(i), scenePipeline);
            }

        }
    }
}
