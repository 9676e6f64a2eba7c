/*
 * Checks device connectivity and opens system screens: whether a mobile or Wi-Fi network is
 * present, switching Wi-Fi or mobile data, this app's settings page, and the alarm clock. Every
 * method is static and independent; each takes a Context and works through system services,
 * reflection or by starting an activity. The Android API level picks the path in most methods.
 * From API 21 the network checks scan all networks by type, and mobile data is handed to the
 * settings screen; below it the older per-type lookup and hidden reflective calls are used.
 */
package com.telnovel.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.InstalledAppInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class LaunchSystemAppUtils {

    /**
     * Returns true when a mobile network is found, using one of two strategies chosen by API
     * level.
     */
    public static boolean  checkMobileNetworkConnected(Context context){

        ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileConnection = false;
        // From API 21 it returns true as soon as any network known to ConnectivityManager reports
        // TYPE_MOBILE; isConnected is not consulted on this path.
        if(Build.VERSION.SDK_INT>=21){

            Network[] allNetwork=cm.getAllNetworks();
            // A null or empty network array gives false without looking further.
            if(allNetwork==null || allNetwork.length==0)
                return false;
            for (Network network:allNetwork) {
                NetworkInfo networkInfo=cm.getNetworkInfo(network);
                if(networkInfo!=null&&networkInfo.getType()==ConnectivityManager.TYPE_MOBILE)
                    return true;
            }

            return false;
        }

        // Below API 21 the legacy per-type lookup is used, and a null NetworkInfo gives false.
        NetworkInfo networkInfo=cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        mobileConnection= networkInfo == null?false:networkInfo.isConnected();
        return mobileConnection;
    }

    /**
     * Same two-path logic as checkMobileNetworkConnected, but for TYPE_WIFI.
     */
    public static boolean  checkWifiConnected(Context context){

        ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifiConnection = false;
        // From API 21 any network of type Wi-Fi counts, without checking isConnected.
        if(Build.VERSION.SDK_INT >= 21){
            Network[] networks=cm.getAllNetworks();
            if(networks==null || networks.length==0)
                return false;

            for (Network network:networks
                    ) {
                NetworkInfo networkInfo=cm.getNetworkInfo(network);
                if(networkInfo!=null&& networkInfo.getType()==ConnectivityManager.TYPE_WIFI)
                    return true;
            }

            return false;
        }
        NetworkInfo networkInfo=cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Below API 21 the result comes from isConnected, and a null info gives false.
        wifiConnection= networkInfo == null?false:networkInfo.isConnected();
        return wifiConnection;
    }

    /**
     * Below API 21 mobile data is switched directly to toOpen. From API 21 it only opens a
     * settings screen for the user, and toOpen is not used.
     */
    public static void toggleMobileNetwork(Context context, boolean toOpen){

        if (Build.VERSION.SDK_INT < 21)
        {
            try {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // Reads the private mService field from the ConnectivityManager, then finds
                // setMobileDataEnabled(boolean) on that object's runtime class and invokes it. Any
                // reflection or invocation failure is printed and swallowed, so the caller gets no
                // signal.
                Field iConnectivityManagerField = Class.forName(
                        cm.getClass().getName()).getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                Object iConnectivityManager = iConnectivityManagerField
                        .get(cm);
                Class<?> iConnectivityManagerClass = Class
                        .forName(iConnectivityManager.getClass().getName());
                Method setMobileDataEnabledMethod = iConnectivityManagerClass
                        .getDeclaredMethod("setMobileDataEnabled",
                                Boolean.TYPE);
                setMobileDataEnabledMethod.setAccessible(true);
                setMobileDataEnabledMethod.invoke(iConnectivityManager, toOpen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // The explicit component set below decides which screen opens, whatever the action
            // says. If that activity does not exist, ActivityNotFoundException is caught and
            // printed.
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens this app's details page in system settings, addressed by a "package:" URI built from
     * the activity's package name. A null activity does nothing.
     */
    public static void startAppSettingDetailActivity(Activity activity){
        if(null!=activity) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of the back stack and
            // the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The result returns to this activity's onActivityResult with request code 33, which
            // callers must match.
            activity.startActivityForResult(intent,33);
        }
    }


    public static void toggleWiFi(Context context, boolean status) {
        // WifiManager is taken from the application context, not the given context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The boolean result of setWifiEnabled is discarded.
        wifiManager.setWifiEnabled(status);
    }

    @Deprecated
    public static void setMobileDataState(Context context,boolean enabled) {
        TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Looks up setDataEnabled(boolean) declared on the runtime class of the
            // TelephonyManager and invokes it. A missing method throws NoSuchMethodException,
            // which is caught with every other failure and only printed.
            Method setDataEnabled = telephonyService.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
            if (null != setDataEnabled) {
                setDataEnabled.invoke(telephonyService, enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 19 and below it searches installed system apps for a clock activity and launches it
     * explicitly. On later versions it uses the standard show-alarms action.
     */
    public static void launchSystemAlarm(Context context){

        if(Build.VERSION.SDK_INT<=19) {
            List<InstalledAppInfo> appInfos = InstalledAppManager.getInstance().getPackages();
            String className = "";
            String packageName = "";

            for (InstalledAppInfo appInfo : appInfos
                    ) {
                if (!appInfo.isSystemApp)
                    continue;
                packageName = appInfo.packageName;
                // The match is case-sensitive: the package name must contain "clock" and must not
                // contain "widget".
                if (packageName.contains("clock") && !packageName.contains("widget")) {
                    PackageInfo packageInfo = InstalledAppManager.getInstance().getPackageInfo(context, packageName);
                    if (packageInfo == null)
                        continue;
                    // Only the first activity in the package info is examined; its class name must
                    // contain "Alarm" or "DeskClock".
                    ActivityInfo activityInfo = packageInfo.activities[0];
                    if(activityInfo.name.contains("Alarm")||activityInfo.name.contains("DeskClock")){
                        className=activityInfo.name;
                        // Breaking here keeps packageName and className from the same app.
                        break;
                    }

                }

            }

            // When nothing matches, packageName still holds the last system package checked but
            // className stays empty, so no activity is started.
            if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(packageName)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, className));
                context.startActivity(intent);
            }

            return;
        }

        // From API 20 the show-alarms action lets the system choose the clock app.
        context.startActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS));

    }
}
