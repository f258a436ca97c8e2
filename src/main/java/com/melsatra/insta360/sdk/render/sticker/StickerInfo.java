/*
 * Plain serializable record of one sticker's settings: image resource id or file path, angle,
 * center, rotation, alpha and a logo-mode flag; toString lists them for logging.
 */
package com.melsatra.insta360.sdk.render.sticker;

import java.io.Serializable;

public final class StickerInfo implements Serializable {
    public int resId;
    public int angle;
    public org.b.h.a.b center;
    public int rotation;
    public float alpha;
    public String file;
    public boolean logoMode;

    @Override
    public final String toString() {
        return "StickerInfo{, mResid=" + this.resId + ", mAngle=" + this.angle + ", mCenter=" + this.center + ", mRotation=" + this.rotation + ", mRotation=" + this.rotation + ", mAlpha=" + this.alpha + ", mFile=" + this.file + ", mIsLogoMode=" + this.logoMode + "}";
    }
}
