// Stand-in for ZXing's EAN8Writer under the shrunk name the first commit uses: hands on to the served ZXing writer.
package com.google.a.c;

import com.google.a.a.ZXingBridge;
import com.google.a.a_2;
import com.google.a.r;
import com.google.a.s;
import com.google.zxing.oned.EAN8Writer;

import java.util.Hashtable;

public final class j implements r {
    @Override
    public com.google.a.a.b_2 a(String contents, a_2 format, int width, int height, Hashtable hints) throws s {
        return ZXingBridge.encode(new EAN8Writer(), contents, format, width, height);
    }
}
