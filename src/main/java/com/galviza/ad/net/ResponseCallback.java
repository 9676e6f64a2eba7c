/*
 * Single-method callback that is handed an OkHttp Response to handle.
 */
package com.galviza.ad.net;

import okhttp3.Response;

public interface ResponseCallback {
    void onResponse(Response response);
}
