package com.telnovel.palmplay.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.alonefuction.NewVersionTipActivity;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.service.UpdateService;
import com.telnovel.palmplay.thirdlauncher.PackageCommentParser;
import com.telnovel.util.log.LogUtils;

import java.io.File;

/**
 * This app's own version and channel, the newer client version the server announced (startup and
 * check_client_version answers), and the state of the self-update.
 */
public class PalmPlayVersionManager {

    /** Used when the APK's comment names no channel. */
    private static final String DEFAULT_CHANNEL = "default";

    private static PalmPlayVersionManager instance;
    private static String channel;

    private ClientVersion onlineClientVersion;
    private ClientVersion offlineClientVersion;
    private volatile boolean updating;
    private volatile boolean installing;
    private volatile boolean updateFailed;

    private PalmPlayVersionManager() {
    }

    public static PalmPlayVersionManager getInstance() {
        if (instance == null) {
            synchronized (PalmPlayVersionManager.class) {
                if (instance == null) {
                    instance = new PalmPlayVersionManager();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return PalmplayApplication.getAppInstance();
    }

    private static PackageInfo myPackageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    public static String getMyPackageName() {
        return context().getPackageName();
    }

    public static int getTargetSdkVersion() {
        return context().getApplicationInfo().targetSdkVersion;
    }

    /** The distribution channel: the "channel" entry of this APK's comment. */
    public static String getChannelType() {
        if (channel == null) {
            String value = null;
            try {
                PackageCommentParser parser = new PackageCommentParser();
                parser.parse(new File(context().getPackageCodePath()));
                value = parser.getConfigValue("channel");
            } catch (Exception e) {
                LogUtils.e(e);
            }
            channel = TextUtils.isEmpty(value) ? DEFAULT_CHANNEL : value;
        }
        return channel;
    }

    public int getCurClientVersionCode() {
        PackageInfo info = myPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    public String getAppVersionName() {
        PackageInfo info = myPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** The client version in the answer, or null; kept as the new version when it is newer. */
    private static ClientVersion parse(JsonObject json) {
        if (json == null || !json.has("versionCode")) {
            return null;
        }
        ClientVersion version = ClientVersion.fromJson(json);
        if (version == null || version.versionCode <= getInstance().getCurClientVersionCode()) {
            return null;
        }
        return version;
    }

    public static ClientVersion parseToOnlineClientVersion(JsonObject json) {
        ClientVersion version = parse(json);
        getInstance().onlineClientVersion = version;
        return version;
    }

    public static ClientVersion parseToOfflineClientVersion(JsonObject json) {
        ClientVersion version = parse(json);
        getInstance().offlineClientVersion = version;
        return version;
    }

    /** The newer client version known, from the online server first; null when there is none. */
    public ClientVersion getNewClientVersionInfo() {
        return onlineClientVersion != null ? onlineClientVersion : offlineClientVersion;
    }

    public boolean hasNewClientVersion() {
        return getNewClientVersionInfo() != null;
    }

    public boolean hasNewVersionMark(Context context) {
        return hasNewClientVersion();
    }

    public boolean isForceUpdate() {
        ClientVersion version = getNewClientVersionInfo();
        return version != null && version.isForceUpdateWithTransverter();
    }

    /**
     * Offers an optional update: opens the new-version tip when a newer, not forced version is
     * known. Returns whether it did.
     */
    public boolean checkNewVersionCallback(Activity activity) {
        if (!hasNewClientVersion() || isForceUpdate() || activity == null || activity.isFinishing()) {
            return false;
        }
        NewVersionTipActivity.into(activity, false, null);
        return true;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setIsUpdating(boolean updating) {
        this.updating = updating;
    }

    /** Whether the download running is the version announced by the offline server. */
    public boolean isOfflineUpdating() {
        return updating && onlineClientVersion == null && offlineClientVersion != null;
    }

    public boolean isInstalling() {
        return installing;
    }

    public void setInstalling(boolean installing) {
        this.installing = installing;
    }

    public void setUpdateFailed(boolean updateFailed) {
        this.updateFailed = updateFailed;
    }

    /** After a failed self-update download, starts it again (when the network is back). */
    public void updateRetry(Context context) {
        ClientVersion version = getNewClientVersionInfo();
        if (updateFailed && !updating && version != null) {
            updateFailed = false;
            updating = true;
            UpdateService.downloadNewVersion(context, version, false, onlineClientVersion == null, null);
        }
    }
}
