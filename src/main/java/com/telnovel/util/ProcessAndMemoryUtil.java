/*
 * Reads process and memory figures from /proc, from ActivityManager and from the `free` command,
 * and formats byte counts as readable strings. getRunningProcessSimpleInfo walks /proc. It names
 * each pid through getProcessName and sizes it through the statm readers, whose byte counts pass
 * through formatSizeKbMbGb and round. cleanMemory kills every process in that list except the
 * caller's own. getRunningProcessFullInfo instead asks ActivityManager for running app processes
 * and keeps only non-system installed apps, while getAndroidMemory feeds
 * getSystemUsedMemoryPercent and falls back to getSystemMemoryInfos below API level 16.
 */
package com.telnovel.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.model.InstalledAppInfo;
import com.telnovel.palmplay.model.keeptojosn.CacheListItem;
import com.telnovel.palmplay.model.v6_6.ProcessInfo;
import com.telnovel.util.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessAndMemoryUtil {
    private static final String TAG = ProcessAndMemoryUtil.class.getSimpleName();

    public static void cleanMemory() {
        List<ProcessInfo> allProcess = ProcessAndMemoryUtil.getRunningProcessSimpleInfo();
        for (ProcessInfo processInfo : allProcess) {
            // Skipping the current pid keeps the calling process from killing itself; killProcess
            // is called for every other listed pid.
            if (processInfo.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(processInfo.pid);
            }
        }
    }

    /**
     * @param size
     * @param n    精度
     * @return
     */
    public static String formatSizeKbMbGb(long size, int n) {
        // Divides by 1024 at most twice, switching to MB and then GB only while the value stays
        // strictly above 1024. Example: 1536 bytes gives 1.5, and round(1.5, 2) prints "1.5", so
        // the result is "1.5KB". Values under 1024 come back as whole bytes, e.g. "800B".
        long KB = 1024L;
        String unit = "B";
        if (size >= KB) {
            float s = ((float) size) / KB;
            unit = "KB";
            if (s > KB) {
                s /= KB;
                unit = "MB";
            }
            if (s > KB) {
                s /= KB;
                unit = "GB";
            }
            return round(s, n) + unit;
        } else {
            return size + unit;
        }
    }

    public static long[] getAndroidMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        long[] total = null;
        // From API level 16 MemoryInfo carries totalMem, and the result is {total, available} in
        // bytes.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            total = new long[]{mi.totalMem, mi.availMem};
        } else {
            // Below API level 16 the total is the first number after "Mem:" in the output of free,
            // or availMem itself when that output could not be parsed into any value.
            List<Long> values = ProcessAndMemoryUtil.getSystemMemoryInfos();
            long available = mi.availMem;
            total = new long[]{values.size() > 0 ? ProcessAndMemoryUtil.getSystemMemoryInfos().get(0) : available,
                    mi.availMem};
        }
        return total;
    }

    /**
     * @param pm
     * @param processName
     * @return
     */
    public static ApplicationInfo getApplicationInfo(PackageManager pm, String processName) {
        ApplicationInfo applicationInfo = null;
        // A null or empty name skips the lookup and returns null. Otherwise this scans every
        // installed application, including ones flagged uninstalled, and returns the first whose
        // processName equals the argument. Any exception is logged and gives null.
        if (!TextUtils.isEmpty(processName)) {
            try {
                int flags = PackageManager.GET_UNINSTALLED_PACKAGES;
                List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(flags);
                for (ApplicationInfo applicationInfo2 : applicationInfos) {
                    if (processName.equals(applicationInfo2.processName)) {
                        applicationInfo = applicationInfo2;
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.toString());
            }
        }

        return applicationInfo;
    }

    public static String getProcessName(int pid) {
        String processName = null;
        try {
            // /proc/<pid>/cmdline holds the command line, and trim strips surrounding whitespace
            // and control characters such as NUL padding. An IOException, for example when the
            // process has exited, leaves null.
            processName = readFile(String.format("/proc/%d/cmdline", pid)).trim();
        } catch (IOException e) {
        }

        return processName;

    }

    /**
     * Builds one CacheListItem per third-party app process, sized by its private dirty memory. The
     * task's cancel flag is checked before each process, so a cancelled task returns the items
     * gathered so far. A null process list gives an empty result.
     */
    public static List<CacheListItem> getRunningProcessFullInfo(AsyncTask asyncTask, ActivityManager activityManager) {
        List<CacheListItem> processCacheList = new ArrayList<CacheListItem>();
        List<ActivityManager.RunningAppProcessInfo> pidsTest = activityManager.getRunningAppProcesses();
        if (pidsTest != null) {
            String selfPackageName = PalmPlayVersionManager.getMyPackageName();
            for (ActivityManager.RunningAppProcessInfo info : pidsTest) {
                if (asyncTask.isCancelled()) {
                    break;
                }

                // Skips names containing this app's package name, which also covers its
                // sub-processes. It likewise skips names unknown to InstalledAppManager and system
                // apps.
                if (info.processName.contains(selfPackageName)) {
                    continue;
                }
                InstalledAppInfo installedAppInfo = InstalledAppManager.getInstance().get(info.processName);
                if (installedAppInfo == null || installedAppInfo.isSystemApp) {
                    continue;
                }

                if (info.pid == android.os.Process.myPid()) {
                    continue;
                }

                android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{info.pid});
                // getTotalPrivateDirty reports kilobytes, so multiplying by 1024 gives bytes, e.g.
                // 2048 KB becomes 2,097,152.
                long doc = memoryInfo[0].getTotalPrivateDirty() * 1024;

                CacheListItem cacheItem = new CacheListItem();
                cacheItem.setApplicationName(installedAppInfo.appName);
                cacheItem.setSize(doc);
                processCacheList.add(cacheItem);
            }
        }
        return processCacheList;
    }

    public static List<ProcessInfo> getRunningProcessSimpleInfo() {
        List<ProcessInfo> result = new ArrayList<ProcessInfo>();
        // Every numeric directory under /proc is a pid. Other entries make parseInt throw, which
        // is caught and logged so the loop moves on.
        File[] files = new File("/proc").listFiles();

        for (File file : files) {
            if (file.isDirectory()) {
                try {
                    int pid = Integer.parseInt(file.getName());
                    String processName = ProcessAndMemoryUtil.getProcessName(pid);

                    // Keeps names that look like package names: non-empty, not a path, not
                    // starting with a dot, and containing a dot. Example: "com.android.phone"
                    // passes, while "/system/bin/vold" and "init" do not.
                    boolean isProcess = !TextUtils.isEmpty(processName) && !processName.startsWith("/")
                            && !processName.startsWith(".") && processName.contains(".");
                    if (isProcess) {
                        ProcessInfo m = new ProcessInfo();
                        m.pid = pid;
                        m.processName = processName;
                        // Both sizes are formatted to at most two decimals, e.g. "12.5MB".
                        m.allMemory = ProcessAndMemoryUtil.formatSizeKbMbGb(ProcessAndMemoryUtil.memoryInfoPidAll(pid), 2);
                        m.useMemory = ProcessAndMemoryUtil.formatSizeKbMbGb(ProcessAndMemoryUtil.memoryInfoPidUsed(pid), 2);

                        result.add(m);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e.toString());
                }
            }
        }

        return result;
    }

    public static List<Long> getSystemMemoryInfos() {
        String result = null;
        try {
            // A failure running the command is logged and leaves result null, which yields an
            // empty list.
            result = CMD.doExec("free");
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }

        List<Long> ls = new ArrayList<Long>(10);
        if (!TextUtils.isEmpty(result) && result.contains("Mem:") && result.contains("-/+ buffers/cache:")) {
            // Takes the text between "Mem:" and the "-/+ buffers/cache:" row, trims it and splits
            // on single spaces; runs of spaces leave empty tokens, which are skipped. Example:
            // "Mem:  900  600  300" followed by that row gives [900, 600, 300].
            String[] suArr = result.substring(result.indexOf("Mem:") + 4, result.indexOf("-/+ buffers/cache:")).trim().split(" ");
            for (String str : suArr) {
                if (!TextUtils.isEmpty(str)) {
                    ls.add(Long.parseLong(str));
                }
            }
        }
        return ls;
    }

    /**
     * @param context
     * @return 已用内存占总内存的百分比（取整）
     */
    public static int getSystemUsedMemoryPercent(Context context) {
        long[] androidMemoryMbTotalUsed = ProcessAndMemoryUtil.getAndroidMemory(context);
        // Both values are cut to whole megabytes before subtracting. Example: a total of
        // 3,221,225,472 bytes and 1,073,741,824 available give 3072 and 1024 MB, so used is 2048
        // and the result is 66.
        long total = androidMemoryMbTotalUsed[0] / 1024L / 1024L;
        long used = total - androidMemoryMbTotalUsed[1] / 1024L / 1024L;

        double percent = ((double) used / total) * 100;
        return (int) percent; // (int) percent 丢弃精度 24
    }

    /**
     * /proc/<pid>/statm lists sizes in pages separated by whitespace: field 0 is total program
     * size and field 1 the resident set. The chosen field is multiplied by 1024, and a missing or
     * unreadable file returns 0. Example: "5000 1200 300" with index 1 gives 1,228,800.
     */
    static long memoryInfoPid(int pid, int index) {
        String mem = null;
        try {
            mem = readFile(String.format("/proc/%d/statm", pid)).trim();
        } catch (IOException e) {
        }

        if (TextUtils.isEmpty(mem)) {
            return 0;
        } else {
            String[] memAll = mem.split("\\s+");
            return Long.parseLong(memAll[index]) * 1024;
        }
    }

    static long memoryInfoPidAll(int pid) {
        return memoryInfoPid(pid, 0);
    }

    static long memoryInfoPidUsed(int pid) {
        return memoryInfoPid(pid, 1);
    }

    /**
     * Reads a file fully to a String
     *
     * @param filename The name of the file
     * @return The contents of the file as a String
     * @throws IOException if the file can't be read properly
     */
    static String readFile(String filename) throws IOException {
        BufferedReader reader = null;
        try {
            StringBuilder fileText = new StringBuilder();
            // Lines are joined with "\n" between them, so the result has no trailing newline and
            // an empty file gives "". The reader is closed in finally even when reading throws.
            reader = new BufferedReader(new FileReader(filename));

            String line;
            String sep = "";
            while ((line = reader.readLine()) != null) {
                fileText.append(sep).append(line);
                sep = "\n";
            }

            return fileText.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * @param numbers
     * @param precision
     * @return
     */
    public static String round(double numbers, int precision) {
        StringBuilder format = new StringBuilder();

        String resultStr = "";
        // Non-positive precision rounds to the nearest whole number, e.g. 2.6 gives "3".
        if (precision <= 0) {
            resultStr = format.append((int) Math.round(numbers)).toString();
        } else {
            int tIntV = (int) numbers;
            double tmp = 1;
            // tmp becomes 10^precision, e.g. 100 for precision 2.
            for (int i = 0; i < precision; i++) {
                tmp *= 10;
            }
            // A fraction that rounds up to a whole unit carries into the integer part, so 1.97 at
            // precision 1 gives "2.0".
            if (Math.round(tmp * (numbers - tIntV)) >= tmp) {
                tIntV++;
            }
            format.append(tIntV).append(".");
            // The fraction is scaled and rounded, then left-padded with zeros to precision digits,
            // so 2.05 at precision 2 gives "05" rather than "5".
            String fp = String.valueOf(Math.round(tmp * (numbers - tIntV)));
            while (fp.length() < precision) {
                fp = "0" + fp;
            }
            // Only one trailing zero is removed: 2.10 gives "2.1", and a zero fraction at
            // precision 2 gives "2.0".
            if (!TextUtils.isEmpty(fp) && fp.length() > 1 && fp.endsWith("0")) {
                fp = fp.substring(0, fp.length() - 1);
            }
            resultStr = format.append(fp).toString();
        }

        return resultStr;
    }
}
