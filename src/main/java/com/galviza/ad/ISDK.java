/*
 * Ad SDK entry point: initialisation from a Context or an Application with an app id, a debug
 * toggle, teardown, and queries for app context, version name, channel, network type and channel
 * type.
 */
package com.galviza.ad;

import android.app.Application;
import android.content.Context;

public interface ISDK {

    int CHANNEL_TYPE_OTHER = 0;
    int CHANNEL_TYPE_GOOGLE = 1;

    void initSDK(Context context, String gAppId);

    void initSDK(Application app,String gAppId);

    void debugSDK(boolean debug);

    void destroy();

    Context getAppContext();

    String getVersionName();

    String getYoChannel();

    void setNetType(String type);

    String getNetType(Context mContext);

    int getYoAdsChannelType();
}
