// Stand-in for ZXing's BitArray under the shrunk name the first commit uses: holds the served ZXing row.
package com.google.a.a;

import com.google.zxing.common.BitArray;

public final class a_2 {
    public final BitArray bits;

    public a_2(BitArray bits) {
        this.bits = bits;
    }
}
