// Stand-in for ShareSDK: the Facebook platform (client app com.facebook.katana).
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {

    public static final String NAME = "Facebook";

    public Facebook() {
        super("com.facebook.katana");
    }
}
