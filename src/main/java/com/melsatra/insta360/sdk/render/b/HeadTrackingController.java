/*
 * Rotates its targets from a shared head tracker and follows device rotation in quarter turns. One
 * static tracker serves all instances, with two static counters. trackingCount counts instances
 * that are tracking, so the tracker stops only when the last one stops; instanceCount counts live
 * instances, and the tracker is discarded when the last one is released. An orientation listener
 * snaps the sensor angle to 0, 90, 180 or 270, checks it against a bit mask built from the
 * activity's requested orientation, and re-requests the activity's orientation. render copies the
 * tracker's head view into viewRotation, adjusts it for the current orientation and hands it to
 * each target.
 */
package com.melsatra.insta360.sdk.render.b;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.OrientationEventListener;

import com.melsatra.insta360.arutils.utils.Logger;
import com.melsatra.insta360.sdk.render.effect.EulerAngles;
import com.melsatra.insta360.sdk.render.pano.PanoRenderer;
import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import org.b.a_2;

import java.util.ArrayList;
import java.util.List;

public class HeadTrackingController extends BaseRenderable {

    /**
     * Live instances; when release brings this to 0 the shared tracker is stopped and set to null.
     */
    private static int instanceCount = 0;

    /**
     * Przechowuje liczbę żądań do śledzenia głowy, aby móc zapobiegać zatrzymaniu tracker,
     * kiedy inne wystąpienia na nim śledzą dane.
     */
    private static int trackingCount = 0;
    /**
     * Obiekt instancji HeadTracker.
     */
    private static HeadTracker headTracker;

    /**
     * True while this instance holds one of the trackingCount requests, so one instance never
     * counts twice.
     */
    private boolean tracking = false;

    /**
     * Passed to org.b.h.b.a together with the target's current value and the new rotation while
     * skipFrames is positive.
     */
    private float smoothing = 0.1f;

    /**
     * Decremented once per non-null target per render call, so with two targets a value of 4 lasts
     * two frames. -1 and 0 both take the direct path.
     */
    int skipFrames = 0;

    PanoRenderer panoRenderer;

    /**
     * Snapped device rotation in degrees (0, 90, 180 or 270); it selects the correction that
     * render applies.
     */
    private int currentOrientation = 0;
    // maska bitowa: bit n oznacza dozwolony obrót o n*90 stopni
    private int allowedOrientations = 6;
    /**
     * When true, applyTransform rebuilds the rotation from fixedAngle (in degrees, converted to
     * radians) and the first two computed Euler angles, dropping the third.
     */
    private boolean useFixedAngle = false;

    private double fixedAngle = 0;

    /**
     * Third Euler angle of the last computed rotation, in degrees; it is written on every
     * applyTransform.
     */
    private double angleDegrees;

    /**
     * Macierz widoku głowy odczytywana z HeadTracker.
     */
    private float[] headView = new float[16];

    /**
     * Reused every frame; it receives the 16 head-view values in the same index order.
     */
    private org.b.h.a_2 headMatrix = new org.b.h.a_2();

    private org.b.h.b viewRotation = new org.b.h.b();

    private OrientationEventListener orientationListener;

    private Activity mActivity;

    public HeadTrackingController(Activity activity) {
        mActivity = activity;

        // Seeds the allowed mask from what the activity currently requests, before the listener
        // can fire.
        setAllowedOrientations(mActivity.getRequestedOrientation());

        // Only the first instance creates the tracker, from the application context; later
        // instances share it.
        if (headTracker == null) {
            headTracker = new HeadTracker(activity.getApplicationContext());
        }

        // Bit value 2 is the only render pass this controller responds to, through isMaskSet.
        this.orientationMask = 2;

        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation == ORIENTATION_UNKNOWN) {
                    return;
                }

                // Distance around the circle: a raw reading of 350 against a current 0 gives 350,
                // which folds to 10, so wrap-around near 0 is handled.
                int delta = Math.abs(rotation - currentOrientation);
                if (delta > 180) {
                    delta = 360 - delta;
                }
                // Dead band: the reading must move more than 60 degrees from the current
                // orientation before it is snapped, so small wobbles never switch orientation.
                if (delta <= 60) {
                    return;
                }

