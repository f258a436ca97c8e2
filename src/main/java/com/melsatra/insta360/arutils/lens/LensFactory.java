/*
 * Chooses the lens subclass from the type code and fills an array of that many instances, each
 * built with the same version numbers, then wraps the array in a FishEyeTexture.
 */
package com.melsatra.insta360.arutils.lens;

import android.util.Log;

/**
 * @hide
 */
public final class LensFactory {

    /**
     * 生成镜头
     */
    public static FishEyeTexture create(int count, int lenVersion, int offsetVersion) {
        // Entries stay null until a branch fills them; a negative count throws
        // NegativeArraySizeException here.
        AbstractLens[] lens = new AbstractLens[count];

        if (lenVersion == DeviceType.B_HUAKE.code) {
            for (int i = 0; i < count; i++) {
                lens[i] = new HuakeBLens(lenVersion, offsetVersion);
            }
        } else if (lenVersion == DeviceType.C_HUAKE.code) {
            for (int i = 0; i < count; i++) {
                lens[i] = new HuakeCLens(lenVersion, offsetVersion);
            }
        } else if (lenVersion == DeviceType.ATOM.code) {
            for (int i = 0; i < count; i++) {
                lens[i] = new AtomLens(lenVersion, offsetVersion);
            }
        } else if (lenVersion == DeviceType.HONGJING.code) {
            for (int i = 0; i < count; i++) {
                lens[i] = new HongjingLens(lenVersion, offsetVersion);
            }
        } else if (lenVersion == DeviceType.AIR.code) {
            for (int i = 0; i < count; i++) {
                lens[i] = new AirLens(lenVersion, offsetVersion);
            }
        } else if (lenVersion == DeviceType.AIR2.code) {
            for (int i = 0; i < count; i++) {
                lens[i] = new Air2Lens(lenVersion, offsetVersion);
            }
        } else if (lenVersion == DeviceType.ONE.code) {
            for (int i = 0; i < count; i++) {
                lens[i] = new OneLens(lenVersion, offsetVersion);
            }
        } else {
            // An unknown code only logs, so the texture is returned with every entry null and
            // FishEyeTexture.parse later answers null for the whole configuration.
            Log.e("error", "unsupport type!!");
        }

        return new FishEyeTexture(count, lens);
    }
}
