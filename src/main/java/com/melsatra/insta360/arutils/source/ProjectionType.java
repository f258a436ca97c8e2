/*
 * Frame layouts: flat, one sphere, or two views stacked or side by side, each with a short label.
 */
package com.melsatra.insta360.arutils.source;

public enum ProjectionType {
    NORMAL(""),
    SPHERICAL_MONO("mono"),
    SPHERICAL_TOP_BOTTOM("top-bottom"),
    SPHERICAL_LEFT_RIGHT("left-right"),
    ;

    private String label = "";

    ProjectionType(String label) {
        this.label = label;
    }
}
