package net;

/**
 * fetch server response via HTTP
 */
public abstract class HttpFetcher {
    public abstract void fetch(String url, ResponseCallback callback);
}
