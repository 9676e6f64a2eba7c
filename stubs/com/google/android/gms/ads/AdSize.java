// Stand-in for the Google Mobile Ads SDK: banner size (BANNER and g = 320 x 50 dp).
package com.google.android.gms.ads;

public class AdSize extends d_2 {

    public static final AdSize BANNER = new AdSize(320, 50);

    public static final AdSize g = BANNER;

    AdSize(int widthDp, int heightDp) {
        super(widthDp, heightDp);
    }
}
