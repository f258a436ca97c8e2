/*
 * Serializable value object for one live stream's details, filled by Gson in
 * HttpUtils.getLiveInfoByPostNumber and getLiveInfoByPageUrl inside a Result envelope. Gson
 * matches JSON keys to field names by default, which is why the fields keep their snake_case
 * spelling; renaming one would leave it null after parsing.
 */
package com.cyvenor.insta360player.utils;

import java.io.Serializable;

public class LiveInfo implements Serializable {
    /**
     * Stream addresses in two protocols plus the page they belong to; any of them stays null when
     * the reply omits it.
     */
    private String rtmp_url;
    private String hls_url;
    private String page_url;
    private String title;
    private String author;
    /**
     * Times are kept as the strings the server sends; nothing here parses or compares them.
     */
    private String start_time;
    private String end_time;
    private String post_number;
    private String now_time;

    public String getRtmp_url() {
        return rtmp_url;
    }

    public String getHls_url() {
        return hls_url;
    }

    public String getPage_url() {
        return page_url;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getPost_number() {
        return post_number;
    }

    public void setPost_number(String post_number) {
        this.post_number = post_number;
    }

    public void setRtmp_url(String rtmp_url) {
        this.rtmp_url = rtmp_url;
    }

    public void setHls_url(String hls_url) {
        this.hls_url = hls_url;
    }

    public void setPage_url(String page_url) {
        this.page_url = page_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getNow_time() {
        return now_time;
    }

    public void setNow_time(String now_time) {
        this.now_time = now_time;
    }

    @Override
    public String toString() {
        // now_time is left out of this text.
        return "LiveInfo{" +
                "rtmp_url='" + rtmp_url + '\'' +
                ", hls_url='" + hls_url + '\'' +
                ", page_url='" + page_url + '\'' +
                ", title='" + title + '\'' +
                ", author='" + author + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", post_number='" + post_number + '\'' +
                '}';
    }
}
