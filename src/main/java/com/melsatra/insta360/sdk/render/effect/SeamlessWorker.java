package com.melsatra.insta360.sdk.render.effect;

import android.graphics.SurfaceTexture;

import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.arutils.lens.Lens;
import com.melsatra.insta360.arutils.source.ImageSource;

import org.b.h.a_2;

/**
 * Stitching map of one image: for each direction (u, v) of the panorama (u the turn, v from +Z
 * to -Z) where it lies in each lens of the image, and how much of the left lens shows there. It
 * is ready once an image source has been given after initImage/updateImage.
 */
public final class SeamlessWorker {
    public Runnable callback;
    public boolean running;
    public SurfaceTexture surfaceTexture;
    public org.b.g.d.a sourceTexture;
    public org.b.g.d.a blendTexture;
    public org.b.g.d.a resultTexture;
    public int textureWidth;
    public int textureHeight;
    /** Whether the seamless map is used at all (an export can ask for plain stitching). */
    public boolean seamless = true;

    private FishEyeTexture lens;
    private ImageSource source;

    public void initImage(int width, int height, String offset) {
        updateImage(width, height, offset);
    }

    /**
     * A new size and lens offset; the map waits for setImageSource again.
     */
    public void updateImage(int width, int height, String offset) {
        textureWidth = width;
        textureHeight = height;
        lens = offset != null ? FishEyeTexture.parse(offset) : null;
        source = null;
    }

    public void setImageSource(ImageSource source) {
        this.source = source;
        if (isReady() && callback != null) {
            callback.run();
        }
    }

    public boolean isReady() {
        return seamless && source != null && lens != null && lens.getLens(0) != null && lens.getLens(1) != null;
    }

    public float[] sampleLeft(float u, float v) {
        return sample(lens.getLens(1), u, v, false);
    }

    public float[] sampleRight(float u, float v) {
        return sample(lens.getLens(0), u, v, true);
    }

    /**
     * The left lens' weight: 1 well inside it, 0 well outside, fading across its blend width
     * around 90 degrees off its axis.
     */
    public float[] sampleLeftAlpha(float u, float v) {
        double theta = Math.toDegrees(lensAngles(lens.getLens(1), u, v, false)[0]);
        float width = lens.getLens(1).getBlendWidth();
        float ratio = (float) ((90 + width / 2f - theta) / width);
        return new float[]{Math.max(0f, Math.min(1f, ratio))};
    }

    private static float[] sample(Lens lens, float u, float v, boolean turned) {
        double[] angles = lensAngles(lens, u, v, turned);
        double theta = Math.toDegrees(angles[0]);
        double r = lens.evaluate(theta) / lens.evaluate(lens.getFieldOfView() / 2) * lens.getCenterR();
        double x = r * Math.cos(angles[1]) + lens.getCenterX();
        double y = r * Math.sin(angles[1]) + lens.getCenterY();
        return new float[]{(float) x / lens.getOriginWidth(), (float) y / lens.getOriginHeight()};
    }

    /**
     * The direction (u, v) in the lens' own frame: {angle off its axis, angle around it}, in
     * radians. The right lens looks the other way, turned half round Z.
     */
    private static double[] lensAngles(Lens lens, float u, float v, boolean turned) {
        double phi = (1 - u) * 2 * Math.PI;
        double theta = v * Math.PI;
        org.b.h.a.b vector = new org.b.h.a.b(Math.cos(phi) * Math.sin(theta), Math.sin(phi) * Math.sin(theta), Math.cos(theta));
        if (turned) {
            new a_2().a(org.b.h.a.b.a.Z, 180d).a(vector);
        }
        a_2 transformLens = new a_2();
        transformLens.a(org.b.h.a.b.e, -90d);
        transformLens.a(org.b.h.a.b.e, -lens.getPitchAngle());
        transformLens.a(org.b.h.a.b.f, -lens.getYawAngle());
        transformLens.a(org.b.h.a.b.d, -lens.getRollAngle());
        transformLens.a(vector);
        return new double[]{Math.atan2(Math.sqrt(vector.a_3 * vector.a_3 + vector.b_3 * vector.b_3), vector.c),
                Math.atan2(vector.b_3, vector.a_3)};
    }
}
