// Stand-in for the Facebook Audience Network SDK: the load error as its renamed listeners receive it.
package com.facebook.ads;

public class b_2 extends AdError {

    b_2(int code, String message) {
        super(code, message);
    }
}
