/*
 * Holds per-lens fisheye parameters parsed from an underscore-separated string; instances come
 * only from parseOffset, and each lens starts with LensVO defaults.
 */
package com.melsatra.insta360.sdk.render.vo;

public class FishEyeTextureVO {

    private int lensCount;
    private LensVO[] lenses;

    public int getLensCount() {
        return lensCount;
    }

    public LensVO getLens(int lens) {
        // Out-of-range indexes return null instead of throwing.
        if (lens < 0 || lens >= getLensCount()) {
            return null;
        }
        return lenses[lens];
    }

    private FishEyeTextureVO(int lensCount) {

        // A count below 1 still yields one default lens.
        this.lensCount = Math.max(lensCount, 1);

        lenses = new LensVO[this.lensCount];
        for (int index = 0; index < this.lensCount; ++index) {
            lenses[index] = new LensVO();
        }
    }

    public static FishEyeTextureVO parseOffset(String content) {
        String[] params = content.split("_");
        // A non-numeric first field throws NumberFormatException.
        int lensCount = Integer.parseInt(params[0]);
        FishEyeTextureVO vo = new FishEyeTextureVO(lensCount);

        // Layout: count, then six numbers per lens (centerR, centerX, centerY, yaw, pitch, roll),
        // then width and height. For 2 lenses that is 15 fields, with width at index 13 and height
        // at 14. Shorter input keeps the defaults.
        if (params.length < (3 + lensCount * 6)) {
            return vo;
        }

        int originWidth = Integer.parseInt(params[1 + lensCount * 6]);
        int originHeight = Integer.parseInt(params[2 + lensCount * 6]);

        for (int index = 0; index < lensCount; ++index) {
            LensVO lens = vo.lenses[index];
            lens.centerR = Float.parseFloat(params[1 + 6 * index]);
            lens.centerX = Float.parseFloat(params[2 + 6 * index]);
            lens.centerY = Float.parseFloat(params[3 + 6 * index]);
            lens.yawAngle = Float.parseFloat(params[4 + 6 * index]);
            lens.pitchAngle = Float.parseFloat(params[5 + 6 * index]);
            lens.rollAngle = Float.parseFloat(params[6 + 6 * index]);
            lens.originWidth = originWidth;
            lens.originHeight = originHeight;
            lens.horizontalAngleUsed = 210;
        }

        return vo;
    }

}
