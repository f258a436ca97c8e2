// Stand-in for ZXing's Code39Writer under the shrunk name the first commit uses: hands on to the served ZXing writer.
package com.google.a.c;

import com.google.a.a.ZXingBridge;
import com.google.a.a_2;
import com.google.a.r;
import com.google.a.s;
import com.google.zxing.oned.Code39Writer;

import java.util.Hashtable;

public final class e implements r {
    @Override
    public com.google.a.a.b_2 a(String contents, a_2 format, int width, int height, Hashtable hints) throws s {
        return ZXingBridge.encode(new Code39Writer(), contents, format, width, height);
    }
}
