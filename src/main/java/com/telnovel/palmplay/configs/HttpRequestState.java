/*
 * Lifecycle states of one HTTP request: not started, in flight, failed and succeeded.
 */
package com.telnovel.palmplay.configs;

public enum HttpRequestState {
    requestNone,requesting,requestFailure,requestSuccess;
}
