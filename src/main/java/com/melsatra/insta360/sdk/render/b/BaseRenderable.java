/*
 * Base for renderables that keep an array of targets, an enabled flag and an orientation bit mask.
 * Here render and updateSkipFrames do nothing, and release only drops the target array, so
 * subclasses supply the behaviour. isMaskSet lets a subclass's render ignore passes whose mask
 * shares no bit with its own.
 */
package com.melsatra.insta360.sdk.render.b;

import org.b.a_2;

public abstract class BaseRenderable implements TrackingRenderable {
    public boolean enabled = false;
    protected a_2[] targets;
    protected int orientationMask = 0;

    /**
     * Gives every target a newly constructed org.b.h.b, and does nothing before setTargets or
     * after release.
     */
    public final void clearTransforms() {
        if (targets == null) return;
        for (a_2 target : targets) {
            target.a(new org.b.h.b());
        }
    }

    @Override
    public void render(int mask, Object... args) {

    }

    @Override
    public void release() {
        this.targets = null;
    }

    @Override
    public void updateSkipFrames() {

    }

    public void setTargets(a_2... targets) {
        this.targets = targets;
    }

    @Override
    public final a_2[] getTargets() {
        return this.targets;
    }

    public final a_2 getFirstTarget() {
        return (targets != null && targets.length > 0) ? targets[0] : null;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * True when any bit overlaps. With the default orientationMask of 0 it is always false, so a
     * subclass must set the mask before its render can pass this check.
     */
    protected final boolean isMaskSet(int mask) {
        return (orientationMask & mask) != 0;
    }
}
