/*
 * File helpers: deleteRecursively removes a file or a directory tree, and getFormattedSize totals
 * bytes through getDirectorySize, which walks subfolders and asks getFileSize for each plain file,
 * then renders the total with a binary unit.
 */
package com.cyvenor.insta360player.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

/**
 * 文件处理工具类
 */

public final class FileUtils {


    /**
     * 删除rootPath文件下的所有文件
     *
     * @param rootPath     要删除的根目录
     * @param includeRoot：是否删除根目录
     */
    public static void deleteRecursively(File rootPath, boolean includeRoot) {
        if (!rootPath.exists()) {
            return;
        }

        if (rootPath.isFile()) {
            rootPath.delete();
        } else if (rootPath.isDirectory()) {
            File[] files = rootPath.listFiles();
            // A directory that is empty, or whose listing fails and returns null, ends here; only
            // the root itself can still be removed.
            if (files == null || files.length == 0) {
                if (includeRoot) {
                    rootPath.delete();
                }
                return;
            }

            for (File file : files) {
                // Children are always deleted together with their own folders, so each directory
                // is already empty when its delete runs; includeRoot only governs the top level.
                deleteRecursively(file, true);
            }

            if (includeRoot) {
                rootPath.delete();
            }
        }
    }

    /**
     * 获取指定文件大小
     *
     * @param filePath 文件路径
     * @return 对应的格式化文件大小
     */
    public static String getFormattedSize(String filePath) {
        long size = 0;
        File file = new File(filePath);
        try {
            if (file.isDirectory()) {
                size = getDirectorySize(file);
            } else {
                size = getFileSize(file);
            }
        } catch (Exception e) {
            // If sizing throws, for example when listFiles returns null for an unreadable folder,
            // size keeps 0 and the result is "0B".
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");

        }
        DecimalFormat df = new DecimalFormat("#.00");
        // Thresholds are powers of 1024 and "#.00" keeps two decimals: 1536 bytes gives 1.50KB,
        // 500 bytes gives 500.00B, and exactly 0 is special-cased as "0B".
        return size == 0 ? "0B" : size < 1024 ? df.format((double) size) + "B" : size < 1048576 ? df.format((double) size / 1024) + "KB"
                : size < 1073741824 ? df.format((double) size / 1048576) + "MB" : df.format((double) size / 1073741824) + "GB";
    }

    /**
     * 获取指定文件大小，文件不存在时创建该文件
     *
     * @return 文件字节数
     * @throws Exception
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            size = file.length();
        } else {
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 获取指定文件夹大小
     *
     * @return 文件夹内所有文件的字节数之和
     * @throws Exception
     */
    private static long getDirectorySize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                // Nested folders add their own totals, so the sum counts only plain file lengths.
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }
}
