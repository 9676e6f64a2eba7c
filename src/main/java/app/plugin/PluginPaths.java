/*
 * Builds the file system paths used by plugin installation: an internal plugin directory under the
 * data root and the app's package name, and a download folder on external storage. Download,
 * diff-folder and package names carry an underscore and the client id as a suffix. The data root
 * is looked up on every call.
 */
package app.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;

import com.dalralia.plug.common.PluginConstants;

public final class PluginPaths {

    public static String getPluginDir() {
        // Example: with the default root and package p, this gives /data/data/p/ireader_plugins/
        // where the separator is /.
        String append = getDataRoot() + "/" + PluginConstants.packageName + "/";
        return append + "ireader_plugins" + File.separator;
    }

    public static String getClassPath(Context context) {
        // Gives the app's native library directory, then the path separator (':' by default), then
        // the plugin root's folder for the detected CPU; without ApplicationInfo only the latter
        // is returned.
        String authority = PluginManager.getLibFolder(PluginManager.detectCpuType());
        String path = getPluginsRootDir() + File.separator + authority;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo != null ? applicationInfo.nativeLibraryDir + System.getProperty("path.separator", ":") + path : path;
    }

    /**
     * The recognized key maps to the plugin root itself, and any other name gets its own
     * subfolder; getModuleDir computes the same result.
     */
    public static String getPluginDirFor(String pluginName) {
        if ("plugin_ireader".equals(pluginName)) {
            return getPluginDir();
        }
        return getPluginDir() + pluginName + File.separator;
    }

    public static String getPlugBaseDir() {
        return ExternalStorage.getStoragePath() + "PlugIReader";
    }

    public static String getModuleDir(String pluginName) {
        if ("plugin_ireader".equals(pluginName)) {
            return getPluginDir();
        }
        return getPluginDir() + pluginName + File.separator;
    }

    public static String getDownloadDir() {
        return getPlugBaseDir() + "/iDown/";
    }

    public static String getMetaFilePath(String pluginName) {
        if (TextUtils.equals(pluginName, "plugin_ireader")) {
            return getPluginDirFor(pluginName) + "plugin.meta";
        }
        return PluginManager.getPluginDir(pluginName) + "plugin.meta";
    }

    public static final String getPlugJarPath() {
        return getPluginsRootDir() + "/plug.jar";
    }

    public static final String getDiffDirPath(String pluginName) {
        String sufix = getDownloadDir();
        // Example: name x with client id 7 gives the download folder followed by x_diff_dir_7.
        sufix = sufix + pluginName + "_diff_dir" + getVersionSuffix();
        return sufix;
    }

    public static String getDalvikCacheDir() {
        // optDir always ends in /, so a missing directory is itself created with mkdirs. The same
        // path is returned either way.
        String optDir = getPluginsRootDir() + "/dalvik-cache/";
        String dirPath = !optDir.endsWith("/") ? optDir + "/" : optDir;
        File f = new File(dirPath);
        boolean isAvailable = f.isDirectory() && f.exists();
        if (!isAvailable) {
            f = new File(optDir);
            if (!optDir.endsWith("/")) {
                f = f.getParentFile();
            }
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return optDir;
    }

    public static final String getPluginPackagePath(String pluginName, boolean diff) {
        if (pluginName == null || "".equals(pluginName)) {
            return "";
        }
        // Example: name p.apk with client id 7 gives p.apk_7, or p.apk_7_diff_zip_7 for a diff,
        // each under the download folder. A trailing i is then added because the name has a plugin
        // extension, so the full package becomes p.apk_7i.
        boolean isApki = FileUtils2.isPluginFile(pluginName);
        String resultPath = getDownloadDir() + pluginName + getVersionSuffix();
        if (diff) {
            resultPath = resultPath + "_diff_zip" + getVersionSuffix();
        }
        if (isApki && !resultPath.endsWith("apki")) {
            resultPath = resultPath + "i";
        }
        return resultPath;
    }

    private static String getPluginsRootDir() {
        String suffix = getDataRoot() + "/" + PluginConstants.packageName + File.separator + "ireader_plugins";
        return suffix;
    }

    /**
     * "/data/data" unless -Dpalmplay.plugin.data.dir names another folder (tests and the start
     * run on a machine that has no /data/data; see README).
     */
    private static String getDataRoot() {
        return System.getProperty("palmplay.plugin.data.dir", "/data/data");
    }

    private static String getVersionSuffix() {
        String result = "_" + PluginConstants.clientId;
        return result;
    }
}
