/*
 * Holds the shared state of one fisheye lens: a five-entry polynomial that subclasses fill in
 * their constructors, plus a center, radius, three rotation angles and source frame size. These
 * start at fixed defaults and are later overwritten through the setters, as FishEyeTexture.parse
 * does for each lens it reads. Field of view, blend width and the two version numbers are fixed at
 * construction, and evaluate reads the coefficients directly.
 */
package com.melsatra.insta360.arutils.lens;

/**
 * @hide
 */
public abstract class AbstractLens implements Lens {

    /**
     * Ordered from the x^4 term down to the constant; evaluate reads indexes 0 to 4, so a subclass
     * must assign at least five entries before evaluate is called.
     */
    protected double[] coefficients;
    private float centerX = 575f;
    private float centerY = 575f;
    private float centerR = 575f;
    private float yawAngle = 0f;
    private float pitchAngle = 0f;
    private float rollAngle = 0f;
    private int originWidth = 1440;
    private int originHeight = 2880;
    private int fieldOfView;
    private int horizontalAngleUsed;
    private float blendWidth;
    private int lenVersion = 4;
    private int offsetVersion = 1;

    /**
     * Overwrites the declared defaults of lenVersion and offsetVersion; coefficients stay null
     * here and are assigned by each subclass constructor after this returns.
     */
    public AbstractLens(int lenVersion, int offsetVersion, int fieldOfView, float blendWidth) {
        this.lenVersion = lenVersion;
        this.offsetVersion = offsetVersion;
        this.fieldOfView = fieldOfView;
        this.blendWidth = blendWidth;
    }

    @Override
    public final double evaluate(double x) {
        // Sums the terms explicitly, so evaluate(0) returns coefficients[4] alone, for example
        // -0.0025 for AtomLens, and evaluate(1) returns the sum of all five entries.
        return this.coefficients[0] * Math.pow(x, 4D) + this.coefficients[1] * Math.pow(x, 3D) + this.coefficients[2] * Math.pow(x, 2D) + this.coefficients[3] * x + this.coefficients[4];
    }

    public final float getCenterX() {
        return this.centerX;
    }

    public final float getCenterY() {
        return this.centerY;
    }

    public final float getCenterR() {
        return this.centerR;
    }

    public final float getYawAngle() {
        return this.yawAngle;
    }

    public final float getPitchAngle() {
        return this.pitchAngle;
    }

    public final float getRollAngle() {
        return this.rollAngle;
    }

    public final int getOriginWidth() {
        return this.originWidth;
    }

    public final int getOriginHeight() {
        return this.originHeight;
    }

    public final int getFieldOfView() {
        return this.fieldOfView;
    }

    public final float getBlendWidth() {
        return blendWidth;
    }

    public final void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public final void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public final void setCenterR(float centerR) {
        this.centerR = centerR;
    }

    public final void setYawAngle(float yawAngle) {
        this.yawAngle = yawAngle;
    }

    public final void setPitchAngle(float pitchAngle) {
        this.pitchAngle = pitchAngle;
    }

    public final void setRollAngle(float rollAngle) {
        this.rollAngle = rollAngle;
    }

    public final void setOriginWidth(int originWidth) {
        this.originWidth = originWidth;
    }

    public final void setOriginHeight(int originHeight) {
        this.originHeight = originHeight;
    }

    /**
     * Returns the live array, so writing into it changes what evaluate computes for this lens.
     */
    public final double[] getCoefficients() {
        return this.coefficients;
    }

    public String toString() {
        return "FishEyeLens{" + "centerX=" + this.centerX + ", centerY=" + this.centerY +
                ", centerR=" + this.centerR + ", yawAngle=" + this.yawAngle +
                ", pitchAngle=" + this.pitchAngle + ", rollAngle=" + this.rollAngle +
                ", originWidth=" + this.originWidth + ", originHeight=" + this.originHeight +
                ", fieldOfView=" + this.fieldOfView +
                ", horizontalAngleUsed=" + this.horizontalAngleUsed +
                ", blendWidth=" + this.blendWidth +
                ", lenVersion=" + this.lenVersion +
                ", offsetVersion=" + this.offsetVersion +
                '}';
    }
}
