/*
 * Finds APK files under folders and describes each one as an InstalledAppInfo, comparing its
 * version with the installed copy. A caller builds an instance with a Context and calls
 * findAllAPKFile, which walks directories recursively and adds results to listApk. It can then
 * call filterRepeatWithFilePath to drop entries with the same relative path, and sort to order the
 * list; clear empties it. Because listApk persists between calls, results from several scans
 * accumulate until clear is called.
 */
package com.telnovel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.InstalledAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageApkUtils {
    /**
     * Install-state codes produced by doType and stored in installedState.
     */
    public static int UNINSTALLED = 0, INSTALLED = 1, INSTALLED_UPDATE = 2, INSTALLED_HIGHT = 3;
    private List<InstalledAppInfo> listApk = new ArrayList<InstalledAppInfo>();
    private Context context;

    public ManageApkUtils(Context context) {

        this.context = context;
        listApk = new ArrayList<InstalledAppInfo>();
    }

    /**
     * Returns null for a file that is not an APK or when the package manager cannot parse the
     * archive.
     */
    public static InstalledAppInfo asInstalledAppInfo(File aFile, PackageManager pm) {

        InstalledAppInfo ai = null;

        if (FileUtils.isApkFile(aFile)) {
            String filePath = aFile.getAbsolutePath();
            // read info
            PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);
            if (packageInfo != null) {

                ai = new InstalledAppInfo(packageInfo);
                final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // The archive's ApplicationInfo gets both source paths set to the file, so
                // getApplicationLabel can load the label from the archive's own resources.
                applicationInfo.sourceDir = filePath;
                applicationInfo.publicSourceDir = filePath;
                CharSequence appName = pm.getApplicationLabel(applicationInfo);
				ai.appName = appName.toString();

                // publicSourceDir was just set to the archive path, so size is the archive file's
                // length.
                File install = new File(packageInfo.applicationInfo.publicSourceDir);
                ai.size = install.length();
				ai.lastModified = aFile.lastModified();
                ai.filePath = aFile.getAbsolutePath();

				// Set to 1 when DownloadManager holds a downloaded record for this package name,
				// otherwise 0. sort uses it as a tiebreaker.
				ai.flag_InDownloaded = DownloadManager.getInstance().getDownloadedInfobyPackageName(packageInfo.packageName) != null ? 1 : 0;
            }
        }

        return ai;
    }

    /**
     * return UNINSTALLED, INSTALLED, INSTALLED_UPDATE, INSTALLED_HIGHT
     * 
     * @param apkFileVC
     * @param installedVC
     * @return
     */
    public static int doType(int apkFileVC, int installedVC) {

        // Compares the archive's version code with the installed one, e.g. archive 12 against
        // installed 10 gives INSTALLED_UPDATE, and 8 against 10 gives INSTALLED_HIGHT.
        if (apkFileVC == installedVC) {
            return INSTALLED;
        }
        if (apkFileVC > installedVC) {
            return INSTALLED_UPDATE;
        }
        if (apkFileVC < installedVC) {
            return INSTALLED_HIGHT;
        }
        return UNINSTALLED;
    }

    private int doType(String apkPackName, int apkVC) {

        // A package not known to InstalledAppManager counts as UNINSTALLED.
        InstalledAppInfo ai = InstalledAppManager.getInstance().get(apkPackName);

        if (ai != null) {
            return doType(apkVC, ai.versionCode);
        }

        return UNINSTALLED;
    }

    public void clear() {

        if (listApk != null) {
            listApk.clear();
        }

    }

    // Filter out repeat, keep storage path
    public void filterRepeatWithFilePath() {

        // Entries with a null or empty filePath are dropped. When two entries share a key, the
        // later one replaces the earlier.
        Map<String, InstalledAppInfo> map = new HashMap<String, InstalledAppInfo>();

        for (InstalledAppInfo ai : listApk) {

            if (ai != null && !TextUtils.isEmpty(ai.filePath)) {
                String filePath = ai.filePath;
                /**
                 * When filePath starts with ai.sdCardRootAbsolutePath, strip that root so the key
                 * only depends on the path below it.
				*/
                if (!TextUtils.isEmpty(ai.sdCardRootAbsolutePath) && filePath.startsWith(ai.sdCardRootAbsolutePath)) {
                    // For example, root "/storage/a" and file "/storage/a/x.apk" give the key
                    // "/x.apk".
                    filePath = filePath.substring(ai.sdCardRootAbsolutePath.length());
                }
                
                map.put(filePath, ai);
            }
        }

        // The list is rebuilt from HashMap key order, so any earlier order is lost and sort should
        // follow.
        listApk.clear();

        for (String key : map.keySet()) {
            listApk.add(map.get(key));
        }
    }

    /**
     * Recurses through directories; every APK found records the same root path it was given. A
     * null or missing origin is ignored.
     */
    public void findAllAPKFile(File origin, String sdCardRootAbsolutePath) {

        if (origin == null || !origin.exists()) {
            return;
        }

        if (origin.isFile()) {
            // Files that are not APKs yield null and are skipped.
            InstalledAppInfo info = asInstalledAppInfo(origin, context.getPackageManager());

            if (info != null) {
                info.installedState = doType(info.packageName, info.versionCode);
				info.sdCardRootAbsolutePath = sdCardRootAbsolutePath;
				listApk.add(info);
            }
        } else {
            // listFiles returns null for an unreadable directory, which is skipped.
            File[] array = origin.listFiles();

            if (array != null && array.length > 0) {
                for (File tempFile : array) {
                    findAllAPKFile(tempFile, sdCardRootAbsolutePath);
                }
            }
        }
    }

    public void findAllAPKFile(String[] array) {

        if (array != null && array.length > 0) {

            for (String path : array) {
				if (!TextUtils.isEmpty(path)) {
					// Each path is both the start of the walk and the root stored in its results.
					findAllAPKFile(new File(path) , path);
				}
            }
        }
    }

    public List<InstalledAppInfo> sort() {

        // Orders by lastModified newest first. On equal times, downloaded entries (flag 1) come
        // before others (flag 0), then appName ascending. For example, with equal times, an entry
        // with flag 1 sorts ahead of one with flag 0.
        Collections.sort(listApk, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {

                int result = -1;
                InstalledAppInfo as = (InstalledAppInfo) lhs;
                InstalledAppInfo asRhs = (InstalledAppInfo) rhs;
                if (as.lastModified == asRhs.lastModified) {
                    if (as.flag_InDownloaded == asRhs.flag_InDownloaded) {
                        result = as.appName.compareTo(asRhs.appName);
                    } else {
                        if (as.flag_InDownloaded > asRhs.flag_InDownloaded) {
                            result = -1;
                        } else {
                            result = 1;
                        }
                    }
                } else {
                    if (as.lastModified > asRhs.lastModified) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                }

                return result;
            }
        });
        // Returns the internal list itself, sorted in place.
        return listApk;
    }

}
