// Stand-in for ZXing's EAN13Writer under the shrunk name the first commit uses: hands on to the served ZXing writer.
package com.google.a.c;

import com.google.a.a.ZXingBridge;
import com.google.a.a_2;
import com.google.a.r;
import com.google.a.s;
import com.google.zxing.oned.EAN13Writer;

import java.util.Hashtable;

public final class h implements r {
    @Override
    public com.google.a.a.b_2 a(String contents, a_2 format, int width, int height, Hashtable hints) throws s {
        return ZXingBridge.encode(new EAN13Writer(), contents, format, width, height);
    }
}
