/*
 * Answers whether the app's three runtime permissions (read and write external storage, phone
 * state) are granted, and requests the missing ones one at a time. requestPermissions remembers
 * the permission it asked for in pendingPermission, and isGranted then checks that one, so
 * isGranted only means something after a request. Each check goes through checkPermissionState,
 * which picks a check method by device API level and the app's target SDK. getPermossionMessage
 * turns a permission name into the settings hint shown to the user.
 */
package com.telnovel.palmplay.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

public class PermissionsUtils {
    private static PermissionsUtils instance=null;
    public static final int DEF_PERMISSION_REQUEST_CODE = 90;
    /**
     * Permission asked for by the latest requestPermissions call, or null when all were granted.
     */
    private String pendingPermission;

    public boolean isAllGranted() {
        // Stops at the first permission not granted; all three must pass for true.
        for (String permission : APP_PERMISSIONS) {
            if (PackageManager.PERMISSION_GRANTED != checkPermissionState(PalmplayApplication.getAppInstance().getApplicationContext(), permission))
                return false;
        }
        return true;
    }

    public final String[] APP_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    public static PermissionsUtils getInstance(){
        if(instance==null){
            synchronized (PermissionsUtils.class){
                if(instance==null){
                    instance = new PermissionsUtils();
                }
            }
        }
        return instance;
    }

    public boolean isNeedDynamicReq() {
        // Runtime permission requests exist only from API 23 on; below that, permissions are
        // granted at install.
        return (Build.VERSION.SDK_INT >= 23); // 6.0  android M
    }

    public final boolean isNeedRequestPermissions() {
        return isNeedDynamicReq() && !isAllGranted();
    }

    public boolean isGranted() {
        // Reflects only the permission picked by the most recent requestPermissions call.
        return PackageManager.PERMISSION_GRANTED == checkPermissionState(PalmplayApplication.getAppInstance().getApplicationContext(), pendingPermission);
    }

    /**
     * @param activity
     * @param requestCode
     * @return true if a permission request was issued
     */
    public boolean requestPermissions(Activity activity, int requestCode) {
        pendingPermission = null;

        // Picks the first missing permission in array order, so each dialog asks for one
        // permission. With read storage granted and write storage denied, only write storage is
        // requested.
        for (String permission : APP_PERMISSIONS) {
            if (PackageManager.PERMISSION_GRANTED != checkPermissionState(PalmplayApplication.getAppInstance().getApplicationContext(), permission)) {
                pendingPermission = permission;
                break;
            }
        }

        if (null != pendingPermission)
            ActivityCompat.requestPermissions(activity, new String[]{pendingPermission}, requestCode);

        return null != pendingPermission;
    }


    /**
     * For apps targeting API 23 or later, ContextCompat checks the runtime grant. For lower
     * targets, PermissionChecker also reports a permission the user turned off through app ops as
     * denied. Below API 23, or if the check throws, it falls back to ContextCompat.
     */
    private static int checkPermissionState(Context context, String permission) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (PalmPlayVersionManager.getTargetSdkVersion() >= 23) {
                    return ContextCompat.checkSelfPermission(context, permission);
                } else {
                    return PermissionChecker.checkSelfPermission(context, permission);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return ContextCompat.checkSelfPermission(context, permission);
    }


	public boolean checkPhoneStatePermission() {
		int permissionResult = checkPermissionState(
				PalmplayApplication.getAppInstance().getApplicationContext(),
				Manifest.permission.READ_PHONE_STATE);
		return permissionResult == PackageManager.PERMISSION_GRANTED;
	}

    public String getPermossionMessage(Context context, String permossion) {
        // Permissions with no mapped message, such as WRITE_EXTERNAL_STORAGE, are returned as the
        // raw permission name.
        if (permossion.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permossion = context.getResources().getString(R.string.permission_storage_settings);
        }  else if (permossion.equals(Manifest.permission.READ_PHONE_STATE)) {
            permossion = context.getResources().getString(R.string.permission_phone_settings);
        }  else if(permossion.equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
            permossion = context.getResources().getString(R.string.permission_Location_settings);
        }
        return permossion;
    }
}
