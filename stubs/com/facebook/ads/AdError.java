// Stand-in for the Facebook Audience Network SDK: why a load failed (l = code, m = message).
package com.facebook.ads;

public class AdError {

    public final int l;
    public final String m;

    AdError(int code, String message) {
        this.l = code;
        this.m = message;
    }

    @Override
    public String toString() {
        return "AdError " + l + ": " + m;
    }
}
