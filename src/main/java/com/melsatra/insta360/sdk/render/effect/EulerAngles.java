package com.melsatra.insta360.sdk.render.effect;

/**
 * Quaternion to Euler angles and back, in radians: heading about Y, attitude about Z, bank about
 * X, applied in that order. toEulerAngles gives {heading, attitude, bank}; fromEulerAngles takes
 * (bank, heading, attitude), so fromEulerAngles(e[2], e[0], e[1]) turns e = toEulerAngles(q) back
 * into q.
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

    public static org.b.h.b fromEulerAngles(double bank, double heading, double attitude) {
        double c1 = Math.cos(heading / 2), s1 = Math.sin(heading / 2);
        double c2 = Math.cos(attitude / 2), s2 = Math.sin(attitude / 2);
        double c3 = Math.cos(bank / 2), s3 = Math.sin(bank / 2);
        return new org.b.h.b(c1 * c2 * c3 - s1 * s2 * s3, s1 * s2 * c3 + c1 * c2 * s3,
                s1 * c2 * c3 + c1 * s2 * s3, c1 * s2 * c3 - s1 * c2 * s3);
    }
}
