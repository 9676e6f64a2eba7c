// Stand-in for the Facebook Audience Network SDK: banner ad listener (a = failed, c = loaded, d = clicked, e = impression).
package com.facebook.ads;

public interface c_2 {

    void a(b_2 error);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
