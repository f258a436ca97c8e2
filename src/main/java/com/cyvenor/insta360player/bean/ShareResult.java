package com.cyvenor.insta360player.bean;

/**
 * Reply of the share download service: {"code": 0, "data": {...}}; code 0 means success.
 */
public class ShareResult<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
