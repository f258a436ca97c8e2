/*
 * Contract for renderables that drive targets each frame, report whether they are enabled and
 * release their targets.
 */
package com.melsatra.insta360.sdk.render.b;

import org.b.a_2;

public interface TrackingRenderable {

    void render(int mask, Object... args);

    void release();

    void updateSkipFrames();

    a_2[] getTargets();

    boolean isEnabled();
}
