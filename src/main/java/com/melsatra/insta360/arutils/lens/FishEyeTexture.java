/*
 * Turns an underscore-separated calibration string into indexed fisheye lenses. parse reads the
 * lens count, frame size and an optional packed type field, gets lenses of that type from
 * LensFactory, then sets each lens's six values and the frame size.
 */
package com.melsatra.insta360.arutils.lens;

import android.text.TextUtils;

import com.melsatra.insta360.arutils.utils.Logger;

/**
 * @hide
 */
public final class FishEyeTexture {

    /**
     * 鱼眼的数量
     */
    public int count;
    private Lens[] lenses;

    /**
     * @param lenses 实例化lens
     */
    public FishEyeTexture(int count, Lens[] lenses) {
        this.count = Math.max(count, 1);
        this.lenses = lenses;
    }

    public final String toString() {
        StringBuilder result = new StringBuilder();
        if (lenses != null) {
            for (int i = 0; i < lenses.length; i++) {
                result.append(" " + (i + 1) + ":");
                result.append(lenses[i].toString());
            }
        }

        return "FishEyeTextureVO[" +
                "  mCount:" + count +
                " mLens:" + result.toString() +
                ']';
    }

    public final Lens getLens(int index) {
        if (index < 0 || index >= count) {
            return null;
        }
        return lenses[index];
    }

    /**
     * 解析畸变参数
     */
    public static FishEyeTexture parse(String config) {
        String[] cfgs = config.split("_");
        int count = Integer.parseInt(cfgs[0]);

        // Needs the count field, six fields per lens, then width and height: for count 2 that is 1
        // + 12 + 2 = 15 fields, with width at index 13, height at 14 and the optional type field
        // at 15.
        if (cfgs.length < count * 6 + 3) {
            return null;
        }

        int w = Integer.parseInt(cfgs[count * 6 + 1]);
        int h = Integer.parseInt(cfgs[count * 6 + 2]);

        int version = DeviceType.B_HUAKE.code;
        int offsetVersion = 1;
        if (cfgs.length > count * 6 + 3
                && !TextUtils.isEmpty(cfgs[count * 6 + 3])) {
            Logger.info("xym", "conf:" + config);
            int hongjingV = Integer.parseInt(cfgs[count * 6 + 3].trim());
            // hongjingV 第8-15位表示offset版本 低8位表示镜头类型
            version = hongjingV & 0x00ff;
            offsetVersion = (hongjingV >> 8) & 0x00ff;

            if (offsetVersion == 0) {
                offsetVersion = 1;
            }
        }

        FishEyeTexture ft = LensFactory.create(count, version, offsetVersion);

        for (int i = 0; i < count; i++) {
            Lens lens = ft.getLens(i);
            // A null lens means LensFactory had no class for the type code, so the whole parse
            // fails with null.
            if (lens == null) {
                return null;
            }

            lens.setCenterR(Float.parseFloat(cfgs[i * 6 + 1]));
            lens.setCenterX(Float.parseFloat(cfgs[i * 6 + 2]));
            lens.setCenterY(Float.parseFloat(cfgs[i * 6 + 3]));
            lens.setYawAngle(Float.parseFloat(cfgs[i * 6 + 4]));
            lens.setPitchAngle(Float.parseFloat(cfgs[i * 6 + 5]));
            lens.setRollAngle(Float.parseFloat(cfgs[i * 6 + 6]));
            lens.setOriginWidth(w);
            lens.setOriginHeight(h);
        }

        return ft;
    }
}
