package com.melsatra.insta360.sdk.render.controller;

import com.melsatra.insta360.sdk.render.b.BaseRenderable;

import org.b.a_2;

/**
 * Holds one orientation of its own; updateTargets turns every target to it.
 */
public final class FreeLandingController extends BaseRenderable {
    public org.b.h.b orientation = new org.b.h.b();

    public void updateTargets() {
        if (targets == null) return;
        for (a_2 target : targets) {
            if (target != null) {
                target.a(orientation);
            }
        }
    }
}
