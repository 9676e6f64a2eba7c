// Stand-in for the Google Mobile Ads SDK: ad listener, renamed (a() closed, a(code) failed, b() loaded, c() left app, d() opened, e() clicked, f() impression).
package com.google.android.gms.ads;

public abstract class a_2 {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
