/*
 * Keeps the targets' transform in step with the enabled flag. Turning on, or setting targets while
 * on, gives every non-null target the subclass's createTransform result. Turning off, or setting
 * targets while off, goes through updateSkipFrames, which gives them a newly constructed
 * org.b.h.b.
 */
package com.melsatra.insta360.sdk.render.b.a;

import com.melsatra.insta360.sdk.render.b.BaseRenderable;

import org.b.a_2;

public abstract class GravityAlignedRenderable extends BaseRenderable {

    protected org.b.h.a.b gravity = new org.b.h.a.b(0.0, -1.0, 0.0);

    @Override
    public final void setEnabled(boolean enable) {
        // Taken before the super call, so only a real change from off to on or from on to off does
        // work; repeating the same value does nothing.
        boolean wasEnabled = this.enabled;
        super.setEnabled(enable);
        if (this.enabled && !wasEnabled) {
            applyTransform(createTransform());
        } else if (!this.enabled && wasEnabled) {
            updateSkipFrames();
        }
    }

    @Override
    public final void setTargets(a_2... targets) {
        super.setTargets(targets);
        if (this.enabled) {
            applyTransform(createTransform());
        } else {
            updateSkipFrames();
        }
    }

    private void applyTransform(org.b.h.b transform) {
        a_2[] targets = getTargets();
        if (targets == null) return;
        for (a_2 target : targets) {
            if (target != null) {
                target.a(transform);
            }
        }
    }

    /**
     * Used as the off state: targets get a newly constructed org.b.h.b instead of any skip-frame
     * count.
     */
    @Override
    public final void updateSkipFrames() {
        applyTransform(new org.b.h.b());
    }

    @Override
    public final void release() {
        super.release();
        this.gravity = null;
    }

    public abstract org.b.h.b createTransform();

}
