/*
 * Base for panorama controllers: it holds the context and renderer and supplies empty update,
 * reset, lifecycle and touch hooks for subclasses to override. getHolder returns null until a
 * renderer is set, and callers such as GestureController check for that before rotating.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.content.Context;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.renderer.IPanoRenderer;

import org.rajawali3d.Object3D;

public abstract class PanoramaController implements IPanoController {
    protected Context context;
    protected IPanoRenderer renderer;

    public IPanoRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(IPanoRenderer renderer) {
        this.renderer = renderer;
    }

    public void update() {

    }

    public void reset() {

    }

    public Object3D getHolder() {
        return getRenderer() != null ? getRenderer().getHolder() : null;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    public void onTouch(MotionEvent event, boolean isTouchEnable){

    }

}
