package com.telnovel.palmplay.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * An installed app, or an APK file on storage, as the manage screens list it.
 */
public class InstalledAppInfo {

    public String packageName;
    public String appName;
    public int versionCode;
    public String versionName;
    public boolean isSystemApp;
    /** The APK: the installed app's source file, or the APK file found on storage. */
    public String filePath;
    public long size;
    /** For APK files: last change of the file. */
    public long lastModified;
    /** For APK files: 1 when the store has a download record of the package, else 0. */
    public int flag_InDownloaded;
    /** For APK files: ManageApkUtils' comparison with the installed version. */
    public int installedState;
    /** For APK files: the storage root the file was found under. */
    public String sdCardRootAbsolutePath;
    public boolean isSelected;

    public InstalledAppInfo(PackageInfo packageInfo) {
        packageName = packageInfo.packageName;
        versionCode = packageInfo.versionCode;
        versionName = packageInfo.versionName;
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        if (applicationInfo != null) {
            isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            filePath = applicationInfo.sourceDir;
            if (filePath != null) {
                size = new File(filePath).length();
            }
        }
    }
}
