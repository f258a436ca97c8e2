/*
 * Drives panorama orientation from a head-tracking sensor instead of touch. update() has the
 * tracker fill a 4×4 matrix, turns it into a quaternion, negates its x, y and z, and sets the
 * result on the renderer's holder, or on both holders of a SphericalParallaxRenderer. onResume and
 * onPause start and stop tracking, and a synchronized flag makes repeated calls reach the tracker
 * once per state change.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.content.Context;
import android.util.Log;

import com.melsatra.insta360.sdk.render.renderer.SphericalParallaxRenderer;
import com.google.vrtoolkit.cardboard.sensors.a;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.c;

public class PanoHeadTrackerController extends PanoramaController {


    private boolean tracking = false;
    private a headTracker;
    /**
     * 16 floats, filled by the tracker at offset 0 on each update.
     */
    private float[] headMatrix = new float[16];
    private c poseMatrix = new c();


    public PanoHeadTrackerController(Context context) {
        headTracker = new a(context);
    }

    private Quaternion zeroOrientation;

    /**
     * Left empty: the next update() overwrites the orientation anyway.
     */
    @Override
    public void reset() {

    }

    public void updateHeadTracker() {
        headTracker.a(headMatrix, 0);
        poseMatrix.a(headMatrix);
        mCameraOrientation.fromMatrix(poseMatrix);
    }

    public Quaternion mCameraOrientation = new Quaternion();

    @Override
    public void update() {
        updateHeadTracker();

        // For a unit quaternion, negating x, y and z gives its conjugate, which is the inverse
        // rotation.
        mCameraOrientation.x *= -1;
        mCameraOrientation.y *= -1;
        mCameraOrientation.z *= -1;

        if (getRenderer() instanceof SphericalParallaxRenderer) {
            // For the parallax renderer, y and z are flipped back, so only x stays negated;
            // getHolders() must return at least two holders, and both get the same quaternion.
            mCameraOrientation.y = -mCameraOrientation.y;
            mCameraOrientation.z = -mCameraOrientation.z;
            SphericalParallaxRenderer parallaxRenderer = (SphericalParallaxRenderer) getRenderer();
            Object3D holders[] = parallaxRenderer.getHolders();
            holders[0].setOrientation(mCameraOrientation);
            holders[1].setOrientation(mCameraOrientation);
        } else {
            getRenderer().getHolder().setOrientation(mCameraOrientation);
        }

        if (zeroOrientation == null) {
            zeroOrientation = new Quaternion();
            zeroOrientation.setAll(0,0,0,0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        stopTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTracking();
    }

    public synchronized void startTracking() {
        if (!tracking && headTracker != null) {
            tracking = true;
            Log.i("track","start");
            headTracker.a();
        }
    }

    public synchronized void stopTracking() {
        if (tracking && headTracker != null) {
            tracking = false;
            Log.i("track","stop");
            headTracker.b();
        }
    }

}
