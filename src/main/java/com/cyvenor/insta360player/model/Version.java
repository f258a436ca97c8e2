/*
 * Carries update version details as plain strings: name, code, release note, English note,
 * download URL and forced flag. Each field is written and read through its own accessor, and
 * toString joins all six into one comma-separated line.
 */
package com.cyvenor.insta360player.model;

/**
 * 更新版本信息
 */
public class Version {

    private String versionName;
    /**
     * The version code is kept as text, so nothing here orders or compares versions numerically.
     */
    private String versionCode;
    private String versionNote;
    private String downloadUrl;
    /**
     * The forced flag is also a string and is never parsed here; callers decide what its value
     * means.
     */
    private String forced;
    private String versionEnNote;

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionNote(String versionNote) {
        this.versionNote = versionNote;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForced(String forced) {
        this.forced = forced;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionNote() {
        return versionNote;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getForced() {
        return forced;
    }

    @Override
    public String toString() {
        // Fields print in the order name, code, note, English note, URL, forced, and any unset
        // field prints as null.
        return "versionName:" + versionName +
                ", versionCode:" + versionCode +
                ", versionNode:" + versionNote +
                ", versionEnNote:" + versionEnNote +
                ", downloadUrl:" + downloadUrl +
                ", forced:" + forced;
    }

    public String getVersionEnNote() {
        return versionEnNote;
    }

    public void setVersionEnNote(String versionEnNote) {
        this.versionEnNote = versionEnNote;
    }
}
