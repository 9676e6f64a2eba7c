/*
 * Wraps system settings and services. checkUnknownSource reads the unknown-sources setting through
 * isAllowedUnknownSource and, when installs are blocked, opens UnknownSourceDialogActivity
 * carrying the download info. Other helpers compare total memory against 1 GiB, look up a running
 * service by class name and write the Wi-Fi sleep policy. They also open settings screens, falling
 * back to broader screens when an intent has no handler.
 */
package com.telnovel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.alonefuction.UnknownSourceDialogActivity;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;

import java.util.List;

public class SysUtils {

    private static final String PERMISSION_ACTION = "com.android.setting.ACTION_GET_PERMISSION_DETAILS";

    public static boolean checkUnknownSource(Activity activity, FileDownloadInfo photoInfo) {
        // A null or finishing activity skips the check and reports allowed, and no dialog is
        // shown.
        boolean isUnknownSourceAllowed = true;

        if (activity != null && !activity.isFinishing()) {
            isUnknownSourceAllowed = isAllowedUnknownSource(activity);

            if (!isUnknownSourceAllowed) {
                // 未允许未知来源时弹出提示
                Intent intent = new Intent(activity, UnknownSourceDialogActivity.class);
                PageConstants.putPageParamInfo(intent, photoInfo.pageParamInfo);
                // The download record is serialized with Gson under the "url" extra, and page
                // parameters are attached, so the dialog activity receives the whole record.
                intent.putExtra("url", new Gson().toJson(photoInfo, FileDownloadInfo.class));
                activity.startActivity(intent);
            }
        }

        return isUnknownSourceAllowed;
    }

    /**
     * 判断用户是否允许安装未知来源
     *
     * @param context
     * @return
     */
    public static boolean isAllowedUnknownSource(Context context) {
        try {
            // A missing setting defaults to 0, meaning not allowed, while any exception reading it
            // counts as allowed.
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
        } catch (Exception e) {
            return true;
        }
    }


    /**
     * 是否内存低于 1G 的手机
     *
     * @return
     */
    public static boolean isLowMemoryPhone(Context context) {
        boolean lowMemoryPhone = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            long availableMem = mi.availMem;
            // Below API level 16 totalMem is unavailable, so availMem stands in as the total.
            long totalMem = Build.VERSION.SDK_INT >= 16 ? mi.totalMem : mi.availMem;
            long threshold = mi.threshold;

            // The device is judged only when all three figures are positive, against 1 GiB
            // (1,073,741,824 bytes); otherwise it counts as not low-memory. Example: a totalMem of
            // 2,147,483,648 gives false.
            if (totalMem > 0 && availableMem > 0 && threshold > 0) {
                lowMemoryPhone = totalMem < (1024 * 1024 * 1024);
            }

            LogUtils.e("isLowMemoryPhone", "内存信息：" +
                    String.format(
                            "{availMem=%d, totalMem=%d, threshold=%d, result=%b, result=%b}",
                            availableMem, totalMem, threshold, mi.lowMemory, lowMemoryPhone));
        } catch (Exception ex) {
            LogUtils.e("isLowMemoryPhone", "Exception:" + ex);
        }
        return lowMemoryPhone;
    }

    /**
     * Check to see if the service is run.
     *
     * @param context
     * @param serviceClazz
     * @return
     */
    @SuppressWarnings("rawtypes")
    public static boolean isServiceRunning(Context context, Class serviceClazz) {
        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = null;
        try {
            // Integer.MAX_VALUE asks for every running service. A failure is logged and leaves the
            // list null, which returns false.
            serviceList = activityManager
                    .getRunningServices(Integer.MAX_VALUE);
        } catch (Exception e) {
            LogUtils.e(e);
        }

        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }

        for (int i = 0, size = serviceList.size(); i < size; ++i) {
            // Matches on the fully qualified class name only, not on the owning package.
            if (serviceList.get(i).service.getClassName().equals(
                    serviceClazz.getName())) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    /**
     * 设置 Wifi 休眠策略
     */
    public static void setWifiNeverSleep(Context context, boolean flag) {
        if (flag) {
            // From API level 17 the Global key name is used, but the value is still written
            // through Settings.System. The getInt that follows reads the value back and discards
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Settings.System.putInt(context.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
                Settings.System.getInt(context.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, 0);
            } else {
                Settings.System.putInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
                Settings.System.getInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, 0);
            }
        } else {
            // Clearing the flag restores the default policy instead of the never-sleep value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Settings.System.putInt(context.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_DEFAULT);
            } else {
                Settings.System.putInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
            }
        }
        // Logs the policy read back from the System key after the write.
        LogUtils.e("---> 修改后的Wifi休眠策略值 WIFI_SLEEP_POLICY=" + Settings.System.getInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, 0));   //获取系统Wifi休眠策略值
    }

    public static void switchToSysSettingDetails(Activity activity, int requestCode) {
        // First tries the custom permission-details action with this app's package name. Next it
        // tries this app's details page, then the application list. Each step runs only when the
        // one before finds no activity to handle it.
        Intent settingIntent = new Intent(PERMISSION_ACTION);
        settingIntent.putExtra("packagename", PalmplayApplication.getAppInstance().getPackageName());
        try {
            activity.startActivityForResult(settingIntent, requestCode);
        } catch (ActivityNotFoundException e1) {
            try {
                Intent localIntent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:"
                        + PalmplayApplication.getAppInstance().getPackageName());
                localIntent.setData(uri);
                activity.startActivityForResult(localIntent, requestCode);
            } catch (ActivityNotFoundException e2) {
                LogUtils.e(e2);
                try {
                    Intent localIntent = new Intent(
                            Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    activity.startActivityForResult(localIntent, requestCode);
                } catch (Exception e3) {
                    LogUtils.e(e3);
                }
            }
        }
    }

    public static void switchToSysWifiUI(Context context) {
        // Above API level 10 this opens the main settings screen; at level 10 and below it opens
        // wireless settings.
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        } else {
            context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
}
