/*
 * Chooses a Renderer implementation from a RenderWay and works out output sizes for each way.
 * createRenderer falls back to PlanarKeep when no offset is given, builds either a
 * DefaultTexRenderer or a PlanarStitchingRenderer, and wraps it in a bridge. The bridge's instance
 * methods forward init, setTargetFb, render and deInit to that renderer, so callers use it in the
 * same order as a Renderer. The private int overload maps a raw value onto the enum before
 * delegating.
 */
package com.melsatra.arcompose;

import android.text.TextUtils;

import com.melsatra.arcompose.Insta360Renderer.PlanarStitchingRenderer;
import com.melsatra.nativeutils.Log;

public class RendererBridge {

    /**
     * Zero means "unspecified". PlanarKeep keeps the input aspect with truncating integer math:
     * w=1920, h=1080, outWidth=1280, outHeight=0 gives 1280*1080/1920 = 720. Both zero copies the
     * input size. If exactly one side is given, w or h is used as a divisor and must be nonzero.
     * Other types return the arguments unchanged.
     */
    public static Resolution getOutputSize(RenderWay rendererType, int w, int h, int outWidth, int outHeight) {
        if(rendererType == RenderWay.PlanarKeep) {
            if(outWidth == 0 || outHeight == 0) {
                if(outWidth == 0 && outHeight == 0) {
                    outWidth = w;
                    outHeight = h;
                } else if(outWidth != 0) {
                    outHeight = outWidth * h / w;
                } else {
                    outWidth = outHeight * w / h;
                }
            }
        } else if(rendererType == RenderWay.DualFishEyeStitchingPlanar) {
            // Stitched output is always 2:1 and ignores w: with both sides zero and h=1440 the
            // result is 2880x1440; outWidth=2000 alone gives 1000.
            if(outWidth == 0 || outHeight == 0) {
                if(outWidth == 0 && outHeight == 0) {
                    outWidth = h * 2;
                    outHeight = h;
                } else if(outWidth != 0) {
                    outHeight = outWidth / 2;
                } else {
                    outWidth = outHeight * 2;
                }
            }
        }
        return new Resolution(outWidth, outHeight);
    }

    /**
     * The stitching renderer needs the offset string, so an empty or null offset downgrades any
     * other way to PlanarKeep before the switch. A type other than the two handled ways throws
     * RuntimeException.
     */
    public static RendererBridge createRenderer(RenderWay renderWay, String offset, boolean inputOes, int outWidth, int outHeight, boolean forEncode) {
        if(TextUtils.isEmpty(offset) && renderWay != RenderWay.PlanarKeep) {
            Log.warning("Insta360", "RendererBridge: offset empty, fallback renderer to PlanarKeep");
            renderWay = RenderWay.PlanarKeep;
        }
        Renderer renderer;
        if(renderWay == RenderWay.PlanarKeep) {
            renderer = new DefaultTexRenderer(inputOes ? TextureType.GL2_OES : TextureType.GL2_2D, outWidth, outHeight, forEncode);
        } else if(renderWay == RenderWay.DualFishEyeStitchingPlanar) {
            renderer = new PlanarStitchingRenderer(AppContextStab.getContext(), offset, outWidth, outHeight, inputOes, forEncode);
        } else {
            throw new RuntimeException("Renderer type " + renderWay + " not support");
        }
        return new RendererBridge(renderer);
    }

    /**
     * Accepts only the value() of the two supported ways and throws for any other int.
     */
    private static RendererBridge createRenderer(int renderWayInt, String offset, boolean inputOes, int outWidth, int outHeight, boolean forEncode) {
        RenderWay renderWay;
        if(renderWayInt == RenderWay.PlanarKeep.value()) {
            renderWay = RenderWay.PlanarKeep;
        }  else if(renderWayInt == RenderWay.DualFishEyeStitchingPlanar.value()) {
            renderWay = RenderWay.DualFishEyeStitchingPlanar;
        } else {
            throw new RuntimeException("renderer type: " + renderWayInt + " not support");
        }
        return createRenderer(renderWay, offset, inputOes, outWidth, outHeight, forEncode);
    }

    /**
     * Every instance method forwards to this renderer; it is set once in the constructor.
     */
    private Renderer mImpl;

    private RendererBridge(Renderer impl) {
        mImpl = impl;
    }

    public int init() {
        return mImpl.init();
    }

    public void deInit() {
        mImpl.deInit();
    }

    public void setTargetFb(int fb) {
        mImpl.setTargetFb(fb);
    }

    public int render(int texId, float[] matrix, float[] gyroMatrix) {
        return mImpl.render(texId, matrix, gyroMatrix);
    }
}
