/*
 * Builds a fixed rotation from a sensor array given at construction. createTransform reorders and
 * negates the first three values into a vector, calls a() on it, and passes it with the constant
 * (0, 0, -1) to org.b.h.b.b. The array needs at least six values, because the log line reads
 * indices 3 to 5.
 */
package com.melsatra.insta360.sdk.render.b.a;

import android.util.Log;

public final class GyroRenderable extends GravityAlignedRenderable {

    private float[] gyroValues;

    public GyroRenderable(float[] values) {
        this.gyroValues = values;
    }

    @Override
    public final org.b.h.b createTransform() {
        org.b.h.a.b gravity = new org.b.h.a.b(0.0, 0.0, -1.0);
        org.b.h.a.b initialGravity = new org.b.h.a.b(-gyroValues[2], gyroValues[0], -gyroValues[1]);
        initialGravity.a();
        org.b.h.b rotation = org.b.h.b.b(initialGravity, gravity);

        Log.i("gyro222", gyroValues[0] + ";" + gyroValues[1] + ";" + gyroValues[2]+ ";"+
                gyroValues[3]+";" + gyroValues[4]+";" +gyroValues[5]);
        return rotation;
    }
}
