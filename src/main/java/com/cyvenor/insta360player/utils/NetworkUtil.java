/*
 * Fetches a web page with Apache DefaultHttpClient and pulls a direct MP4 address out of a
 * JavaScript variable in its HTML. getWebpageVideoSource makes the request and shuts the client
 * down on each return path; getUrlByContent picks the variable from the page address and cleans up
 * its value. Request errors, a non-200 status and extraction failures all yield null.
 */
package com.cyvenor.insta360player.utils;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetworkUtil {
    /**
     * Blocks on network I/O, so it must run off the Android main thread.
     */
    public static String getWebpageVideoSource(String webpageUrl) {
        String strUrl = null;

        HttpGet httpGet = new HttpGet(webpageUrl);
        HttpResponse httpResponse;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            httpResponse = httpClient.execute(httpGet);
        } catch (Exception e) {
            e.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            return strUrl;
        }
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            try {
                String result = EntityUtils.toString(httpResponse.getEntity());
                strUrl = getUrlByContent(webpageUrl, result);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        httpClient.getConnectionManager().shutdown();
        return strUrl;
    }


    private static String getUrlByContent(String realUrl, String strResult) {


        String strUrl = null;
        // A page address ending in "m=true" (any case) reads var v720p, and any other reads var
        // v960p; the two branches are otherwise identical.
        if (realUrl.toLowerCase().endsWith("m=true")) {
            String strTg = "var v720p = ";
            int f = strResult.indexOf(strTg);
            // The value starts one character past the marker, skipping its opening quote, and ends
            // at the next quote. If the marker is missing, indexOf gives -1 and the offsets land
            // elsewhere; an index exception from substring is caught by getWebpageVideoSource.
            int s = strResult.indexOf("\"", f + strTg.length() + 1);

            String tag = strResult.substring(f + strTg.length() + 1, s);
            Log.i("xym", "tag:" + tag);
            tag = tag.trim();
            tag = tag.replace("\"", "");

            // For "A.mp4|B" the first part ends in mp4, so "A.mp4" is kept; for "A|B.mp4" the text
            // after the first bar, "B.mp4", is kept.
            if (tag.contains("|")) {
                int index = tag.indexOf("|");
                if ((tag.substring(0, index)).toLowerCase().endsWith("mp4")) {
                    tag = tag.substring(0, index);
                    Log.i("xym", "tag1:" + tag);
                } else {
                    tag = tag.substring((index + 1), tag.length());
                    Log.i("xym", "tag2:" + tag);
                }
            }

            if (tag.toLowerCase().trim().startsWith("http://") && tag.toLowerCase().trim().endsWith("mp4")) {
                strUrl = tag.trim();
            }


        } else {
            String strTg = "var v960p = ";
            int f = strResult.indexOf(strTg);
            int s = strResult.indexOf("\"", f + strTg.length() + 1);

            String tag = strResult.substring(f + strTg.length() + 1, s);
            Log.i("xym", "tag:" + tag);
            tag = tag.trim();
            tag = tag.replace("\"", "");

            if (tag.contains("|")) {
                int index = tag.indexOf("|");
                if ((tag.substring(0, index)).toLowerCase().endsWith("mp4")) {
                    tag = tag.substring(0, index);
                    Log.i("xym", "tag1:" + tag);
                } else {
                    tag = tag.substring((index + 1), tag.length());
                    Log.i("xym", "tag2:" + tag);
                }
            }

            if (tag.toLowerCase().trim().startsWith("http://") && tag.toLowerCase().trim().endsWith("mp4")) {
                strUrl = tag.trim();
            }
        }
        return strUrl;
    }
}
