package com.telnovel.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.StartActivity;
import com.telnovel.palmplay.cache.v6_0.ACache;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.hzay.market.R;

/**
 * Adds and removes home screen shortcuts through the launcher's INSTALL_SHORTCUT and
 * UNINSTALL_SHORTCUT broadcasts.
 */
public class ShortCutUtil {
    private static final String SHORTCUT_FLAG_FILE_NAME = "SHORTCUT_FLAG";
    public static final String CATEGORY_APPLY_ORIGINAL_ICON = "com.android.launcher.category.APPLY_ORIGINAL_ICON";

    /**
     * The intent a shortcut of this app opens. It overrides the default launch activity so the
     * shortcut always opens StartActivity, and NEW_TASK together with CLEAR_TASK makes it start a
     * fresh task, not resume an existing one.
     */
    private static Intent startIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setClassName(context.getPackageName(), StartActivity.class.getName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addCategory(CATEGORY_APPLY_ORIGINAL_ICON);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * 创建快捷方式
     *
     * @param context
     * @param id      icon id
     * @param name
     * @param key     key
     * @param value   value
     */
    public static void addShareShortcut(Context context, int id, String name, String key, int value) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent shortcutIntent = startIntent(context);
        shortcutIntent.putExtra(key, value);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // 快捷方式的标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Asks the launcher not to add a second shortcut with the same name.
        shortcut.putExtra("duplicate", false);
        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, id);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        context.sendBroadcast(shortcut);
    }


    /**
     * 创建快捷方式
     *
     * @param context
     * @param bitmap
     * @param title   标题
     * @param key
     * @param url
     */
    public static void addWebShortcut(Context context, Bitmap bitmap, String title, String key, String url) {
        // Returns with no broadcast and no toast when the launcher already has a shortcut with
        // this title.
        boolean hasShortcut = hasShortcut(context, title);
        if (hasShortcut) return;
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent shortcutIntent = startIntent(context);
        shortcutIntent.putExtra("url", url);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // 快捷方式的标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra("duplicate", false);
        // 快捷方式的图标
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        context.sendBroadcast(shortcut);
        // The toast follows the broadcast directly. No confirmation from the launcher is awaited.
        ToastManager.getInstance().show(PalmplayApplication.getAppInstance().getApplicationContext(), R.string.text_create_success);
    }

    /**
     * 判断桌面是否已添加快捷方式
     *
     * @param context
     * @param title   快捷方式名称
     * @return
     */
    public static boolean hasShortcut(Context context, String title) {
        // Queries the launcher favorites table for an exact title. The authority depends on API
        // level: below FROYO it is launcher, from FROYO up to KITKAT it is launcher2, and from
        // KITKAT on it is launcher3. A null cursor, for example when there is no such provider,
        // gives false.
        boolean isInstallShortcut;
        final int API_LEVEL = Build.VERSION.SDK_INT;
        String AUTHORITY = "com.android.launcher2.settings";
        if (API_LEVEL < Build.VERSION_CODES.FROYO) {
            AUTHORITY = "com.android.launcher.settings";
        } else if (API_LEVEL >= Build.VERSION_CODES.KITKAT) {
            AUTHORITY = "com.android.launcher3.settings";
        }
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(CONTENT_URI, null, "title=?", new String[]{title}, null);
        if (null != c && c.getCount() > 0) {
            isInstallShortcut = true;
        } else {
            isInstallShortcut = false;
        }
        if (null != c) {
            c.close();
        }
        return isInstallShortcut;
    }

    /**
     * 删除快捷方式
     *
     * @param context
     * @param name    名称
     */
    public static void delShortcut(Context context, String name) {
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // An empty name sends nothing.
        if (!TextUtils.isEmpty(name)) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent(context));
            shortcut.putExtra("duplicate", true);
            context.sendBroadcast(shortcut);
        }
    }


    /**
     * create my ic shortcut;
     */
    public static final void createShortCut() {
        // On the first run, which has no saved version code and no ACache flag, this removes older
        // shortcuts under three names, records the current version and adds the app_name shortcut.
        // On later runs it removes the free-share shortcut once per version.
        Context context = PalmplayApplication.getAppInstance().getApplicationContext();
        // retrieve sp values

        /**
         * 是否已经创建成功
         * <p> 1、值 >0 时代表已创建成功,且为创建时的 VersionCode
         * <p> 2、值 <=0 时代表未创建
         */
        int savedVersionCode = SPManager.getInstance().getInt("CreateShareShortcutVersionCode", 0);
        int deletedVerison = SPManager.getInstance().getInt("delete_share_shortcut_already", 0);
        int currentVersionCode = PalmPlayVersionManager.getInstance().getCurClientVersionCode();

        boolean isCreated = false;

        // Either store alone marks the shortcut as created, so clearing only one of them does not
        // trigger creation again.
        if (savedVersionCode > 0 || ACache.get(context).getAsString(SHORTCUT_FLAG_FILE_NAME) != null) {
            isCreated = true;
        }

        if (!isCreated) {
            delShortcut(context, "PalmPlay");
            delShortcut(context, context.getString(R.string.str_free_share));
            SPManager.getInstance().putInt("delete_share_shortcut_already", currentVersionCode);
            delShortcut(context, context.getString(R.string.app_name));
            // Both markers are written before the shortcut is added, so a failed add is not
            // retried on the next run.
            ACache.get(context).put(SHORTCUT_FLAG_FILE_NAME, String.valueOf(currentVersionCode));
            SPManager.getInstance().putInt("CreateShareShortcutVersionCode", currentVersionCode);
            ShortCutUtil.addShareShortcut(PalmplayApplication.getAppInstance().getApplicationContext(), R.drawable.app_logo, context.getString(R.string.app_name), "shareEntry", 0);
        } else {
            /**
             * 每个版本只删除一次
             */
            if (deletedVerison != currentVersionCode) {
                // The version is stored before the delete broadcast, so each version deletes at
                // most once.
                SPManager.getInstance().putInt("delete_share_shortcut_already", currentVersionCode);
                delShortcut(context, context.getString(R.string.str_free_share));
            }

        }
    }
}
