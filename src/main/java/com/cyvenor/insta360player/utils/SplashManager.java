/*
 * Keeps a downloaded splash-screen bundle current on external storage. run asks the server for the
 * current splash URL through HttpUtils.getSplashConfig, compares it with the URL saved in
 * SharedPrefs, and when they differ or the index page is missing downloads splash.zip, unpacks it
 * into splashDir and records the URL. getIndexFile locates splash/index.html and unpacks a
 * leftover zip when only the archive exists. The singleton's context field must be set before run,
 * which does blocking network I/O and so belongs off the main thread.
 */
package com.cyvenor.insta360player.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏页管理类
 */

public final class SplashManager implements Runnable {
    public static final String splashDir = Environment.getExternalStorageDirectory().getPath() + "/splash/";
    /**
     * The archive is saved inside the same folder it is unpacked into.
     */
    public static final String splashZipPath = Environment.getExternalStorageDirectory().getPath() + "/splash/splash.zip";
    private static SplashManager instance = null;
    public Context context;
    private boolean forceUpdate = false;

    public static SplashManager getInstance() {
        if (instance == null) {
            instance = new SplashManager();
        }
        return instance;
    }

    @Override
    public void run() {
        Locale locale = context.getResources().getConfiguration().locale;
        String result = HttpUtils.getSplashConfig(locale);
        Log.i("splash", "result:" + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The reply must nest data.splash.url; any missing level throws JSONException and
                // the run ends with nothing changed.
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject splash = data.getJSONObject("splash");
                String serverUrl = splash.getString("url");
                Log.i("splash", "serverUrl:" + serverUrl);
                String localUrl = SharedPrefs.getInstance(context).getString("local_url");
                Log.i("splash", "localUrl:" + localUrl);
                // Work is skipped only when the URL matches, no forced update is pending and the
                // index exists; checking the index may itself unpack a leftover zip first.
                if (serverUrl.equals(localUrl) && !forceUpdate && getIndexFile().exists())
                    return;

                Log.i("splash", "downloadZipFile:" + serverUrl + " " + splashZipPath);
                // The old archive is removed before downloading, and the folder is created so the
                // download has somewhere to write.
                FileUtils.deleteRecursively(new File(splashZipPath), true);
                ensureSplashDir();
                boolean success = HttpUtils.downloadFile(serverUrl, splashZipPath);
                if (success) {
                    try {
                        Log.i("splash", "UnZipFolder:" + splashZipPath + " " + splashDir);
                        ensureSplashDir();
                        ZipUtils.unZipFolder(splashZipPath, splashDir);
                        // The URL is saved only once the index exists, so a failed unpack or an
                        // archive without splash/index.html leads to a fresh download on the next
                        // run.
                        if(getIndexFile().exists()) {
                            SharedPrefs.getInstance(context).putString("local_url", serverUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static File getIndexFile() {
        // The archive is expected to hold a top-level splash folder containing index.html.
        String indexPath = splashDir + "splash/index.html";
        Log.i("splash", "getDstFile:" + indexPath);
        File dstFile = new File(indexPath);
        File zipFile = new File(splashZipPath);
        if(!dstFile.exists() && zipFile.exists()) {
            Log.i("splash", "exists:" + dstFile.exists() + " " + zipFile.exists());
            try {
                Log.i("splash", "UnZipFolder:" + splashZipPath + " " + splashDir);
                ensureSplashDir();
                ZipUtils.unZipFolder(splashZipPath, splashDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A File for the same path is returned whether or not unpacking succeeded, so callers must
        // check exists().
        return new File(indexPath);
    }

    private static void ensureSplashDir() {
        File splashDir = new File(SplashManager.splashDir);
        splashDir.mkdirs();
    }
}
