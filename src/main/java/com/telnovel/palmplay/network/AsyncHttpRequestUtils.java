package com.telnovel.palmplay.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telnovel.palmplay.network.util.RequestParams;
import com.androidnetworking.interfaces.DownloadCompletePreHandler;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * All HTTP of the app, over OkHttp. Requests run on OkHttp's threads; answers reach their listener
 * on the main thread. Downloads report progress and run the pre-handler on the download thread,
 * then the result on the main thread. A cancelled request ends in the listener's error callback.
 */
public class AsyncHttpRequestUtils {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Whether parameter values are URL-encoded; when off they are sent as they were put.
     */
    private static volatile boolean netParamsEncode = true;

    public static void setNetParamsEncode(boolean encode) {
        netParamsEncode = encode;
    }

    /**
     * GET with the parameters in the query.
     */
    public static void get(String url, RequestParams params, BaseParsedEventBusHttpListener<?> listener) {
        HttpUrl httpUrl = buildUrl(url, params, listener);
        if (httpUrl != null) {
            enqueue(new Request.Builder().url(httpUrl).build(), listener);
        }
    }

    /**
     * POST with the parameters in the query and an empty body.
     */
    public static void post(String url, RequestParams params, BaseParsedEventBusHttpListener<?> listener, Object tag) {
        HttpUrl httpUrl = buildUrl(url, params, listener);
        if (httpUrl != null) {
            enqueue(new Request.Builder().url(httpUrl).tag(tag)
                    .post(RequestBody.create(null, new byte[0])).build(), listener);
        }
    }

    /**
     * POST with the parameters as a form body.
     */
    public static void postBody(String url, RequestParams params, BaseParsedEventBusHttpListener<?> listener, Object tag) {
        HttpUrl httpUrl = buildUrl(url, null, listener);
        if (httpUrl != null) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                if (netParamsEncode) {
                    body.add(entry.getKey(), entry.getValue());
                } else {
                    body.addEncoded(entry.getKey(), entry.getValue());
                }
            }
            enqueue(new Request.Builder().url(httpUrl).tag(tag).post(body.build()).build(), listener);
        }
    }

    public static void download(String url, File file, DownloadListener listener,
                                DownloadProgressListener progressListener, Object tag) {
        download(url, file, listener, progressListener, null, tag);
    }

    /**
     * Writes the body of url to file (replacing it) and reports progress, then hands the file to
     * preHandler and the result to listener.
     */
    public static void download(String url, final File file, final DownloadListener listener,
                                final DownloadProgressListener progressListener, final DownloadCompletePreHandler<Void> preHandler, Object tag) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            deliverDownload(listener, new ANError("bad url: " + url));
            return;
        }
        client.newCall(new Request.Builder().url(httpUrl).tag(tag).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverDownload(listener, new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ANError error = null;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        error = new ANError("HTTP " + response.code() + " " + call.request().url());
                    } else {
                        writeFile(body, file, progressListener);
                        if (preHandler != null) {
                            preHandler.onCompletePreHandle(null);
                        }
                    }
                } catch (IOException e) {
                    error = new ANError(e);
                }
                deliverDownload(listener, error);
            }
        });
    }

    /**
     * Cancels the requests made with tag; a Context stands for the whole app and cancels them all.
     */
    public static void cancel(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag instanceof Context || (tag != null && tag.equals(call.request().tag()))) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag instanceof Context || (tag != null && tag.equals(call.request().tag()))) {
                call.cancel();
            }
        }
    }

    private static HttpUrl buildUrl(String url, RequestParams params, BaseParsedEventBusHttpListener<?> listener) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            deliver(listener, null, new ANError("bad url: " + url));
            return null;
        }
        if (params == null) {
            return httpUrl;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            if (netParamsEncode) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            } else {
                builder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    private static void enqueue(Request request, final BaseParsedEventBusHttpListener<?> listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object parsed = null;
                ANError error = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        parsed = listener.parse(body.string());
                    } else {
                        error = new ANError("HTTP " + response.code() + " " + call.request().url());
                    }
                } catch (Exception e) {
                    error = new ANError(e);
                }
                deliver(listener, parsed, error);
            }
        });
    }

    private static void writeFile(ResponseBody body, File file, DownloadProgressListener progressListener) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        long total = body.contentLength();
        long written = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (progressListener != null) {
                    progressListener.onProgress(written, total);
                }
            }
        }
    }

    private static void deliver(final BaseParsedEventBusHttpListener<?> listener, final Object parsed, final ANError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess(parsed);
                } else {
                    listener.onFailure(error);
                }
            }
        });
    }

    private static void deliverDownload(final DownloadListener listener, final ANError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
