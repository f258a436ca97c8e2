/*
 * Generic envelope for server replies parsed by Gson: flag, errCode and error describe the outcome
 * and data carries the payload, whose concrete type comes from the TypeToken the caller passes.
 */
package com.cyvenor.insta360player.utils;

import java.io.Serializable;

public class Result<T> implements Serializable {
    /**
     * These initial values survive when the JSON lacks the keys, so a reply without flag reads as
     * false with errCode 0.
     */
    private boolean flag=false;
    private int errCode=0;
    private String error;
    private T data;

    public boolean isFlag() {
        return flag;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getError() {
        return error;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "Result{" +
                "flag=" + flag +
                ", errCode=" + errCode +
                ", error='" + error + '\'' +
                ", data=" + data +
                '}';
    }
}
