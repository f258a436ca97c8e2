/*
 * Immutable holder filled once by the constructor and read only through getters. PBUtils.toList
 * builds one per decoded record, in the order the records appear in the data.
 */
package com.melsatra.insta360.arutils.protobuf;

/**
 * One gyro sample of PBExtraData: time in ms, gravity (accelerometer) and rotation rates.
 */
public class GyroInfo {
    private final long timestamp;
    private final double gravity_x, gravity_y, gravity_z;
    private final double rotation_x, rotation_y, rotation_z;

    /**
     * The parameter order matches the order PBUtils reads each record: timestamp, gravity x, y, z,
     * then rotation x, y, z. Reordering parameters here without changing that call would swap axes
     * with no error.
     */
    public GyroInfo(long timestamp, double gravity_x, double gravity_y, double gravity_z,
                    double rotation_x, double rotation_y, double rotation_z) {
        this.timestamp = timestamp;
        this.gravity_x = gravity_x;
        this.gravity_y = gravity_y;
        this.gravity_z = gravity_z;
        this.rotation_x = rotation_x;
        this.rotation_y = rotation_y;
        this.rotation_z = rotation_z;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getGravity_x() {
        return gravity_x;
    }

    public double getGravity_y() {
        return gravity_y;
    }

    public double getGravity_z() {
        return gravity_z;
    }

    public double getRotation_x() {
        return rotation_x;
    }

    public double getRotation_y() {
        return rotation_y;
    }

    public double getRotation_z() {
        return rotation_z;
    }
}
