package com.melsatra.insta360.export.format;

public final class FormatCodes {

    public static boolean isVideoFormat(int format){
        // GIF counts as both a video and an image format. VIDEO_TEXTURE_T3 and PANO_PREVIEW count
        // as neither.
        return format == VIDEO_TEXTURE_HQ || format == VIDEO_T1 || format == VIDEO_T2 || format == GIF;
    }

    public static boolean isImageFormat(int format){
        return format == JPG_IMAGE || format == GIF;
    }

    /** The output is the panorama itself (not a flat view cut from it). */
    public static boolean isSpherical(int format) {
        return format == JPG_IMAGE || format == PANO_PREVIEW || format == VIDEO_TEXTURE_T3 || format == VIDEO_TEXTURE_HQ;
    }

    public static final int JPG_IMAGE = 100;

    public static final int VIDEO_T1 = 104;
    public static final int VIDEO_T2 = 105;
    public static final int VIDEO_TEXTURE_T3 = 103;

	/**
	 * Because isImageFormat is checked first, GIF always takes the image branch in
	 * TextureComposer.
	 */
	public static final int GIF = 102;

	public static final int VIDEO_TEXTURE_HQ = 107;

    public static final int PANO_PREVIEW = 101;
}
