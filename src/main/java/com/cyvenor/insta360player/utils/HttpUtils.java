/*
 * Blocking HTTP helpers built on one shared OkHttp client: a file download, GETs that return the
 * raw body, form POSTs whose JSON replies are read with org.json or Gson, and two regex scrapers
 * that pull a page title or an mp4 address out of fetched HTML. The network methods call execute()
 * on the calling thread, so they must run off the Android main thread. Failures are reported by
 * returning null or false after printing the stack trace.
 */
package com.cyvenor.insta360player.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvenor.insta360player.ui.RegexUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具类
 */

public final class HttpUtils {
    /**
     * One client is shared by every request here, so OkHttp pools connections across all calls.
     */
    public static OkHttpClient client = new OkHttpClient();

    /**
     * 文件下载
     *
     * @param url: 下载地址
     * @param path：保存地址
     * @return 是否下载成功
     */
    public static boolean downloadFile(String url, String path) {
        Request request = new Request.Builder().url(url).build();
        boolean success = false;
        try {
            Response response = client.newCall(request).execute();
            // Only a 2xx response is written to disk; any other status closes the response and
            // returns false without creating the file.
            if(response.isSuccessful()){
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos  = null;
                try{
                    is = response.body().byteStream();
                    File file = new File(path);
                    fos = new FileOutputStream(file);
                    // Streams the body in 2048-byte chunks; success is set only after the whole
                    // body is flushed, so a failure mid-transfer returns false and may leave a
                    // partial file at path.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    success = true;
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Each stream is closed in its own try so a failure closing one still lets the
                    // other close.
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 带请求头的get请求
     *
     * @param url   请求地址
     * @param key   请求头名称
     * @param value 请求头的值
     * @return 响应内容，失败时为null
     */
    public static String getWithHeader(String url, String key, String value) {
        Request request = new Request.Builder().url(url).addHeader(key, value).build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and closes it; a non-2xx reply falls
                // through to close and return null.
                return response.body().string();
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String extractTitle(String content) {
        String title = null;
        if (!TextUtils.isEmpty(content)) {
            String pattern = "<title>(.*?)</title>";
            Pattern r = Pattern.compile(pattern);
            Matcher matcher = r.matcher(content);
            // The loop keeps the last match, so with several title tags the final one wins, e.g.
            // "<title>A</title><title>B</title>" gives "B"; without DOTALL a title split across
            // lines is not matched.
            while (matcher.find()) {
                title = matcher.group();
            }
            if (title != null) {
                // group() returns the match with its tags, which are stripped here.
                title = title.replace("<title>", "").replace("</title>", "");
            }
        }
        return title;
    }

    /**
     * 获取直播流的rtmp地址
     *
     * @param streamName 流名称
     * @param domain     域名
     * @return rtmp地址，失败时为null
     */
    public static String getRtmpUrl(String streamName, String domain) {
        // Posts stream_name and domain as a form; the reply must be a JSON object with an "rtmp"
        // string field.
        FormBody body = new FormBody.Builder().add("stream_name", streamName).add("domain", domain).build();
        Request request = new Request.Builder().url("http://ml.vendor.example/nanolive/liveinfo").post(body).build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                Log.i("xym", "result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "rtmp" key throws JSONException, which is caught so the method
                    // falls through to close the response and return null.
                    String url = jsonObject.getString("rtmp");
                    Log.i("xym", "url:" + url);
                    return url;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Result<LiveInfo> getLiveInfoByPostNumber(String postNumber) {
        FormBody body = new FormBody.Builder().add("post_number", postNumber).build();
        Request request = new Request.Builder().url("http://api.hz.vendor.example/Live/Index/getLiveInfoByPostNumber").post(body).build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the generic argument, so Gson builds LiveInfo
                // objects for data instead of plain maps; malformed JSON raises Gson's unchecked
                // exception, which the IOException catch does not handle.
                Type type = new TypeToken<Result<LiveInfo>>() {
                }.getType();
                return gson.fromJson(result, type);
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSplashConfig(Locale locale) {
        String url = "https://api.vendor.example/dev/v1/splash/player";
        // The locale's language code, such as "zh" or "en", goes in the X-Language header; the raw
        // body is returned for SplashManager to parse.
        Request request = new Request.Builder().url(url).addHeader("X-Language", locale.getLanguage()).get().build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same request and parsing as getLiveInfoByPostNumber, keyed by page_url instead of
     * post_number.
     */
    public static Result<LiveInfo> getLiveInfoByPageUrl(String pageUrl) {
        FormBody body = new FormBody.Builder().add("page_url", pageUrl).build();
        Request request = new Request.Builder().url("http://api.hz.vendor.example/Live/Index/getLiveInfoByPageUrl").post(body).build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                Gson gson = new Gson();
                Type type = new TypeToken<Result<LiveInfo>>() {
                }.getType();
                return gson.fromJson(result, type);
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getVideoSourceUrl(String originUrl, String originResponse) {
        if (TextUtils.isEmpty(originUrl) || TextUtils.isEmpty(originResponse)) {
            return null;
        }
        String urlPrefix = "var v960p = \"";
        // A lower-cased URL ending in m=true, as checked by RegexUtils.matchesPattern, selects the
        // v720p variable; every other URL uses v960p.
        if (RegexUtils.matchesPattern("^(https?)://.+(m=true)$", originUrl.toLowerCase())) {
            urlPrefix = "var v720p = \"";
        }

        // The prefix holds no regex metacharacters, so it matches literally, and the last match
        // wins; a page holding var v960p = "cdn/a.mp4" yields cdn/a.mp4 once the prefix is removed
        // below.
        String pattern = urlPrefix + "(.*?)\\.mp4";
        Pattern r = Pattern.compile(pattern);
        Matcher matcher = r.matcher(originResponse);
        String videoUrl = null;
        while (matcher.find()) {
            videoUrl = matcher.group();
        }
        if (videoUrl != null) {
            videoUrl = videoUrl.replace(urlPrefix, "");
            Log.i("getVideoSourceByContent", videoUrl);
        }
        return videoUrl;
    }
}
