/*
 * Requests the storage permissions and runs one of two runnables depending on the outcome.
 * checkPermissionsOrRun finds which storage permissions are not yet held. If none are missing, it
 * runs onGranted at once. Otherwise it wraps both runnables in a callback, stores the callback in
 * pendingCallbacks under a fresh request code, and asks the activity to request the permissions.
 * The hosting activity must pass its permission result to onRequestPermissionsResult, which
 * reduces the grants to one boolean, removes the stored callback and runs the matching runnable.
 * Below API level 23 every permission counts as granted.
 */
package com.dalralia.plug.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public final class PermissionHelper {

    /**
     * This is the set checkPermissionsOrRun checks and requests; because requestPermissions is
     * private, no other set reaches the system dialog through this class.
     */
    public static final String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"
    };


    /**
     * Next request code to hand out, starting at 0 and growing by one per real request; it is read
     * and bumped only inside the synchronized requestPermissions.
     */
    private static int requestCode = 0;

    /**
     * Holds each outstanding request code's callback until onRequestPermissionsResult takes it
     * out.
     */
    private static final SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<>();

    /**
     * Receives one combined verdict for the whole request, not one per permission.
     */
    private interface PermissionCallback {
        public void onResult(boolean allow);
    }

    /**
     * Grants only if the array is non-null, non-empty and every entry is granted, so an empty array
     * counts as denied. An unknown request code finds no callback, and nothing is notified.
     */
    public static synchronized void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        boolean result = false;
        if (grantResults != null && grantResults.length > 0) {
            result = true;
            for (int item : grantResults) {
                if (item != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
        }
        PermissionCallback callback = pendingCallbacks.get(requestCode);
        // Removing the entry means a second result for the same code finds no callback and
        // notifies nothing.
        pendingCallbacks.remove(requestCode);
        notifyResult(callback, result);
    }

    /**
     * Calls the callback synchronously with true on old platforms, for an empty list, or when
     * every permission is already held. Otherwise it registers the callback before asking, so the
     * later result can find it.
     */
    private static synchronized void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (!isMarshmallowOrLater() || isPermissionListEmpty(permissions)) {
            notifyResult(callback, true);
            return;
        }

        String[] checkedPermissions = getUngrantedPermissions(activity, permissions);
        if (isPermissionListEmpty(checkedPermissions)) {
            notifyResult(callback, true);
            return;
        }

        // Post-increment: the first request uses code 0, the next uses 1, and so on.
        int requestCode = PermissionHelper.requestCode++;

        pendingCallbacks.put(requestCode, callback);

        if (activity != null && !isPermissionListEmpty(checkedPermissions)) {
            activity.requestPermissions(checkedPermissions, requestCode);
        }
    }

    private static void notifyResult(PermissionCallback callback, boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns true only when nothing was requested, in which case onGranted has already run. False
     * means the outcome arrives later through onRequestPermissionsResult. On the immediate path
     * onGranted must not be null, unlike the callback path, which checks both runnables.
     */
    public static boolean checkPermissionsOrRun(Activity activity, final Runnable onGranted, final Runnable onDenied) {
        boolean result = true;
        String[] permissions = getUngrantedPermissions(activity, storagePermissions);
        if (!isPermissionListEmpty(permissions)) {
            result = false;
            requestPermissions(activity,
                    permissions,
                    new PermissionCallback() {
                        @Override
                        public void onResult(boolean allow) {
                            if (allow) {
                                if (onGranted != null) {
                                    onGranted.run();
                                }
                            } else {
                                if (onDenied != null) {
                                    onDenied.run();
                                }
                            }
                        }
                    });
        } else {
            onGranted.run();
        }
        return result;
    }

    /**
     * A list counts as empty when it is null, has zero length, or holds only null or empty
     * strings; for example {null, ""} gives true.
     */
    private static boolean isPermissionListEmpty(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }

        boolean result = true;

        for (String item : permissions) {
            if (item != null && !"".equals(item)) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Returns null below API 23 or for an empty list. Otherwise it returns an array, possibly of
     * length zero, of the names the activity does not hold, skipping empty entries. Callers treat
     * null and a zero-length result alike through isPermissionListEmpty.
     */
    private static String[] getUngrantedPermissions(Activity activity, String[] permissions) {
        if (!isMarshmallowOrLater() || isPermissionListEmpty(permissions)) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            boolean granted = !isMarshmallowOrLater() || TextUtils.isEmpty(permission) || (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            if (!granted) {
                list.add(permission);
            }
        }
        return list.toArray(new String[list.size()]);
    }
}
