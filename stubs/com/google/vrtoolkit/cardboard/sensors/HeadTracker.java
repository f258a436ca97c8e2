// Stand-in for the Cardboard SDK's HeadTracker (not served): the head view is the device's rotation-vector attitude, relative to the attitude at the last reset.
package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

public class HeadTracker implements SensorEventListener {
    private final SensorManager sensorManager;
    private final float[] attitude = new float[16];
    private final float[] reference = new float[16];

    public HeadTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Matrix.setIdentityM(attitude, 0);
        Matrix.setIdentityM(reference, 0);
    }

    public void startTracking() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stopTracking() {
        sensorManager.unregisterListener(this);
    }

    /** The attitude from now on is measured from the current one. */
    public synchronized void resetTracker() {
        Matrix.transposeM(reference, 0, attitude, 0);
    }

    /** Writes the 4x4 head view (column-major) into headView at offset. */
    public synchronized void getLastHeadView(float[] headView, int offset) {
        Matrix.multiplyMM(headView, offset, attitude, 0, reference, 0);
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(attitude, event.values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
