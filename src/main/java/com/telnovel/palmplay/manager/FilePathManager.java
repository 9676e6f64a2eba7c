/*
 * Works out, caches and creates the app's file-system locations, and reads and writes small JSON
 * and text files. The base directories come from the application context: the external
 * app-specific cache or files directory is preferred, with the internal one as fallback. Each
 * derived path is computed on first use, stored in a static field, and its directory is created if
 * missing. getDownloadedFilePath chooses between the temporary and the final download location
 * from a FileDownloadInfo's flags. The JSON helpers come in two pairs: name-based ones in the
 * app's private files area, and path-based ones that take any absolute path.
 */
package com.telnovel.palmplay.manager;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.FileUtils;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.log.LogUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FilePathManager {
    public final static String APP_DIR = "Palmstore";
    public final static String DOWNLOAD_DIR = "download";
    public final static String COMMON_DOWNLOAD_DIR = "TelnovelDownload";


    /**
     * Static caches; null means the path has not been resolved yet.
     */
    private static String cachedBaseCacheDir;
    private static String cachedBaseFilesDir;
    private static String downloadingTempDirPath;
    private static String palmplayLocalDir;
    private static String downloadedDirPath;

    /**
     * The external cache directory is null when external storage is unavailable, so the internal
     * cache directory is used instead; the first result is kept for the life of the process.
     */
    public static String getCacheBaseUri() {
        if (cachedBaseCacheDir == null) {
            File file = PalmplayApplication.getAppInstance().getExternalCacheDir();
            if (file == null) {
                file = PalmplayApplication.getAppInstance().getCacheDir();
            }
            cachedBaseCacheDir = file.getAbsolutePath();
        }

        return cachedBaseCacheDir;
    }

    /**
     * The same external-then-internal fallback as getCacheBaseUri, applied to the files directory;
     * the update APK paths below are all built on this base.
     */
    public static String getCacheBaseFileUri() {
        if (cachedBaseFilesDir == null) {
            File file = PalmplayApplication.getAppInstance().getExternalFilesDir(null);
            if (file == null) {
                file = PalmplayApplication.getAppInstance().getFilesDir();
            }
            cachedBaseFilesDir = file.getAbsolutePath();
        }

        return cachedBaseFilesDir;
    }

    /**
     * Resolves to <files base>/download. The directory is created only on the first call; if it is
     * deleted later, this method does not recreate it.
     */
    public static String getDownloadingTempDirPath() {
        if (null == downloadingTempDirPath) {
            downloadingTempDirPath = getCacheBaseFileUri() + File.separator + DOWNLOAD_DIR;
            File fileDir = new File(downloadingTempDirPath);
            if (!fileDir.isDirectory()) {
                fileDir.mkdirs();
            }
            downloadingTempDirPath = fileDir.getAbsolutePath();
        }
        return downloadingTempDirPath;
    }

    /**
     * Temporary files are keyed by itemID, not by name. The method returns null when info or
     * itemID is null.
     */
    public static String getDownloadingTempFilePath(FileDownloadInfo fileDownloadInfo) {
        if (fileDownloadInfo != null && fileDownloadInfo.itemID != null) {
            return getDownloadingTempDirPath() + File.separator + fileDownloadInfo.itemID;
        }
        return null;
    }

    /**
     * Resolves to <app local dir>/Palmstore and creates it once when first resolved.
     */
    public static String getPalmpalyLocalDir() {
        if (null == palmplayLocalDir) {

            palmplayLocalDir = FileUtils.getAppLocalDir(PalmplayApplication.getAppInstance()).getAbsolutePath()
                    + File.separator + FilePathManager.APP_DIR;
            File localdir = new File(palmplayLocalDir);
            if (!localdir.exists()) {
                localdir.mkdirs();
            }
            palmplayLocalDir=localdir.getAbsolutePath();
        }
        return palmplayLocalDir;
    }

    /**
     * Unlike the other getters, this one checks and recreates the directory on every call, so a
     * folder deleted after the first call comes back.
     */
    public static String getDownloadedDirPath() {
        if (null == downloadedDirPath) {
            downloadedDirPath = FilePathManager.getPalmpalyLocalDir() + File.separator + FilePathManager.COMMON_DOWNLOAD_DIR;
        }
        File downloadedDir = new File(downloadedDirPath);
        if (!downloadedDir.isDirectory()) {
            downloadedDir.mkdirs();
        }
        return downloadedDirPath;
    }

    /**
     * Returns null when info or name is null. Video entries and active entries go to the final
     * download directory as name plus type suffix. Example: active, not video, type 1, name "clip"
     * gives <local>/Palmstore/TelnovelDownload/clip followed by getFileSuffixesByType(). Inactive
     * entries get the itemID temp path, which is null when itemID is null.
     */
    public static String getDownloadedFilePath(FileDownloadInfo fileDownloadInfo) {
        String downloadFilePath = null;
        if (fileDownloadInfo != null && fileDownloadInfo.name != null) {
            // The video check comes first, so such entries use the final directory even when
            // isActived is false.
            if (fileDownloadInfo.isVideoFrom_Ver6_5()) {
                downloadFilePath = getDownloadedDirPath() + File.separator + fileDownloadInfo.name + fileDownloadInfo.getFileSuffixesByType();
            } else if (!fileDownloadInfo.isActived) {
                downloadFilePath = getDownloadingTempFilePath(fileDownloadInfo);
            } else {
                // This is the only branch that appends no type suffix to the name.
                if (2 == fileDownloadInfo.type) { // type 2 stays in the temp directory
                    downloadFilePath = getDownloadingTempDirPath() + File.separator + fileDownloadInfo.name;
                } else {
                    downloadFilePath = getDownloadedDirPath() + File.separator + fileDownloadInfo.name + fileDownloadInfo.getFileSuffixesByType();
                }
            }
        }
        return downloadFilePath;

    }

    public static void scanDownloadedFileDir(String filepath) {
        Context context = PalmplayApplication.getAppInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context,
                    new String[]{filepath}, null, null);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                    .parse("file://" + filepath)));
        }
    }

    /**
     * del all file
     */
    public static void clearDir(String strDir) {
        // A missing directory is created (one level only, with mkdir) rather than cleared. For an
        // existing directory, files are deleted and subdirectories are emptied recursively, but
        // the subdirectories themselves are kept.
        File flist = null;
        File dir = new File(strDir);
        if (!dir.exists()) {
            dir.mkdir();
        } else if (dir.isDirectory()) {// Check if strDir is a directory
            String[] tmp = dir.list();// Get File and Directory Strings List
            for (int i = 0; i < tmp.length; i++) {
                // Avoids a doubled separator when strDir already ends with one.
                if (strDir.endsWith(File.separator)) {
                    flist = new File(strDir + tmp[i]);
                } else {
                    flist = new File(strDir + File.separator + tmp[i]);
                }
                if (flist.isFile()) {
                    flist.delete();
                }
                if (flist.isDirectory()) {
                    clearDir(strDir + File.separator + tmp[i]);
                    clearDir(strDir + File.separator + tmp[i]);
                }
            }
        }
    }

    /**
     * Opens filename in the app's private files area and parses it with Gson. It returns null for
     * a null name, a missing file or any read or parse failure, and both streams are closed in
     * every case.
     */
    public static JsonElement fileToJson(String filename) {
        JsonElement jsonWork = null;
        if (null != filename) {
            FileInputStream fin = null;
            InputStreamReader reader = null;
            try {
                fin = PalmplayApplication.getAppInstance().openFileInput(filename);
                // With no charset argument, InputStreamReader decodes using the platform default
                // charset.
                reader = new InputStreamReader(fin);
                jsonWork = new JsonParser().parse(reader);
            } catch (FileNotFoundException e) {
                LogUtils.w("fileToJson", "FileNotFoundException " + filename);
            } catch (Exception e) {
                LogUtils.w("fileToJson", "IOException " + filename);
            } finally {
                try {
                    if (fin != null) {
                        fin.close();
                    }

                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return jsonWork;
    }

    /**
     * Writes the string in MODE_PRIVATE, which replaces any existing contents; failures are only
     * logged. A null json or fileName makes this a no-op.
     */
    public static void jsonToFile(String json, String fileName) {
        if (json == null || fileName == null) {
            return;
        }

        FileOutputStream fos = null;
        try {
            fos = PalmplayApplication.getAppInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(json.getBytes());
            LogUtils.v("TELNOVEL_DEBUG", "jsonToFile:" + fileName);
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }

    }

    /**
     * Reads the file at an absolute path into a buffer sized by available(), decodes it as UTF-8
     * and parses it. It returns null for a null path or on any exception.
     */
    public static JsonElement filePathToJson(String filePath) {
        JsonElement jo = null;
        if (null != filePath) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(filePath);
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                String res = new String(buffer, "UTF-8");
                fin.close();
                JsonParser jsonParser = new JsonParser();
                jo = jsonParser.parse(res);
                LogUtils.v("TELNOVEL_DEBUG", "filePathToJson:" + filePath);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return jo;
    }

    /**
     * The path-based counterpart of jsonToFile; FileOutputStream truncates an existing file before
     * writing.
     */
    public static void jsonToFilePath(String json, String file) {
        if (json == null || file == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(file));
            fos.write(json.getBytes());
            LogUtils.v("TELNOVEL_DEBUG", "jsonToFile:" + file);
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }

    }

    /**
     * Reads the private file byte by byte into memory and decodes it with the default charset. It
     * returns null for an empty or null name or on any failure.
     */
    public static String getFileDirCacheData(String fileName) {
        String res = null;
        if (!TextUtils.isEmpty(fileName)) {
            FileInputStream ips = null;
            ByteArrayOutputStream bos = null;
            try {
                ips = PalmplayApplication.getAppInstance().openFileInput(fileName);
                bos = new ByteArrayOutputStream();
                int data;
                while ((data = ips.read()) != -1) {
                    bos.write(data);
                }
                res = bos.toString();
            } catch (Exception e) {
                LogUtils.w("getFileDirCacheData", fileName + " : " + e.toString());
            } finally {
                try {
                    if (ips != null) {
                        ips.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    public static File getExternalDownloadDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }


    /**
     * Example: patchName "core" and version 12 give <files base>/patchPalmPlaycore12.apk.
     */
    public static String getPatchCombinedFilePath(String patchName, int patchPubVersion) {
        return getCacheBaseFileUri() + File.separator + String.format("patchPalmPlay%s%d.apk", patchName, patchPubVersion);
    }

    /**
     * Uses the same naming as the combined APK but with a .patch extension, so each patch and its
     * combined result share a stem.
     */
    public static String getPatchUpdateFilePath(String strRemoteName, int nRemotePubVersion) {
        return getCacheBaseFileUri() + File.separator + String.format("patchPalmPlay%s%d.patch", strRemoteName, nRemotePubVersion);
    }

    public static String myselfOfflineNewVersionFilePath() {
        return getCacheBaseFileUri() + File.separator + "PalmPlay_offline.apk";
    }

    public static String myselfNewVersionFilePath() {
        return getCacheBaseFileUri() + File.separator + "PalmPlay.apk";
    }

    /**
     * The name joins pubVersion, the remote version string and the channel, then a full or offline
     * marker. Example: 5, "2.1", channel "abc", full gives <files
     * base>/Palmstore52.1abconline_tmp.apk. The base directory is created with mkdir if absent.
     */
    public static String myselfNewVersionTmpFilePath(int pubVersion,String strRemoteVer,boolean full) {
        String tmpPath=getCacheBaseFileUri();
        File tmpPathF = new File(tmpPath);
        if (!tmpPathF.exists()) {

            tmpPathF.mkdir();
        }
        String ch = PhoneDeviceInfo.getChannel();
        StringBuilder sb = new StringBuilder();
        sb.append("Palmstore").append(pubVersion).append(strRemoteVer).append(ch);

        if(full) {
            sb.append("online_tmp").append(".apk");
            return tmpPath + File.separator + sb.toString();
        }
        else{
            sb.append("offline_tmp").append(".apk");
            return tmpPath+File.separator+sb.toString();
        }

    }

}
