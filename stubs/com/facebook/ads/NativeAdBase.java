// Stand-in for the Facebook Audience Network SDK: base of the native ads (b() = load, c() = destroy, d() = invalidated).
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {

    public final AdController a;

    NativeAdBase(String placementId) {
        a = new AdController(placementId, this);
    }

    public void setAdListener(NativeAdListener listener) {
        a.listener = listener;
    }

    public void b() {
        a.b();
    }

    public void c() {
        a.destroy();
    }

    public boolean d() {
        return a.d();
    }
}
