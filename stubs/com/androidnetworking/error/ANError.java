package com.androidnetworking.error;

/**
 * Stand-in for the networking library's error type (the library is not on Maven Central under the
 * names the app calls). It carries the reason a request or download failed: an HTTP status, a
 * parse failure, a cancel or an I/O error.
 */
public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
