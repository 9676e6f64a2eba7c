package com.telnovel.palmplay.network.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value parameters of one request, kept in the order they were first put. A later put of the
 * same key replaces its value; a null key or value is ignored.
 */
public class RequestParams {

    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * "key1=value1&key2=value2", values as they were put (callers that need it encode them first).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
