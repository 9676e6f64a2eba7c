// Stand-in for the Facebook Audience Network SDK: interstitial listener; adds a(ad) = displayed, b(ad) = dismissed.
package com.facebook.ads;

public interface g_2 extends c_2 {

    void a(a_2 ad);

    void b(a_2 ad);
}
