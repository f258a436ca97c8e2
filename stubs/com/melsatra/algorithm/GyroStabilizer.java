// Stand-in for the native gyro stabiliser (libalgorithm is not to be had): integrates the rotation rates into an orientation and levels by gravity.
package com.melsatra.algorithm;

public class GyroStabilizer {
    // orientation since the first sample, as a unit quaternion
    private double qw = 1, qx, qy, qz;
    private double lastSec = Double.NaN;
    private final double[] firstGravity = new double[3];
    private final double[] gravity = new double[3];

    /**
     * @param mode 1 or 2 (air) for the camera the samples come from
     */
    public GyroStabilizer(int mode, int predictFrames) {
    }

    /** accel in m/s², gyro in rad/s, sec the sample's time */
    public void inputGyroData(float[] accel, float[] gyro, double sec) {
        if (Double.isNaN(lastSec)) {
            set(firstGravity, accel);
        } else {
            double dt = sec - lastSec;
            double ax = gyro[0] * dt, ay = gyro[1] * dt, az = gyro[2] * dt;
            double angle = Math.sqrt(ax * ax + ay * ay + az * az);
            if (angle > 0) {
                double s = Math.sin(angle / 2) / angle;
                multiply(Math.cos(angle / 2), ax * s, ay * s, az * s);
            }
        }
        set(gravity, accel);
        lastSec = sec;
    }

    /** the 3x3 rotation, row major, that undoes the orientation reached */
    public void getPredictedMatrix(double[] matrix, int index) {
        rotation(qw, -qx, -qy, -qz, matrix);
    }

    /** the 3x3 rotation, row major, that brings the gravity seen now back to the first one */
    public void getPredictedMatrixWithoutYawRoation(double[] matrix, int index) {
        double cx = gravity[1] * firstGravity[2] - gravity[2] * firstGravity[1];
        double cy = gravity[2] * firstGravity[0] - gravity[0] * firstGravity[2];
        double cz = gravity[0] * firstGravity[1] - gravity[1] * firstGravity[0];
        double dot = gravity[0] * firstGravity[0] + gravity[1] * firstGravity[1] + gravity[2] * firstGravity[2];
        double w = Math.sqrt(cx * cx + cy * cy + cz * cz + dot * dot) + dot;
        double n = Math.sqrt(w * w + cx * cx + cy * cy + cz * cz);
        if (n == 0) {
            rotation(1, 0, 0, 0, matrix);
        } else {
            rotation(w / n, cx / n, cy / n, cz / n, matrix);
        }
    }

    public void release() {
    }

    private void multiply(double w, double x, double y, double z) {
        double nw = qw * w - qx * x - qy * y - qz * z;
        double nx = qw * x + qx * w + qy * z - qz * y;
        double ny = qw * y - qx * z + qy * w + qz * x;
        double nz = qw * z + qx * y - qy * x + qz * w;
        double n = Math.sqrt(nw * nw + nx * nx + ny * ny + nz * nz);
        qw = nw / n;
        qx = nx / n;
        qy = ny / n;
        qz = nz / n;
    }

    private static void rotation(double w, double x, double y, double z, double[] m) {
        m[0] = 1 - 2 * (y * y + z * z);
        m[1] = 2 * (x * y - w * z);
        m[2] = 2 * (x * z + w * y);
        m[3] = 2 * (x * y + w * z);
        m[4] = 1 - 2 * (x * x + z * z);
        m[5] = 2 * (y * z - w * x);
        m[6] = 2 * (x * z - w * y);
        m[7] = 2 * (y * z + w * x);
        m[8] = 1 - 2 * (x * x + y * y);
    }

    private static void set(double[] dst, float[] src) {
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = src[2];
    }
}
