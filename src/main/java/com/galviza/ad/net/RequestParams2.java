/*
 * Carries one request's URL, status code, message, callback and two string maps for parameters and
 * headers; the fields are only ever read or written through the accessors below.
 */
package com.galviza.ad.net;

import java.util.Map;

public class RequestParams2 {

    private String message;
    private Map<String,String> params;
    /**
     * Stays 0 until setStatusCode is called.
     */
    private int statusCode;
    private Map<String,String> headers;
    /**
     * Receives the OkHttp Response for this request through ResponseCallback.onResponse.
     */
    private ResponseCallback callback;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

}
