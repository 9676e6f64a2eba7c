// Stand-in for ShareSDK: the Google+ platform (client app com.google.android.apps.plus).
package cn.sharesdk.google;

import cn.sharesdk.framework.Platform;

public class GooglePlus extends Platform {

    public static final String NAME = "GooglePlus";

    public GooglePlus() {
        super("com.google.android.apps.plus");
    }

    @Override
    protected Throwable clientNotExist() {
        return new GooglePlusClientNotExistException();
    }
}
