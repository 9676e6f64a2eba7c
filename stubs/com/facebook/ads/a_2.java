// Stand-in for the Facebook Audience Network SDK: an ad as its renamed listeners receive it.
package com.facebook.ads;

public interface a_2 extends Ad {
}
