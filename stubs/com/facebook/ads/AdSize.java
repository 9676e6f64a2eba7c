// Stand-in for the Facebook Audience Network SDK: banner size (e = 50 dp high, full width).
package com.facebook.ads;

public class AdSize {

    public static final AdSize e = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
