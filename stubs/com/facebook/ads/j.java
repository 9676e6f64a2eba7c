// Stand-in for the Facebook Audience Network SDK: native ad listener, same callbacks as the banner listener.
package com.facebook.ads;

public interface j extends c_2 {
}
