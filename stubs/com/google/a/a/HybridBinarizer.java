// Stand-in for ZXing's HybridBinarizer on the first commit's Binarizer (com.google.a.b_2): hands on to the served ZXing one.
package com.google.a.a;

import com.google.a.h;
import com.google.a.k;
import com.google.zxing.NotFoundException;

public final class HybridBinarizer extends com.google.a.b_2 {
    private final com.google.zxing.common.HybridBinarizer binarizer;

    public HybridBinarizer(h source) {
        super(source);
        binarizer = new com.google.zxing.common.HybridBinarizer(ZXingBridge.luminance(source));
    }

    @Override
    public a_2 a(int rowIndex, a_2 buffer) throws k {
        try {
            return new a_2(binarizer.getBlackRow(rowIndex, buffer == null ? null : buffer.bits));
        } catch (NotFoundException e) {
            throw k.a();
        }
    }

    @Override
    public b_2 a() throws k {
        try {
            return new b_2(binarizer.getBlackMatrix());
        } catch (NotFoundException e) {
            throw k.a();
        }
    }
}
