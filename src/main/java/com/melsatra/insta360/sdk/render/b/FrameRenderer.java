/*
 * Mask 1 carries a MotionEvent, which goes to the GestureDetector (relaying to gestureListener)
 * and, with touchEnabled, to onTouch, which turns drags into the target orientation and pinches
 * into the camera's field of view. Mask 2, once per frame, moves every target toward that
 * orientation. The two masks share target, which stays null until the first drag move, so frames
 * leave the targets alone until then. With smoothing off, each move sets the targets directly
 * instead.
 */
package com.melsatra.insta360.sdk.render.b;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.effect.EulerAngles;

import org.b.a_2;

/**
 * Touch control: a one-finger drag turns the targets (the vertical angle kept within 70 degrees),
 * a two-finger pinch changes the camera's field of view. Every touch also goes to gestureListener.
 * With smoothing on, the targets turn toward the dragged orientation a step per frame.
 */
public class FrameRenderer extends BaseRenderable {
    /** Drag rotation per pixel, in radians. */
    private static final double RADIANS_PER_PIXEL = Math.toRadians(0.140625) * 0.5;
    private static final double SMOOTHING = 0.3;

    /**
     * Off by default: gestures still reach gestureListener, but drags and pinches change nothing
     * until this is set.
     */
    public boolean touchEnabled = false;
    public boolean smoothingEnabled = true;
    /**
     * With no camera, a second finger never starts a pinch.
     */
    public org.b.d.a camera;
    /**
     * May be null; each relay then reports the event as not handled.
     */
    public GestureDetector.OnGestureListener gestureListener;

    private final GestureDetector gestureDetector;
    /** 0 idle, 1 dragging, 2 pinching. */
    private int mode = 0;
    /**
     * Moves are measured from here, not from the previous event, so rounding doesn't build up.
     */
    private float touchStartX, touchStartY;
    /**
     * Heading (startX) and bank (startY) of the orientation the drag starts from, in radians.
     */
    private double startX, startY;
    private double pinchStartDistance, pinchStartFov;
    /**
     * Null until the first drag move and again after resetTouch.
     */
    private org.b.h.b target;

    public FrameRenderer(Activity activity, org.b.d.a camera) {
        this.camera = camera;
        // Both event types ControllerManager dispatches: 1 touch, 2 frame.
        this.orientationMask = 1 | 2;
        // The detector sees every touch even with touchEnabled off, so taps and flings still reach
        // gestureListener.
        gestureDetector = new GestureDetector(activity, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return gestureListener != null && gestureListener.onDown(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if (gestureListener != null) gestureListener.onShowPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return gestureListener != null && gestureListener.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return gestureListener != null && gestureListener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) gestureListener.onLongPress(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return gestureListener != null && gestureListener.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    @Override
    public void render(int mask, Object... args) {
        if (!enabled || !isMaskSet(mask)) return;
        if (mask == 1 && args.length > 0 && args[0] instanceof MotionEvent) {
            MotionEvent event = (MotionEvent) args[0];
            gestureDetector.onTouchEvent(event);
            if (touchEnabled) {
                onTouch(event);
            }
        } else if (mask == 2 && target != null && targets != null) {
            for (a_2 t : targets) {
                if (t != null) {
                    t.a(org.b.h.b.a(t.l(), target, SMOOTHING));
                }
            }
        }
    }

    private void onTouch(MotionEvent event) {
        // May be null; then drags do nothing but pinches still work.
        a_2 first = getFirstTarget();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = 1;
                touchStartX = event.getX();
                touchStartY = event.getY();
                if (first != null) {
                    // Starts from a pending target rather than the current orientation, so a drag
                    // begun mid-smoothing continues where the last one was heading instead of
                    // jumping back.
                    double[] angles = EulerAngles.toEulerAngles(target != null ? target : first.l());
                    startX = angles[0];
                    startY = angles[2];
                }
                break;
            // With fingers too close, mode stays as it was, so a running drag goes on.
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartDistance = pinchDistance(event);
                // Fingers 10 px or closer would make the scale jump.
                if (pinchStartDistance > 10 && camera != null) {
                    mode = 2;
                    pinchStartFov = camera.getFov();
                }
                break;
            // Lifting any finger ends both gestures; the finger still down drags again only after
            // a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 2 && event.getPointerCount() > 1) {
                    // Example: start at 90 degrees with fingers twice as far apart, scale 2:
                    // tan(45°) / 2 = 0.5, atan gives 26.57°, doubled 53.13°, so the fov is
                    // rejected below.
                    double scale = pinchDistance(event) / pinchStartDistance;
                    // tan(fov/2) scales with the pinch, so the picture grows with the fingers.
                    double fov = Math.toDegrees(Math.atan(Math.tan(Math.toRadians(pinchStartFov) / 2) / scale) * 2);
                    // Out of range is dropped, not clamped: the fov stays at its last accepted
                    // value.
                    if (fov > 70 && fov < 105) {
                        camera.setFov(fov);
                    }
                } else if (mode == 1 && first != null) {
                    // Example: a 100 px drag to the right adds 100 × 0.0012272 ≈ 0.1227 rad, about
                    // 7 degrees of heading.
                    double x = startX + (event.getX() - touchStartX) * RADIANS_PER_PIXEL;
                    double y = startY + (event.getY() - touchStartY) * RADIANS_PER_PIXEL;
                    // Only the vertical angle is clamped; heading can grow past a full turn.
                    y = Math.max(Math.toRadians(-70), Math.min(Math.toRadians(70), y));
                    // Attitude is set to 0, so any attitude in the starting orientation is
                    // dropped.
                    target = EulerAngles.fromEulerAngles(y, x, 0);
                    if (!smoothingEnabled) {
                        // Without smoothing each target jumps straight to the new orientation on
                        // every move.
                        for (a_2 t : targets) {
                            if (t != null) t.a(target);
                        }
                    }
                }
                break;
        }
    }

    private static double pinchDistance(MotionEvent event) {
        // One pointer gives 0, which keeps a pinch from starting.
        if (event.getPointerCount() < 2) return 0;
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Forgets the gesture in progress and the orientation it was heading for.
     */
    public void resetTouch() {
        mode = 0;
        // With target null the frame step in render stops until the next drag.
        target = null;
    }
}
