// Stand-in for ZXing's WriterException under the shrunk name the first commit uses.
package com.google.a;

public final class s extends Exception {
    public s(Throwable cause) {
        super(cause);
    }
}
