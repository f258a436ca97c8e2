/*
 * Returns the bytes usable in a directory: File.getUsableSpace from Gingerbread on, otherwise
 * StatFs block size times available blocks.
 */
package com.melsatra.insta360.image.loader;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StatFs;

import java.io.File;

final class StorageUtils {

	@SuppressLint("NewApi")
	public static long getUsableSpace(File dir) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			return dir.getUsableSpace();
		} else {
			final StatFs stats = new StatFs(dir.getPath());
			// Held as a long so the product is computed in long arithmetic.
			final long value = stats.getBlockSize();
			return value * stats.getAvailableBlocks();
		}
	}

}
