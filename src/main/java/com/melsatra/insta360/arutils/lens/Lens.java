/*
 * Declares what a fisheye lens exposes: a polynomial evaluate, its center, radius, rotation angles
 * and frame size with setters, and the fixed field of view, blend width and coefficients, all
 * implemented in AbstractLens.
 */
package com.melsatra.insta360.arutils.lens;

/**
 * 鱼眼Lens
 * @hide
 */
public interface Lens {

    /**
     * 计算
     */
    double evaluate(double arg);

    float getCenterX();

    void setCenterX(float centerX);

    float getCenterY();

    void setCenterY(float centerY);

    float getCenterR();

    void setCenterR(float centerR);

    float getYawAngle();

    void setYawAngle(float yawAngle);

    float getPitchAngle();

    void setPitchAngle(float pitchAngle);

    float getRollAngle();

    void setRollAngle(float rollAngle);

    int getOriginWidth();

    void setOriginWidth(int originWidth);

    int getOriginHeight();

    void setOriginHeight(int originHeight);

    int getFieldOfView();

    float getBlendWidth();

    double[] getCoefficients();
}
