// Stand-in for ZXing's ResultMetadataType under the shrunk name the first commit uses: the key type of a result's metadata.
package com.google.a;

public final class o {
}
