package com.melsatra.insta360.sdk.render.effect;

/**
 * Quaternion to Euler angles and back, in radians. toEulerAngles gives {heading, attitude, bank};
 * fromEulerAngles takes (bank, heading, attitude), so fromEulerAngles(e[2], e[0], e[1]) turns
 * e = toEulerAngles(q) back into q.
 */
public final class EulerAngles {

    public static double[] toEulerAngles(org.b.h.b q) {
        double x = q.b_3, y = q.c_3, z = q.d, w = q.a_3;
        double heading, attitude, bank;
        double test = x * y + z * w;
        // Past 0.499 (about 86.4 degrees) heading and bank can't be told apart, so bank is 0.
        if (test > 0.499) {
            heading = 2.0 * Math.atan2(x, w);
            attitude = Math.PI / 2.0;
            bank = 0.0;
        } else if (test < -0.499) {
            heading = -2.0 * Math.atan2(x, w);
            attitude = -Math.PI / 2.0;
            bank = 0.0;
        } else {
            heading = Math.atan2(2 * y * w - 2 * x * z, 1 - 2 * y * y - 2 * z * z);
            attitude = Math.asin(2 * test);
            bank = Math.atan2(2 * x * w - 2 * y * z, 1 - 2 * x * x - 2 * z * z);
        }
        return new double[]{heading, attitude, bank};
    }

    public static org.b.h.b fromEulerAngles(double pitch, double yaw, double roll) {
        double sr = Math.sin(roll / 2), cr = Math.cos(roll / 2);
        double sy = Math.sin(yaw / 2), cy = Math.cos(yaw / 2);
        double sp = Math.sin(pitch / 2), cp = Math.cos(pitch / 2);
        double x = sp * cy * cr - cp * sy * sr;
        double y = cp * sy * cr + sp * cy * sr;
        double z = cp * cy * sr - sp * sy * cr;
        double w = sr * sy * sp + cr * cy * cp;
        return new org.b.h.b(w, x, y, z);
    }
}
