/*
 * Maps lens models to the integer codes LensFactory matches against the parsed type byte;
 * LensFactory has no branch for codes 6 and 1.
 */
package com.melsatra.insta360.arutils.lens;

/**
 * @hide
 */
public enum DeviceType {

    C_HUAKE("C端华科6016", 2),
    C_LIANCHUANG("C端联创", 6),
    B_HUAKE("B端华科6003", 4),
    THETA("THETA", 1),
    ATOM("ATOM", 8),
    HONGJING("宏景", 5),
    AIR("HJ5069D", 10),
    AIR2("HJ5080", 11),
    ONE("LAO8O", 13);

    private String label;
    int code;

    DeviceType(String label, int code) {
        this.label = label;
        this.code = code;
    }

}
