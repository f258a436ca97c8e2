/*
 * Converts between rotations as quaternions and three Euler angles in radians. quaternion2euler
 * returns {heading, attitude, bank} and switches to a fixed formula near the poles;
 * angleQuaternion builds a unit quaternion from half-angles of pitch, yaw and roll.
 */
package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.math.Quaternion;

public class QuaternionUtils {

    public static double[] quaternion2euler(Quaternion q) {

        // Variables
        double heading;
        double attitude;
        double bank;

        // Variables used
        double test, sqx, sqy, sqz, C;

        // Calculate test
        test = q.x * q.y + q.z * q.w;

        // 0.499 means 2*test is above 0.998, which puts attitude beyond about 86.4 degrees; there
        // heading and bank cannot be separated, so bank is fixed at 0 and all of the rotation goes
        // into heading.
        if (test > 0.499) { // singularity at north pole
            heading = 2.0d * Math.atan2(q.x, q.w);
            attitude = Math.PI / 2.0d;
            bank = 0.0d;
        } else if (test < -0.499) { // singularity at south pole
            heading = -2.0d * Math.atan2(q.x, q.w);
            attitude = -Math.PI / 2.0d;
            bank = 0.0d;
        } else {
            // Calculate variables
            sqx = q.x * q.x;
            sqy = q.y * q.y;
            sqz = q.z * q.z;
            C = 2 * q.y * q.w - 2 * q.x * q.z;
            heading = Math.atan2(C, 1 - 2 * sqy - 2 * sqz);
            attitude = Math.asin(2 * test);
            bank = Math.atan2(2 * q.x * q.w - 2 * q.y * q.z, 1 - 2 * sqx - 2
                    * sqz);
        }
        // Return
        double[] result = new double[3];
        result[0] = heading;
        result[1] = attitude;
        result[2] = bank;
        return result;
    }

    /**
     * Convert angle to quaternion.
     */
    public static Quaternion angleQuaternion(double pitch, double yaw, double roll) {

        double rollOver2 = roll * 0.5f;
        double sinRollOver2 = Math.sin(rollOver2);
        double cosRollOver2 = Math.cos(rollOver2);

        double yawOver2 = yaw * 0.5f;
        double sinYawOver2 = Math.sin(yawOver2);
        double cosYawOver2 = Math.cos(yawOver2);

        double pitchOver2 = pitch * 0.5f;
        double sinPitchOver2 = Math.sin(pitchOver2);
        double cosPitchOver2 = Math.cos(pitchOver2);

        // With only one angle nonzero, that angle drives a single component: pitch π alone gives
        // x=1 and w≈0, a half turn about x; yaw alone drives y and roll alone drives z.
        Quaternion quaternion = new Quaternion();
        quaternion.x = sinPitchOver2 * cosYawOver2 * cosRollOver2 - cosPitchOver2 * sinYawOver2
                * sinRollOver2;
        quaternion.y = cosPitchOver2 * sinYawOver2 * cosRollOver2 + sinPitchOver2 * cosYawOver2
                * sinRollOver2;
        quaternion.z = cosPitchOver2 * cosYawOver2 * sinRollOver2 - sinPitchOver2 * sinYawOver2
                * cosRollOver2;
        quaternion.w = sinRollOver2 * (sinYawOver2 * sinPitchOver2) + cosRollOver2
                * (cosYawOver2 * cosPitchOver2);

        return quaternion;
    }

}