                // Rounds to the nearest quarter turn: 130 gives (175 / 90) * 90 = 90; 320 gives
                // 365 / 90 * 90 = 360, and % 360 makes it 0.
                rotation = ((rotation + 45) / 90 * 90) % 360;
                // Math.pow(2, rotation / 90) picks the bit: 270 gives 2^3 = 8. With a mask of 10
                // (bits 1 and 3), 90 and 270 pass and 0 and 180 are ignored.
                if (rotation == currentOrientation || (allowedOrientations & (int) Math.pow(2, rotation / 90)) == 0) {
                    return;
                }
                currentOrientation = rotation;

                // Sensor 90 maps to reverse landscape and 270 to landscape, matching
                // setAllowedOrientations, where LANDSCAPE is 8 (bit 3, i.e. 270).
                switch (rotation) {
                    case 0:
                        Log.i("jdoe", "mCurrentOrientation:" + currentOrientation);
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case 90:
                        Log.i("jdoe", "mCurrentOrientation:" + currentOrientation);
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    case 270:
                        Log.i("jdoe", "mCurrentOrientation:" + currentOrientation);
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case 180:
                        Log.i("jdoe", "mCurrentOrientation:" + currentOrientation);
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                }
            }
        };
        // Listens from construction on; only release disables it.
        orientationListener.enable();

        instanceCount++;
    }

    @Override
    public final void release() {
        super.release();

        // Gives back this instance's tracking request first, so trackingCount stays balanced even
        // if setEnabled(false) was never called.
        if (tracking) {
            tracking = false;
            trackingCount--;
            if (headTracker != null && trackingCount == 0) {
                headTracker.stopTracking();
            }
        }

        instanceCount--;
        // Last instance gone: the shared tracker is stopped and set to null so the next
        // constructor builds a new one. Any Throwable while stopping is caught and ignored.
        if (instanceCount == 0) {
            try {
                if (headTracker != null) {
                    headTracker.stopTracking();
                    headTracker = null;
                }
            } catch (Throwable e) {
            }
        }

        // After release, render returns early because super.release cleared the targets. The
        // disabled listener no longer changes the activity's orientation.
        viewRotation = null;
        headMatrix = null;
        headView = null;
        panoRenderer = null;
        mActivity = null;
        orientationListener.disable();
        orientationListener = null;
    }

    /**
     * Maps an ActivityInfo requested orientation to the quarter-turn mask: 15 allows all four, 1
     * only 0, 8 only 270, 10 both 90 and 270, 5 both 0 and 180; values not listed allow all four.
     */
    public final void setAllowedOrientations(int orientation) {
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                allowedOrientations = 15;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                allowedOrientations = 8;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                allowedOrientations = 1;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_USER:
                allowedOrientations = 15;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
                allowedOrientations = 15;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                allowedOrientations = 15;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                allowedOrientations = 1;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                allowedOrientations = 10;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                allowedOrientations = 5;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                allowedOrientations = 2;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                allowedOrientations = 4;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                allowedOrientations = 15;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_FULL_USER:
                allowedOrientations = 15;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                allowedOrientations = 1;
                break;
            default:
                allowedOrientations = 15;
        }

        // Checked in the order 0, 270, 180, 90, and the first allowed entry is taken. With a mask
        // of 10 and a current 0, currentOrientation becomes 270.
        int[] rotations = {
                0,
                270,
                180,
                90
        };
        List<Integer> allowed = new ArrayList<>();
        for (int rotation : rotations) {
            if ((allowedOrientations & (int) Math.pow(2, rotation / 90)) != 0) {
                allowed.add(rotation);
            }
        }
        // Only currentOrientation changes here; the activity's requested orientation is left as it
        // is.
        if (!allowed.isEmpty() && !allowed.contains(currentOrientation)) {
            currentOrientation = allowed.get(0);
        }
    }

    /**
     * Renderuje tracking głowy jeśli jest ustawiona maska.
     */
    @Override
    public final void render(int mask, Object... args) {
        // Does nothing until setEnabled(true) and setTargets have run, or when the pass mask
        // shares no bit with orientationMask (2).
        if (this.enabled && this.getTargets() != null) {
            if (!this.isMaskSet(mask)) return;

            // Fills headView from offset 0 with the tracker's latest 16 values. headTracker is
            // non-null while any instance is live.
            headTracker.getLastHeadView(headView, 0);
            headMatrix.a[0] = headView[0];
            headMatrix.a[1] = headView[1];
            headMatrix.a[2] = headView[2];
            headMatrix.a[3] = headView[3];
            headMatrix.a[4] = headView[4];
            headMatrix.a[5] = headView[5];
            headMatrix.a[6] = headView[6];
            headMatrix.a[7] = headView[7];
            headMatrix.a[8] = headView[8];
            headMatrix.a[9] = headView[9];
            headMatrix.a[10] = headView[10];
            headMatrix.a[11] = headView[11];
            headMatrix.a[12] = headView[12];
            headMatrix.a[13] = headView[13];
            headMatrix.a[14] = headView[14];
            headMatrix.a[15] = headView[15];

            // viewRotation is reused: it is overwritten from headMatrix each frame and then
            // corrected below.
            viewRotation.a(headMatrix);

            // Orientations 0, 90 and 180 call a on the matrix from e() with the Z constant and
            // -90, -180 or -270 before loading it back. Orientation 270 instead negates three
            // components in place.
            switch (currentOrientation) {
                case 0:
                    org.b.h.a_2 mat = viewRotation.e();
                    mat.a(org.b.h.a.b.a.Z, -90.0);
                    viewRotation.a(mat);
                    break;
                case 90:
                    mat = viewRotation.e();
                    mat.a(org.b.h.a.b.a.Z, -180.0);
                    viewRotation.a(mat);
                    break;
                case 270:
                    viewRotation.b_3 *= -1.0;
                    viewRotation.c_3 *= -1.0;
                    viewRotation.d *= -1.0;
                    break;
                case 180:
                    mat = viewRotation.e();
                    mat.a(org.b.h.a.b.a.Z, -270.0);
                    viewRotation.a(mat);
                    break;
            }


            a_2[] targets = this.getTargets();
            if (targets != null) {
                for (a_2 target : targets) {
                    if (target != null) {
                        // skipFrames is shared by all targets, so each target draw uses up one.
                        // Only while it is positive is the rotation combined with the target's
                        // current value.
                        if (skipFrames > 0) {
                            skipFrames -= 1;
                            org.b.h.b smoothed = org.b.h.b.a(target.l(), viewRotation, smoothing);
                            applyTransform(target, smoothed);
                        } else {
                            applyTransform(target, viewRotation);
                        }
                    }
                }
            }
        }
    }

    private void applyTransform(a_2 target, org.b.h.b rotation) {
        // angleDegrees keeps the computed third angle even when useFixedAngle replaces it in what
        // the target receives.
        double[] angles = EulerAngles.toEulerAngles(rotation);
        angleDegrees = Math.toDegrees(angles[2]);
        target.a(!useFixedAngle ? rotation :
                        EulerAngles.fromEulerAngles(Math.toRadians(fixedAngle), angles[0], angles[1]));
    }

    /**
     * The current attitude of the device becomes the straight-ahead view.
     */
    public final void resetTracking() {
        if (headTracker != null) {
            headTracker.resetTracker();
        }
    }

    @Override
    public final void updateSkipFrames() {
        // Without a renderer, -1 sends render straight to the raw rotation. Otherwise the
        // renderer's skip-frame count starts a run of combined updates.
        if(panoRenderer == null){
            skipFrames =-1;
        }else{
            skipFrames = panoRenderer.getSkipFrameCount();
        }


    }

    @Override
    public final void setEnabled(boolean enable) {
        // Only changes of state do work. Off to on refreshes skipFrames and takes one tracking
        // request; on to off returns the request and stops the shared tracker when no instance
        // still tracks.
        if (enable && !this.enabled) {
            this.updateSkipFrames();
            if (!tracking && headTracker != null) {
                tracking = true;
                Logger.info("track","start");
                headTracker.startTracking();
                trackingCount++;
            }
        } else if (this.enabled && !enable) {
            if (tracking && headTracker != null) {
                tracking = false;
                Logger.info("track","stop");
                trackingCount--;
                if (headTracker != null && trackingCount == 0) {
                    headTracker.stopTracking();
                }
            }
        }
        // The flag is updated only after the tracker has been started or stopped.
        super.setEnabled(enable);
    }

}
