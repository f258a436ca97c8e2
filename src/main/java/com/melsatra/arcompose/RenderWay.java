package com.melsatra.arcompose;

/**
 * value() gives an explicit id that does not depend on declaration order.
 */
public enum RenderWay {
    /**
     * Direct decoding of the footage.
     */
    DirectDecoding(0),
    /**
     * Planar Keep: render planar view.
     */
    PlanarKeep(1),
    /**
     * Dual Stitch: stitch dual fish-eye footage to a 360 panorama.
     */
    DualFishEyeStitchingPlanar(2);

    private final int id;

    RenderWay(int id) {
        this.id = id;
    }

    public final int value() {
        return id;
    }
}
