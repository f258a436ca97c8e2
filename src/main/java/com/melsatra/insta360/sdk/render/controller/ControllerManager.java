package com.melsatra.insta360.sdk.render.controller;

import com.melsatra.insta360.sdk.render.b.TrackingRenderable;
import com.melsatra.insta360.sdk.render.pano.Insta360PanoRenderer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The renderer's controllers by name. Each event goes to all of them, its type as the render
 * mask: 1 for a touch (a MotionEvent), 2 for a frame (the player's frame info). Nothing is
 * passed on while enabled is false.
 */
public final class ControllerManager {
    public boolean enabled = true;
    private final Insta360PanoRenderer renderer;
    private final Map<String, TrackingRenderable> controllers = new LinkedHashMap<>();

    public ControllerManager(Insta360PanoRenderer renderer) {
        this.renderer = renderer;
    }

    public void register(String key, TrackingRenderable controller) {
        synchronized (controllers) {
            controllers.put(key, controller);
        }
    }

    /**
     * The controller of exactly this class, or null.
     */
    public <T extends TrackingRenderable> T getController(Class<T> type) {
        synchronized (controllers) {
            for (TrackingRenderable controller : controllers.values()) {
                if (controller.getClass() == type) {
                    return type.cast(controller);
                }
            }
        }
        return null;
    }

    public void dispatchEvent(int type, Object... args) {
        if (!enabled) {
            return;
        }
        TrackingRenderable[] targets;
        synchronized (controllers) {
            targets = controllers.values().toArray(new TrackingRenderable[0]);
        }
        for (TrackingRenderable controller : targets) {
            controller.render(type, args);
        }
    }

    public void destroy() {
        synchronized (controllers) {
            for (TrackingRenderable controller : controllers.values()) {
                controller.release();
            }
            controllers.clear();
        }
    }
}
