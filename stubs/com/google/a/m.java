// Stand-in for ZXing's ReaderException under the shrunk name the first commit uses: a reader found no code it could read.
package com.google.a;

public class m extends Exception {
}
