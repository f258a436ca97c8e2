// Stand-in for ZXing's BitMatrix under the shrunk name the first commit uses: holds the served ZXing matrix.
package com.google.a.a;

import com.google.zxing.common.BitMatrix;

public final class b_2 {
    public final BitMatrix matrix;

    public b_2(BitMatrix matrix) {
        this.matrix = matrix;
    }
}
