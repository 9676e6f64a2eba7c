/*
 * Counts activities that are started but not yet stopped and records when that count last fell to
 * zero, so that coming back to the foreground after five minutes or more opens the hot launch ad
 * screen. One callback object is built on the first registration and kept in a static field;
 * registering attaches it to the application, and unregistering detaches it and clears the field.
 * The counter and the timestamp are static and shared across all activities.
 */
package com.telnovel.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.telnovel.palmplay.StartActivity;
import com.telnovel.palmplay.ads_v6_8.HotLaunchAdActivity;
import com.telnovel.palmplay.clean.FloatingBallActivity;
import com.telnovel.palmplay.configs.v6_3.FromPageType;

public class ActivityLifecycleUtil {
    public static int visibleActivityCount = 0;
    private static long invisibleTimeLine;
    /**
     * Stays null until the first registration and is reset to null on unregistration.
     */
    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks ;
    public static void registerActivityLifecycleCallbacks(Application application) {
        if (activityLifecycleCallbacks == null) {
            activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public final void onActivityStarted(Activity activity) {
                    // Show the hot launch ad when the app comes back to the foreground after at least 5 minutes in the background
                    if (!(activity instanceof StartActivity) && !(activity instanceof FloatingBallActivity) && visibleActivityCount <= 0 && (activity.getIntent().getBooleanExtra(FromPageType.Notify.getTypeName(), false) == false || activity.getIntent().getBooleanExtra("needHotLauncherAd",false) == true)) {
                        // 300000 ms is five minutes: stopped at 1000000 and restarted at 1200000
                        // gives 200000, so no ad. Before any stop the timestamp is 0, so this
                        // check passes.
                        if (System.currentTimeMillis() - invisibleTimeLine >= 300000) {
                            activity.startActivity(new Intent(activity, HotLaunchAdActivity.class));
                        }
                    }
                    // Incremented after the check, so the check sees the count from before this
                    // activity started.
                    visibleActivityCount++;
                }

                @Override
                public final void onActivityResumed(Activity activity) {

                }

                @Override
                public final void onActivityPaused(Activity activity) {

                }

                @Override
                public final void onActivityStopped(Activity activity) {

                    // The pre-decrement means the time is recorded only when the last visible
                    // activity stops.
                    if (--visibleActivityCount <= 0) {
                        invisibleTimeLine = System.currentTimeMillis();
                    }
                }


                @Override
                public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public final void onActivityDestroyed(Activity activity) {

                }
            };
        }
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public static void unregisterActivityLifecycleCallbacks(Application application) {
        if(activityLifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            // Clearing the field makes the next registration build a new callback.
            activityLifecycleCallbacks = null;
        }
    }
}
