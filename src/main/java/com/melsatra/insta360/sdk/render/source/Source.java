/*
 * Base for the concrete sources: holds the raw data, the parsed texture parameters and the flag
 * telling whether these came from a real offset rather than the default. It provides the shared
 * offset plumbing, where updateOffset parses a non-empty string into textureVO,
 * getDefaultTextureVO parses DEFAULT_OFFSET and two regex checks classify raw metadata, plus
 * scaleBitmap, which resizes a bitmap to a power-of-two width with a 2:1 aspect.
 */
package com.melsatra.insta360.sdk.render.source;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melsatra.insta360.sdk.render.vo.FishEyeTextureVO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Source<T> implements ISource<T> {

    /**
     * Fallback parsed by getDefaultTextureVO with the same FishEyeTextureVO.parseOffset used for
     * real offsets.
     */
    public static final String DEFAULT_OFFSET = "2_676.50_717.25_714.00_0.00_0.00_0.36_674.55_2160.15_724.35_0.00_0.00_0.00_2880_1440";

    /**
     * Set by subclasses only after a supplied or metadata offset parsed to a non-null texture.
     */
    protected boolean offsetFound = false;
    protected T data = null;
    protected FishEyeTextureVO textureVO = null;

    @Override
    public SOURCE_TYPE getType() {
        return null;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public FishEyeTextureVO getTextureVO() {
        return textureVO;
    }

    /**
     * Null or empty input is ignored, keeping any earlier texture; otherwise textureVO is replaced
     * by whatever parseOffset returns.
     */
    @Override
    public void updateOffset(String offset) {
        if (!TextUtils.isEmpty(offset)) {
            textureVO = FishEyeTextureVO.parseOffset(offset);
        }
    }

    public FishEyeTextureVO getDefaultTextureVO() {
        return FishEyeTextureVO.parseOffset(DEFAULT_OFFSET);
    }

    /**
     * True only when the whole string is digits, underscores, dots and minus signs, e.g. "1_-2.5";
     * an empty string fails because the + needs at least one character.
     */
    public static boolean isOffsetData(String str) {
        String regEx = "^[0-9_.-]+$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher match = pattern.matcher(str);
        return match.matches();
    }

    /**
     * Matches letters, digits and '=' only, so text containing '+' or '/' is not treated as Base64
     * here.
     */
    public static boolean isBase64Data(String str) {
        String regEx = "^[0-9a-zA-Z=]+$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher match = pattern.matcher(str);
        return match.matches();
    }

    /**
     * Height is set to half the chosen width, giving 2:1. If allocation fails the size is halved,
     * e.g. 2048x1024 becomes 1024x512. The origin is recycled whenever a different bitmap comes
     * back.
     */
    public Bitmap scaleBitmap(Bitmap origin) {
        // resize
        int textureSize[] = computeTextureSize(origin);
        Bitmap newBM;
        try {
            newBM = Bitmap.createScaledBitmap(origin, textureSize[0], textureSize[0] / 2, true);
        } catch (OutOfMemoryError error) {
            newBM = Bitmap.createScaledBitmap(origin, textureSize[0] / 2, textureSize[0] / 4, true);
        }
        if (!origin.equals(newBM)) {
            origin.recycle();
        }
        return newBM;
    }

    /**
     * Rounds each side to the nearer power of two, ties going down, width in 128..4096 and height
     * in 64..2048, larger inputs clamped to the top. E.g. width 3000: 4096 is the first power at
     * least 3000, but 4096-3000=1096 is not less than 3000-2048=952, so m=2048.
     */
    private int[] computeTextureSize(Bitmap origin) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        int m = 128, n = 64;
        boolean fitWidth = true;
        boolean fitHeight = true;
        for (int i = 7; i <= 12; i++) {
            if (Math.pow(2, i) >= width) {
                if (i == 7) {
                    m = (int) Math.pow(2, i);
                } else if (Math.pow(2, i) - width < width - Math.pow(2, i - 1)) {
                    m = (int) Math.pow(2, i);
                } else {
                    m = (int) Math.pow(2, i - 1);
                }
                fitWidth = false;
                break;
            }
        }
        if (fitWidth) m = 4096;
        for (int i = 6; i <= 11; i++) {
            if (Math.pow(2, i) >= height) {
                if (i == 6) {
                    n = (int) Math.pow(2, i);
                } else if (Math.pow(2, i) - height < height - Math.pow(2, i - 1)) {
                    n = (int) Math.pow(2, i);
                } else {
                    n = (int) Math.pow(2, i - 1);
                }
                fitHeight = false;
                break;
            }
        }
        if (fitHeight) n = 2048;
        return new int[]{m, n};
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " type:" + getType() + " data:" + getData() + " texture:" + getTextureVO();
    }
}
