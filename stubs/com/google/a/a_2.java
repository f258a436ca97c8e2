// Stand-in for ZXing's BarcodeFormat under the shrunk name the first commit uses; each constant names the served ZXing format.
package com.google.a;

import com.google.zxing.BarcodeFormat;

public final class a_2 {
    public static final a_2 a = new a_2(BarcodeFormat.QR_CODE);
    public static final a_2 b = new a_2(BarcodeFormat.DATA_MATRIX);
    public static final a_2 c = new a_2(BarcodeFormat.UPC_E);
    public static final a_2 d = new a_2(BarcodeFormat.UPC_A);
    public static final a_2 e = new a_2(BarcodeFormat.EAN_8);
    public static final a_2 f = new a_2(BarcodeFormat.EAN_13);
    public static final a_2 g = new a_2(BarcodeFormat.UPC_EAN_EXTENSION);
    public static final a_2 h = new a_2(BarcodeFormat.CODE_128);
    public static final a_2 i = new a_2(BarcodeFormat.CODE_39);
    public static final a_2 j = new a_2(BarcodeFormat.CODE_93);
    public static final a_2 k = new a_2(BarcodeFormat.CODABAR);
    public static final a_2 l = new a_2(BarcodeFormat.ITF);
    public static final a_2 m = new a_2(BarcodeFormat.RSS_14);
    public static final a_2 n = new a_2(BarcodeFormat.PDF_417);
    public static final a_2 o = new a_2(BarcodeFormat.RSS_EXPANDED);
    private static final a_2[] ALL = {a, b, c, d, e, f, g, h, i, j, k, l, m, n, o};

    public final BarcodeFormat format;

    private a_2(BarcodeFormat format) {
        this.format = format;
    }

    /** The constant for a served ZXing format, or null for one this version has no name for. */
    public static a_2 of(BarcodeFormat format) {
        for (a_2 each : ALL) {
            if (each.format == format) {
                return each;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return format.name();
    }
}
