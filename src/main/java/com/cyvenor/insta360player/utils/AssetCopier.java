/*
 * Copies one file out of the app's bundled assets to a path on disk, reading through the
 * AssetManager taken from the context at construction.
 */
package com.cyvenor.insta360player.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetCopier {
    private final Context context;
    private final AssetManager assets;

    public AssetCopier(Context context) {
        this.context = context;
        this.assets = context.getAssets();
    }

    public final void copyAsset(String src_path, String dst_path) throws IOException {
        // The output is opened before the asset, so a missing src_path still leaves an empty file
        // at dst_path before the IOException reaches the caller.
        try (OutputStream outputStream = new FileOutputStream(dst_path);
             InputStream inputStream = this.assets.open(src_path)) {
            byte[] buffer = new byte[1024];

            // Copies in 1024-byte chunks until read returns 0 or -1.
            for (int i = inputStream.read(buffer); i > 0; i = inputStream.read(buffer)) {
                outputStream.write(buffer, 0, i);
            }

            outputStream.flush();
            inputStream.close();
            outputStream.close();
        }
    }
}
