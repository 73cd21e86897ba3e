/*
 * Holder for a detection reply with a result code, a token and a guid as strings; the constructor
 * alone sets them, without checks, and getters read them.
 */
package com.dormenix.livebodylibrary.bean;

/**
 * 检测服务的应答
 */
public class DetectResult {
    private String resultCode;
    private String token;
    private String guid;

    public DetectResult(String resultCode, String token, String guid) {
        this.resultCode = resultCode;
        this.token = token;
        this.guid = guid;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getToken() {
        return token;
    }

    public String getGuid() {
        return guid;
    }
}
