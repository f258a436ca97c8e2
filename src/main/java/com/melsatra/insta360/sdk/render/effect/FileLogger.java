/*
 * Sends each message to Logger and, while enabled is true, also appends a timestamped line to a
 * file named by the current date inside logDir. Before each write, writeToFile makes sure logDir
 * exists, deletes the whole logDir tree once dirSize reports at least 1048576 bytes, and then
 * recreates it. Write errors are printed rather than thrown.
 */
package com.melsatra.insta360.sdk.render.effect;

import android.os.Environment;

import com.melsatra.insta360.arutils.utils.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

public final class FileLogger {

    /**
     * False by default, so only Logger receives messages and no file is written.
     */
    public static boolean enabled = false;

    /** 用于存放奔溃日志文件的根目录 */
    public static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".Insta360SDKLog" + File.separator;

    public static void error(String tag, String msg) {
        Logger.error(tag, msg);
        if (enabled) {
            writeToFile(formatLine("error", tag, msg));
        }
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
        if (enabled) {
            writeToFile(formatLine("info", tag, msg));
        }
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
        if (enabled) {
            writeToFile(formatLine("debug", tag, msg));
        }
    }

    /**
     * Joins date-time, level, tag and message with two spaces and ends the line with \r\n; a fresh
     * SimpleDateFormat per call means no formatter is shared between threads.
     */
    private static String formatLine(String level, String tag, String content) {
        StringBuilder sb = new StringBuilder();
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        sb.append(timeStamp).append("  ");
        sb.append(level).append("  ");
        sb.append(tag).append("  ");
        sb.append(content).append("\r\n");
        return sb.toString();
    }

    private static void writeToFile(String line) {
        // The file name is the yyyy-MM-dd date appended to logDir, so each day gets its own file
        // directly inside logDir.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        Logger.error("msg", timeStamp);
        String path = logDir + timeStamp;
        // ensureDir creates the parent of path, which is logDir; FileOutputStream creates the file
        // itself.
        if (ensureDir(path)) {
            // Clear the whole log directory once it reaches 1 MB
            if (dirSize(logDir) >= 1048576L) {
                boolean result = false;
                // logDir is normally a directory, so deleteDir removes its contents and the
                // directory itself; the isFile branch handles a plain file at that path.
                if (logDir != null) {

                    File f = new File(logDir);

                    if (f.exists()) {
                        if (f.isFile()) {
                            result = deleteFile(logDir);

                        } else {
                            result = deleteDir(logDir);

                        }
                    }
                }
                Logger.debug("SDKLog", "the cache size is rearch max size, we will clear it, clear: "+result);
                // Recreates logDir, which the wipe deleted, so the append below has a directory to
                // write into.
                ensureDir(path);
            }
            BufferedWriter bw = null;
            try {
                // Append mode keeps the earlier lines of the same day.
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true)));
                bw.write(line);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Logger.error("SDKLog", "save crash info: create crash file dir error !");
        }
    }

    /**
     * 确保文件路径中的文件夹都存在
     *
     * @param path_file 文件路径
     * @return 是否成功
     */
    private static boolean ensureDir(final String path_file) {
        boolean res = false;
        // Safe get parent path
        String path_parent = parentPath(path_file);
        // A path with no '/' has no parent, so nothing is created and false is returned; otherwise
        // the result is true even if mkdirs failed, and only a SecurityException makes it false.
        if (path_parent != null) {
            File file_parent = new File(path_parent);
            try {
                // Create folder which not exists
                if (!file_parent.exists() && !file_parent.mkdirs()) {
                    Logger.debug("SDKLog", "create folder " + path_parent + " failed");
                }
                res = true;
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Cuts at the last '/', e.g. /x/logs/day gives /x/logs; a path ending in '/' loses only that
     * slash.
     */
    private static String parentPath(final String path) {
        String parent_path = null;
        try {
            if (path != null) {
                int index = path.lastIndexOf("/");
                if (index >= 0) {
                    parent_path = path.substring(0, index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parent_path;
    }

    /**
     * Sums file lengths recursively; for a non-directory it returns File.length, which is 0 for a
     * missing path, so an absent logDir counts as empty.
     */
    private static long dirSize(String dir) {
        if (dir == null) {
            return 0;
        }
        File dirFile = new File(dir);

        long size = 0;
        if (dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        size = size + dirSize(files[i].getAbsolutePath());

                    } else {
                        size = size + files[i].length();

                    }
                }
            }
        } else {
            size = dirFile.length();
        }
        return size;
    }

    /**
     * 删除一个文件
     *
     * @param filePathAndName String 文件路径及名称
     * @return boolean
     */
    private static boolean deleteFile(String filePathAndName) {
        // Only regular files are deleted; a directory or a missing path returns false.
        if (filePathAndName == null) {
            return false;
        }
        boolean deleted = false;
        try {
            File myDelFile = new File(filePathAndName);
            if (myDelFile.exists()) {
                if (myDelFile.isFile()) {
                    deleted = myDelFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deleted;
    }

    /**
     * Deletes children first, since File.delete only removes empty directories, then the
     * directory; true only if all of them were removed.
     */
    private static boolean deleteDir(String path) {
        if (path == null) {
            return false;
        }
        boolean result = false;

        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            boolean childrenDeleted = true;
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    childrenDeleted &= deleteDir(files[i].getAbsolutePath());
                } else {
                    childrenDeleted &= deleteFile(files[i].getAbsolutePath());
                }
            }
            try {
                // The non-short-circuit & still attempts dir.delete() even after a child failed.
                result = childrenDeleted & dir.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
