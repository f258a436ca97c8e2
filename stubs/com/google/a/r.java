// Stand-in for ZXing's Writer interface under the shrunk name the first commit uses.
package com.google.a;

import java.util.Hashtable;

public interface r {
    com.google.a.a.b_2 a(String contents, a_2 format, int width, int height, Hashtable hints) throws s;
}
