// Stand-in for the Facebook Audience Network SDK: native template types (Type.a = template height in dp).
package com.facebook.ads;

public class NativeAdView {

    public static final class Type {

        public final int a;

        Type(int heightDp) {
            this.a = heightDp;
        }
    }
}
