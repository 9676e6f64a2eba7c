/*
 * Works out what kind of network connection the device has and whether any network is usable, by
 * reading ConnectivityManager's NetworkInfo. getNetworkState compares the active network with the
 * Wi-Fi and mobile entries: Wi-Fi wins when it is connected or connecting, and otherwise the
 * active network's subtype picks a 2G, 3G, 4G or generic mobile state. Each call to
 * getNetworkState also passes the chosen state's name to PhoneDeviceInfo.setNetType.
 * isNetworkAvailable is a lighter check that changes nothing and only reports whether an active
 * network is available.
 */
package com.telnovel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.telnovel.util.log.LogUtils;

public class NetworkUtils {
    /**
     * 获取网络状态
     */
    public static NetworkState getNetworkState(Context context) {
        // Starts as UNAVAILABLE and stays that way if the connectivity service is missing, there
        // is no active network, or neither Wi-Fi nor mobile is connected or connecting.
        NetworkState netState = NetworkState.UNAVAILABLE;
        ConnectivityManager connectivity = null;
        NetworkInfo info = null;
        NetworkInfo wifiNetworkInfo = null;
        NetworkInfo mobileNetworkInfo = null;
        // The context must not be null here, because this method does not test it the way
        // isNetworkAvailable does.
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            info = connectivity.getActiveNetworkInfo();
            wifiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mobileNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info == null || !info.isAvailable()) {
                netState = NetworkState.UNAVAILABLE;
            }
        }

        // An active network that exists and is available is the only way into the classification
        // below; anything else ends as UNAVAILABLE.
        if (info != null && info.isAvailable()) {
            if (wifiNetworkInfo != null) {
                NetworkInfo.State wifi = wifiNetworkInfo.getState();
                if (netState != null) {
                    if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                        netState = NetworkState.WIFI;
                    }
                }
            }

            // Mobile is checked after Wi-Fi, and only when Wi-Fi is not CONNECTED or CONNECTING.
            if (mobileNetworkInfo != null && netState != NetworkState.WIFI) {
                NetworkInfo.State mobile = mobileNetworkInfo.getState();
                if (mobile != null) {
                    if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {

                        // The subtype is read from the active network's info, not from
                        // mobileNetworkInfo. For example, with Wi-Fi disconnected, mobile
                        // CONNECTED and an active subtype of NETWORK_TYPE_LTE, the result is
                        // NET_4G. A subtype not listed here, such as NETWORK_TYPE_NR, falls to
                        // GNET.
                        switch (info.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS: // 2g gprs
                            case TelephonyManager.NETWORK_TYPE_EDGE: // 2g edge
                            case TelephonyManager.NETWORK_TYPE_CDMA: // 2g CDMA
                            case TelephonyManager.NETWORK_TYPE_IDEN: // 2.5g iden
                            case TelephonyManager.NETWORK_TYPE_GSM: // 2g gsm
                            case TelephonyManager.NETWORK_TYPE_1xRTT: // 2g 1xrtt
                                netState = NetworkState.NET_2G; // ~ 50-100 kbps
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS: // 3g umts
                            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3g deo a
                            case TelephonyManager.NETWORK_TYPE_HSDPA: // 3g 2.4 ~ 14.4 Mbps
                            case TelephonyManager.NETWORK_TYPE_HSPA: // 3g 0.7-1.7 Mbps(htc)
                            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3g deo b
                            case TelephonyManager.NETWORK_TYPE_EHRPD: // 3g ehrpd
                            case TelephonyManager.NETWORK_TYPE_HSUPA: // 3g 1-23Mbps
                            case TelephonyManager.NETWORK_TYPE_HSPAP: // 3g
                            case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3g deo 0
                            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                netState = NetworkState.NET_3G; // ~ 2-14 Mbps
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE: // 4g LTE
                            case TelephonyManager.NETWORK_TYPE_IWLAN: // 4g IWLAN
                                netState = NetworkState.NET_4G;
                                break;
                            default:
                                netState = NetworkState.GNET;
                                break;
                        }
                    }
                }
            }
        } else {
            netState = NetworkState.UNAVAILABLE;
        }
        // Every branch above assigns a constant, so netState is non-null when its name is
        // recorded.
        PhoneDeviceInfo.setNetType(netState.getName());
        return netState;
    }

    /**
     * Returns false for a null context, a missing connectivity service or no active network, and
     * otherwise returns the active network's isAvailable(). Unlike getNetworkState, it does not
     * update PhoneDeviceInfo.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            } else {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info == null) {
                    return false;
                } else {
                    LogUtils.i("isNetworkAvailable  info  "+info);
                    return info.isAvailable();
                }

            }
        }
    }
}
