/*
 * Holds download-related network settings and flags shared across screens. Two SPManager booleans,
 * "smart_download" for Wi-Fi-only downloads and "no_wifi_hint", are read and written by static
 * methods and default to false. Static helpers send app-wide broadcasts on two actions, one
 * carrying package names. The singleton keeps a Handler and three in-memory flags, set by screens
 * and read later. The flags are not persisted, so they start false in each process.
 */
package com.telnovel.palmplay.manager;

import android.content.Intent;
import android.os.Handler;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.network.NetworkActions;

import java.util.ArrayList;

public class PalmPlayNetworkDownloadStateManager {
    /**
     * volatile so a thread passing the unlocked null check in getInstance sees a fully built
     * object.
     */
    private  static volatile PalmPlayNetworkDownloadStateManager instance;
    /**
     * Zero-length array used only as the monitor for getInstance.
     */
    private static byte[] lock = new byte[0];

    //Broadcast action when network changed
    public static String ACTION_NETWORK_STATUS_CHANGE_GRPS_RESTORE_DOWNLOAD_TIP   = NetworkActions.ACTION_PREFIX
            + "af.network.status.change.gprs.restore.download.tip";
    //Broadcast action when check for resume download
    public static String ACTION_NETWORK_CHECK_FOR_RESUME_DOWNLOAD   = NetworkActions.ACTION_PREFIX
            + "af.network.check.for.resume.download";

    // use Wifi to download only ?
    public static boolean isWifiDownloadOnly() {
        // Reads false until setWifiDownloadOnly has stored a value.
        return SPManager.getInstance().getBoolean("smart_download", false);
    }

    // whether don't prompt download if using gprs network ?
    public static boolean isWifiDownloadOnlyNoHint(){
        return SPManager.getInstance().getBoolean("no_wifi_hint", false);
    }
    public static void setWifiDownloadNoHint(boolean value) {
        SPManager.getInstance().putBoolean("no_wifi_hint", value);
    }

    public static void setWifiDownloadOnly(boolean value) {
        SPManager.getInstance().putBoolean("smart_download", value);
    }

    public static void sendBroadcastGPRSRestoreConnectedDownloadTip(){
        Intent intent = new Intent(ACTION_NETWORK_STATUS_CHANGE_GRPS_RESTORE_DOWNLOAD_TIP);
        // Sent through the application context and carries no extras.
        PalmplayApplication.getAppInstance().sendBroadcast(intent);
    }

    public static void sendBroadcastResumeDownload(ArrayList<String> packageNameList){
        Intent intent = new Intent(ACTION_NETWORK_CHECK_FOR_RESUME_DOWNLOAD);
        // The extra's key is the action string itself, so receivers must read the list with this
        // same constant.
        intent.putStringArrayListExtra(PalmPlayNetworkDownloadStateManager.ACTION_NETWORK_CHECK_FOR_RESUME_DOWNLOAD,packageNameList);
        PalmplayApplication.getAppInstance().sendBroadcast(intent);
    }

    /**
     * Built with the singleton, so it posts to the Looper of the thread that first calls
     * getInstance; the no-argument Handler constructor throws if that thread has no Looper.
     */
    private Handler handler = new Handler();
    private PalmPlayNetworkDownloadStateManager(){
    }

    public static PalmPlayNetworkDownloadStateManager getInstance(){
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    instance = new PalmPlayNetworkDownloadStateManager();
                }
            }
        }
        return  instance;
    }

    private boolean  onlineMainCreateFinish = false;
    private boolean  offlineMainCreateFinish = false;
    /**
     * Stays false until a caller sets it, and is never cleared here after being read.
     */
    private boolean needCheckGPRSNetworkRestoreConnectedStartdownloadOnResume = false;
    public Handler getHandler(){
        return handler;
    }
    public boolean isNeedCheckGPRSNetworkRestoreConnectedStartdownloadOnResume() {
        return needCheckGPRSNetworkRestoreConnectedStartdownloadOnResume;
    }

    public boolean isOfflineMainCreateFinish() {
        return offlineMainCreateFinish;
    }

    public boolean isOnlineMainCreateFinish() {
        return onlineMainCreateFinish;
    }

    public void setIsOfflineMainCreateFinish(boolean flag) {
        this.offlineMainCreateFinish = flag;
    }

    public void setIsOnlineMainCreateFinish(boolean flag) {
        this.onlineMainCreateFinish = flag;
    }

    public void setNeedCheckGPRSNetworkRestoreConnectedStartdownloadOnResume(boolean flag) {
        // flag default is false
        needCheckGPRSNetworkRestoreConnectedStartdownloadOnResume = flag;
    }
}
