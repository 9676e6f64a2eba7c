package com.telnovel.palmplay.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.SystemClock;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.util.log.LogUtils;

import java.util.List;

/**
 * Network state (connected, Wi-Fi), the app's download speed, and the Wi-Fi the phone was on
 * before a free-share session switched networks.
 */
public class PalmPlayWifiManager {

    private static PalmPlayWifiManager instance;

    private WifiConfiguration lastConnectedWifiConfiguration;
    private long lastRxBytes = -1;
    private long lastRxTime;
    private long lastSpeed;

    private PalmPlayWifiManager() {
    }

    public static PalmPlayWifiManager getInstance() {
        if (instance == null) {
            synchronized (PalmPlayWifiManager.class) {
                if (instance == null) {
                    instance = new PalmPlayWifiManager();
                }
            }
        }
        return instance;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean netWorkIsConnected() {
        return isNetworkAvailable(PalmplayApplication.getAppInstance());
    }

    /** Whether the phone is connected through Wi-Fi. */
    public static boolean checkWifiIsAvailable() {
        NetworkInfo info = activeNetwork(PalmplayApplication.getAppInstance());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The saved configuration of the Wi-Fi the phone is connected to, or null. */
    public static WifiConfiguration getCurrentConnectedWifiConfiguration(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            if (wifiInfo == null || configurations == null) {
                return null;
            }
            for (WifiConfiguration configuration : configurations) {
                if (configuration.networkId == wifiInfo.getNetworkId()) {
                    return configuration;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    public void setLastConnectedWifiConfigurationBeforeFreeShare(WifiConfiguration configuration) {
        this.lastConnectedWifiConfiguration = configuration;
    }

    /** Bytes per second this app received since the previous call. */
    public synchronized long getNetSpeed() {
        long rxBytes = TrafficStats.getUidRxBytes(Process.myUid());
        long now = SystemClock.elapsedRealtime();
        if (rxBytes == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        if (lastRxBytes >= 0 && now > lastRxTime) {
            lastSpeed = (rxBytes - lastRxBytes) * 1000 / (now - lastRxTime);
        }
        lastRxBytes = rxBytes;
        lastRxTime = now;
        return lastSpeed;
    }
}
