// Stand-in for ZXing's Reader interface under the shrunk name the first commit uses.
package com.google.a;

import java.util.Hashtable;

public interface l {
    n a(c_2 bitmap, Hashtable hints) throws m;

    void a();
}
