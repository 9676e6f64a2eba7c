// Stand-in for Umeng analytics: accepts the screens' resume/pause reports and sends them nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
