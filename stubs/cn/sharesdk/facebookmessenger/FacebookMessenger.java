// Stand-in for ShareSDK: the Facebook Messenger platform (client app com.facebook.orca).
package cn.sharesdk.facebookmessenger;

import cn.sharesdk.framework.Platform;

public class FacebookMessenger extends Platform {

    public static final String NAME = "FacebookMessenger";

    public FacebookMessenger() {
        super("com.facebook.orca");
    }
}
