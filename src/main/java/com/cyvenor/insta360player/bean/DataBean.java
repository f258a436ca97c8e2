/*
 * Holds one download info map of string keys and string values; the setter stores the caller's map
 * itself and the getter returns that same map.
 */
package com.cyvenor.insta360player.bean;

import java.util.HashMap;

public class DataBean {
    private HashMap<String, String> downloadInfo;


    public void setDownloadInfo(HashMap<String, String> downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public HashMap<String, String> getDownloadInfo() {
        return downloadInfo;
    }
}
