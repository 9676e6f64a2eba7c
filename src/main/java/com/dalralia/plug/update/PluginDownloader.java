/*
 * Supplies one shared Downloader whose requests add an Accept-Encoding: identity header, which
 * asks servers for an uncompressed body, before the base request preparation runs. getInstance
 * builds the instance on its first call while holding a lock on the class, so every caller gets
 * the same HttpClient and Downloader.
 */
package com.dalralia.plug.update;

import downloader.Downloader;
import http.HttpClient;
import http.HttpClientFactory;
import request.DownloadRequest;

public class PluginDownloader {
    private static PluginDownloader instance;
    Downloader downloader;

    private PluginDownloader() {
        HttpClient client = HttpClientFactory.createClient();
        downloader = new Downloader(client) {

            @Override
            public final DownloadRequest createRequest(String key, String url) {
                return new DownloadRequest(key, url) {
                    @Override
                    public final void prepare() {
                        addHeader("Accept-Encoding", "identity");
                        super.prepare();
                    }
                };
            }
        };
    }

    public static PluginDownloader getInstance() {
        synchronized (PluginDownloader.class) {
            if (instance == null) {
                instance = new PluginDownloader();
            }
        }
        return instance;
    }
}
