// Stand-in for ZXing's MultiFormatOneDReader under the shrunk name the first commit uses: hands on to the served ZXing reader.
package com.google.a.c;

import com.google.a.a.ZXingBridge;
import com.google.a.c_2;
import com.google.a.l;
import com.google.a.m;
import com.google.zxing.oned.MultiFormatOneDReader;

import java.util.Hashtable;

public final class n implements l {
    private final MultiFormatOneDReader reader;

    public n(Hashtable hints) {
        reader = new MultiFormatOneDReader(ZXingBridge.hints(hints));
    }

    @Override
    public com.google.a.n a(c_2 bitmap, Hashtable hints) throws m {
        return ZXingBridge.decode(reader, bitmap, hints);
    }

    @Override
    public void a() {
        reader.reset();
    }
}
