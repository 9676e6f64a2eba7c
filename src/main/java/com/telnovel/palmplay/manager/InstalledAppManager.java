package com.telnovel.palmplay.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.model.InstalledAppInfo;
import com.telnovel.palmplay.model.keeptojosn.CheckRequestItem;
import com.telnovel.util.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The list of installed apps, read once from the PackageManager (initializePackageInfo, run in the
 * background) and then kept up to date by the install / remove broadcasts (addPackage, remove).
 */
public class InstalledAppManager {

    private static InstalledAppManager instance;

    private final HashMap<String, InstalledAppInfo> packages = new HashMap<String, InstalledAppInfo>();
    private volatile boolean initialized = false;
    /** Packages added or removed by the broadcasts since the last read of all packages began. */
    private final HashSet<String> changed = new HashSet<String>();

    private InstalledAppManager() {
    }

    public static InstalledAppManager getInstance() {
        if (instance == null) {
            synchronized (InstalledAppManager.class) {
                if (instance == null) {
                    instance = new InstalledAppManager();
                }
            }
        }
        return instance;
    }

    /** The installed package, or null when it is not installed. */
    public static PackageInfo getInstalledSpecialApp(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isSystemApp(PackageInfo packageInfo) {
        return packageInfo != null && packageInfo.applicationInfo != null
                && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private static InstalledAppInfo toInstalledAppInfo(PackageManager pm, PackageInfo packageInfo) {
        InstalledAppInfo info = new InstalledAppInfo(packageInfo);
        if (packageInfo.applicationInfo != null) {
            CharSequence label = pm.getApplicationLabel(packageInfo.applicationInfo);
            info.appName = label != null ? label.toString() : packageInfo.packageName;
        } else {
            info.appName = packageInfo.packageName;
        }
        return info;
    }

    /** Reads all installed packages; returns a copy of the list by package name. */
    public HashMap<String, InstalledAppInfo> initializePackageInfo() {
        Context context = PalmplayApplication.getAppInstance();
        PackageManager pm = context.getPackageManager();
        HashMap<String, InstalledAppInfo> read = new HashMap<String, InstalledAppInfo>();
        synchronized (packages) {
            changed.clear();
        }
        try {
            for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
                read.put(packageInfo.packageName, toInstalledAppInfo(pm, packageInfo));
            }
        } catch (Exception e) {
            LogUtils.e(e);
            return read;
        }
        synchronized (packages) {
            for (String name : changed) {
                InstalledAppInfo current = packages.get(name);
                if (current != null) {
                    read.put(name, current);
                } else {
                    read.remove(name);
                }
            }
            changed.clear();
            packages.clear();
            packages.putAll(read);
            initialized = true;
            return new HashMap<String, InstalledAppInfo>(packages);
        }
    }

    public boolean isNotInitialized() {
        return !initialized;
    }

    public void release() {
        synchronized (packages) {
            packages.clear();
            initialized = false;
        }
    }

    /** Reads the package again (after it was installed or replaced); null if it is not installed. */
    public InstalledAppInfo addPackage(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        PackageInfo packageInfo = getInstalledSpecialApp(context, packageName);
        if (packageInfo == null) {
            return null;
        }
        InstalledAppInfo info = toInstalledAppInfo(context.getPackageManager(), packageInfo);
        synchronized (packages) {
            packages.put(packageName, info);
            changed.add(packageName);
        }
        return info;
    }

    public InstalledAppInfo remove(String packageName) {
        synchronized (packages) {
            changed.add(packageName);
            return packages.remove(packageName);
        }
    }

    public InstalledAppInfo get(String packageName) {
        if (packageName == null) {
            return null;
        }
        synchronized (packages) {
            return packages.get(packageName);
        }
    }

    /**
     * The installed version code, or null when the package is not installed. Before the list is
     * read, the PackageManager is asked directly.
     */
    public Integer getInstalledVersion(String packageName) {
        if (packageName == null) {
            return null;
        }
        if (!initialized) {
            PackageInfo packageInfo = getInstalledSpecialApp(PalmplayApplication.getAppInstance(), packageName);
            return packageInfo != null ? packageInfo.versionCode : null;
        }
        InstalledAppInfo info = get(packageName);
        return info != null ? info.versionCode : null;
    }

    public boolean isInstalled(String packageName) {
        return getInstalledVersion(packageName) != null;
    }

    public List<InstalledAppInfo> getPackages() {
        synchronized (packages) {
            return new ArrayList<InstalledAppInfo>(packages.values());
        }
    }

    /** The apps the user installed (no system apps, not this app), by name. */
    public List<InstalledAppInfo> getInstalledPackageList() {
        String myPackageName = PalmplayApplication.getAppInstance().getPackageName();
        List<InstalledAppInfo> list = new ArrayList<InstalledAppInfo>();
        for (InstalledAppInfo info : getPackages()) {
            if (!info.isSystemApp && !myPackageName.equals(info.packageName)) {
                list.add(info);
            }
        }
        Collections.sort(list, new Comparator<InstalledAppInfo>() {
            @Override
            public int compare(InstalledAppInfo lhs, InstalledAppInfo rhs) {
                String l = lhs.appName == null ? "" : lhs.appName;
                String r = rhs.appName == null ? "" : rhs.appName;
                return l.compareToIgnoreCase(r);
            }
        });
        return list;
    }

    /** Package name and version of every installed app, for the update check. */
    public List<CheckRequestItem> getCheckRequestItemList() {
        List<CheckRequestItem> items = new ArrayList<CheckRequestItem>();
        for (InstalledAppInfo info : getPackages()) {
            CheckRequestItem item = new CheckRequestItem();
            item.packageName = info.packageName;
            item.version = info.versionCode;
            items.add(item);
        }
        return items;
    }

    /** This app's APK, the base of a patch update. */
    public String getMyselfSourceDir() {
        ApplicationInfo applicationInfo = PalmplayApplication.getAppInstance().getApplicationInfo();
        return applicationInfo != null ? applicationInfo.sourceDir : null;
    }

    /** The package with its activities, or null when it is not installed. */
    public PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return null;
        }
    }
}
