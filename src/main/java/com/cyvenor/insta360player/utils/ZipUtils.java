/*
 * Extracts a zip archive entry by entry into outDir. Each entry's name is resolved under outDir,
 * and its canonical path must be outDir itself or lie inside it, or a SecurityException stops the
 * extraction; files already written stay. Folder entries are created, and file entries are
 * streamed through a 2 KB buffer, replacing any existing file.
 */
package com.cyvenor.insta360player.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具类
 */
public final class ZipUtils {

    /**
     * Unpacks every entry of the zip file into outDir, keeping the folders the zip holds.
     */
    public static void unZipFolder(String zipPath, String outDir) throws Exception {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buf = new byte[2048];
            // Canonical paths resolve ".." segments and links before the prefix test below
            // compares them.
            String outRoot = new File(outDir).getCanonicalPath();
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName());
                String filePath = file.getCanonicalPath();
                // The separator stops a sibling folder from passing: with outRoot /a/out, the
                // entry "../out2/f" resolves to /a/out2/f, which starts with "/a/out" but not
                // "/a/out/", so it is rejected.
                if (!filePath.equals(outRoot) && !filePath.startsWith(outRoot + File.separator)) {
                    throw new SecurityException("Zip entry is outside the output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip can list a file without a folder entry before it, so its parent folders
                // are made here.
                file.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((len = zis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                } finally {
                    fos.close();
                }
            }
        } finally {
            zis.close();
        }
    }
}
