/*
 * Tracks the state of each request ID in a map held by a singleton. The static helpers are the
 * main entry points. requesting() creates or advances the tracer for an ID and marks it as
 * requesting, setHttpRequestState() updates an existing tracer, and isRequesting() reads it back,
 * so setHttpRequestState has no effect for an ID until requesting has run for it. Empty or null
 * IDs are rejected by every method that takes an ID. Only instance creation is synchronized; the
 * tracers map itself is a plain HashMap accessed without locking.
 */
package com.telnovel.palmplay.manager;

import android.text.TextUtils;

import com.telnovel.palmplay.configs.HttpRequestState;
import com.telnovel.palmplay.configs.HttpRequestTracer;

import java.util.HashMap;

public class HttpRequestTracerManager {
    private static HttpRequestTracerManager instance;
    private HashMap<String, HttpRequestTracer> tracers = new HashMap<>();
    /**
     * A zero-length array used only as the monitor for creating the instance.
     */
    private static byte[] lock = new byte[0];

    private HttpRequestTracerManager() {

    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both passed the outer check from each creating one.
     */
    public static HttpRequestTracerManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HttpRequestTracerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for an empty ID, an unknown ID, or a tracer that is not in the requesting
     * state.
     */
    public static boolean isRequesting(String requestId) {
        if (!TextUtils.isEmpty(requestId)) {
            HttpRequestTracer tracer = getInstance().get(requestId);
            if (tracer != null && tracer.isRequesting()) {
                return true;
            }
        }
        return false;

    }

    /**
     * 请求时，设置请求ID状态为请求状态
     */
    public static boolean requesting(String requestId) {
        // The first call for an ID stores a new tracer; later calls reuse it and call nextRequest
        // before marking it requesting again.
        if (!TextUtils.isEmpty(requestId)) {
            HttpRequestTracer tracer = getInstance().get(requestId);
            if (tracer == null) {
                tracer = new HttpRequestTracer(requestId);
                getInstance().put(requestId, tracer);
            } else {
                tracer.nextRequest();
            }
            tracer.setHttpRequestState(HttpRequestState.requesting);
        } else {
            /**
             * requestId为空,没有分配到taskid。
             */
            return false;
        }
        return true;
    }

    /**
     * Never creates a tracer; it returns false for an empty ID or an ID that requesting has not
     * registered.
     */
    public static boolean setHttpRequestState(String requestId, HttpRequestState httpRequestState) {
        if (!TextUtils.isEmpty(requestId)) {
            HttpRequestTracer tracer = getInstance().get(requestId);
            if (tracer != null) {
                tracer.setHttpRequestState(httpRequestState);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public HttpRequestTracer get(String taskID) {
        return !TextUtils.isEmpty(taskID) ? tracers.get(taskID) : null;
    }

    public boolean put(String taskID, HttpRequestTracer tracer) {
        if (!TextUtils.isEmpty(taskID)) {
            tracers.put(taskID, tracer);
            return true;
        }

        return false;
    }

    /**
     * Empty IDs are ignored; removing an unknown ID does nothing.
     */
    public void remove(String taskID) {
        if (!TextUtils.isEmpty(taskID)) {
            tracers.remove(taskID);
        }
    }

    public void removeAll() {
        tracers.clear();
    }

}
