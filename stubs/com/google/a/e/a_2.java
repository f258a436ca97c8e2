// Stand-in for ZXing's QRCodeReader under the shrunk name the first commit uses: hands on to the served ZXing reader.
package com.google.a.e;

import com.google.a.a.ZXingBridge;
import com.google.a.c_2;
import com.google.a.l;
import com.google.a.m;
import com.google.a.n;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

public final class a_2 implements l {
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    public n a(c_2 bitmap, Hashtable hints) throws m {
        return ZXingBridge.decode(reader, bitmap, hints);
    }

    @Override
    public void a() {
        reader.reset();
    }
}
