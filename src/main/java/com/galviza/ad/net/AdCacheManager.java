package com.galviza.ad.net;

import android.content.Context;

import com.galviza.ad.yoads.YoAds;
import com.galviza.ad.yoads.util.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Disk cache of the ad page resources, one file per URL in the app's cache folder "yoads".
 */
public class AdCacheManager {
    private static AdCacheManager instance;
    private final OkHttpClient client = new OkHttpClient();
    private File dir;

    private AdCacheManager() {
    }

    public static AdCacheManager getInstance() {
        synchronized (AdCacheManager.class) {
            if (instance == null) {
                instance = new AdCacheManager();
            }
            return instance;
        }
    }

    /**
     * Downloads the entity's URL into the cache and records the response's status code and message
     * on it; a failed request records -1 and the error.
     */
    public void saveEntity(RequestParams2 entity) {
        HttpUrl.Builder url = HttpUrl.parse(entity.getUrl()).newBuilder();
        if (entity.getParams() != null) {
            for (Map.Entry<String, String> param : entity.getParams().entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url.build());
        if (entity.getHeaders() != null) {
            for (Map.Entry<String, String> header : entity.getHeaders().entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        try (Response response = client.newCall(request.build()).execute()) {
            entity.setStatusCode(response.code());
            entity.setMessage(response.message());
            File file = file(entity.getUrl());
            if (response.isSuccessful() && response.body() != null && file != null) {
                File part = new File(file.getPath() + ".part");
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                part.renameTo(file);
            }
        } catch (IOException e) {
            entity.setStatusCode(-1);
            entity.setMessage(e.getMessage());
        }
    }

    /**
     * Opens the cached copy of url, downloading it first when there is none; null when it cannot be
     * had.
     */
    public InputStream load(String url) {
        File file = file(url);
        if (file == null) {
            return null;
        }
        if (!file.isFile()) {
            RequestParams2 entity = new RequestParams2();
            entity.setUrl(url);
            saveEntity(entity);
        }
        try {
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Deletes the cached files; with deleteDir the folder too.
     */
    public void clearCache(boolean deleteDir) {
        File dir = dir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        if (deleteDir && dir != null) {
            dir.delete();
        }
    }

    private File file(String url) {
        File dir = dir();
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        return new File(dir, HashUtils.Companion.md5(url));
    }

    /**
     * The folder of the SDK's current context; after release the last one, so that release can
     * still clear it.
     */
    private File dir() {
        Context context = YoAds.getInstance().getAppContext();
        if (context != null) {
            dir = new File(context.getCacheDir(), "yoads");
        }
        return dir;
    }
}
