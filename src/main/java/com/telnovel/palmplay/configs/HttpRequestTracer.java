/*
 * Tracks one URL's attempt count and current request state. The state starts at requestNone and
 * changes only through setHttpRequestState or nextRequest.
 */
package com.telnovel.palmplay.configs;

/**
 * 作为一个请求跟踪器，跟踪请求次数和状态。
 */
public class HttpRequestTracer {
    private String url;
    private int requestCount;
    private HttpRequestState requestState;

    public HttpRequestTracer(String url) {
        requestState = HttpRequestState.requestNone;
        this.url = url;
    }

    public void addRequestCount(){
        requestCount++;
    }

    public int getRequestCount(){
        return requestCount;
    }

    public boolean isRequestFailure(){
        return requestState == HttpRequestState.requestFailure;
    }

    public boolean isRequesting(){
        return requestState == HttpRequestState.requesting;
    }

    public boolean isRequstSuccess(){
        return requestState == HttpRequestState.requestSuccess;
    }

    public void nextRequest(){
        // Counts the attempt and resets the state to requestNone, so calling addRequestCount as
        // well counts the same attempt twice.
        requestCount ++;
        requestState = HttpRequestState.requestNone;
    }

    public void setHttpRequestState(HttpRequestState requestState){
        this.requestState = requestState;
    }
}
