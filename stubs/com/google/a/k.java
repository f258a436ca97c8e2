// Stand-in for ZXing's NotFoundException under the shrunk name the first commit uses.
package com.google.a;

public final class k extends m {
    public static k a() {
        return new k();
    }
}
