package net;

/**
 * Receives the body text of a successful fetch.
 */
public interface ResponseCallback {
    void onResponse(String result);
}
