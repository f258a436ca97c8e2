// Stand-in for ZXing's DecodeHintType under the shrunk name the first commit uses; each constant names the served ZXing hint.
package com.google.a;

import com.google.zxing.DecodeHintType;

public final class e_2 {
    public static final e_2 c = new e_2(DecodeHintType.POSSIBLE_FORMATS);
    public static final e_2 d = new e_2(DecodeHintType.TRY_HARDER);

    public final DecodeHintType type;

    private e_2(DecodeHintType type) {
        this.type = type;
    }
}
