/*
 * Reports the current network as a NetType label string and caches the first Wi-Fi or mobile
 * result in a companion field, so later calls skip ConnectivityManager. getNetworkType fills that
 * cache through setNetworkType, which turns null into the 2G label. isNetworkAvailable queries the
 * active network on each call and does not touch the cache. allowSslError returns false for any
 * input.
 */
package com.galviza.ad.yoads.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.http.SslError
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.webkit.WebView

class NetworkUtils2 {

    companion object NetworkHelper {

        /**
         * Shared for the life of the process. Once it is non-empty, getNetworkType returns it
         * without checking again, so a switch from Wi-Fi to mobile is not reflected until
         * setNetworkType overwrites it.
         */
        private var netType: String? = null


        private fun getCachedNetType(): String? {
            return netType
        }

        private fun setCachedNetType(netType: String?) {
            // Refers to the companion's field, because companion members can be reached through
            // the class name.
            NetworkUtils2.netType = netType
        }

        fun getNetworkType(context: Context): String? {
            // An empty string counts as unset, so it leads to a fresh query.
            if (!TextUtils.isEmpty(getCachedNetType())) {
                return getCachedNetType() ?: NetType.NET_2G.netName
            }
            // The default result. It is returned without caching when there is no active network,
            // when neither Wi-Fi nor mobile is connected or connecting, or when the lookup throws.
            var netType = NetType.UNAVAILABLE.netName
            try {
                val cm =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = cm.activeNetworkInfo
                if (info == null || !info.isAvailable) {
                    return netType
                }
                // Wi-Fi is checked before mobile, so a device with both connected reports WIFI.
                // CONNECTING counts the same as CONNECTED.
                val ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                if (ni?.state == NetworkInfo.State.CONNECTED || ni?.state == NetworkInfo.State.CONNECTING) {
                    netType = NetType.WIFI.netName
                    setNetworkType(netType)
                    return netType
                }
                val mi = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                if (mi?.state == NetworkInfo.State.CONNECTED || mi?.state == NetworkInfo.State.CONNECTING) {
                    // The subtype comes from the active network info, not from mi. HSPAP maps to
                    // "3G", while LTE and IWLAN map to "4G". An unlisted subtype such as
                    // NETWORK_TYPE_NR gives "UNAVAILABLE", and that label is still cached.
                    when (info.subtype) {
                        TelephonyManager.NETWORK_TYPE_CDMA -> netType = NetType.NET_2G.netName
                        TelephonyManager.NETWORK_TYPE_GPRS -> netType = NetType.NET_2G.netName
                        TelephonyManager.NETWORK_TYPE_EDGE -> netType = NetType.NET_2G.netName
                        TelephonyManager.NETWORK_TYPE_IDEN -> netType = NetType.NET_2G.netName
                        TelephonyManager.NETWORK_TYPE_1xRTT -> netType = NetType.NET_2G.netName
                        TelephonyManager.NETWORK_TYPE_GSM -> netType = NetType.NET_2G.netName
                        TelephonyManager.NETWORK_TYPE_UMTS -> netType = NetType.NET_3G.netName
                        TelephonyManager.NETWORK_TYPE_EVDO_0 -> netType = NetType.NET_3G.netName
                        TelephonyManager.NETWORK_TYPE_EVDO_A -> netType = NetType.NET_3G.netName
                        TelephonyManager.NETWORK_TYPE_EVDO_B -> netType =
                            NetType.NET_3G.netName
                        TelephonyManager.NETWORK_TYPE_HSDPA -> netType = NetType.NET_3G.netName
                        TelephonyManager.NETWORK_TYPE_HSPA -> netType = NetType.NET_3G.netName
                        TelephonyManager.NETWORK_TYPE_HSUPA -> netType = NetType.NET_3G.netName
                        TelephonyManager.NETWORK_TYPE_EHRPD -> netType =
                            NetType.NET_3G.netName
                        TelephonyManager.NETWORK_TYPE_HSPAP -> netType =
                            NetType.NET_3G.netName
                        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> netType =
                            NetType.NET_3G.netName
                        TelephonyManager.NETWORK_TYPE_LTE -> netType =
                            NetType.NET_4G.netName
                        TelephonyManager.NETWORK_TYPE_IWLAN -> netType =
                            NetType.NET_4G.netName
                        else -> netType = NetType.UNAVAILABLE.netName
                    }
                    setNetworkType(netType)
                    return netType
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return netType
        }

        /**
         * Lets outside code override the cache. A null argument stores "2G" rather than clearing
         * it, so passing null never forces a fresh query.
         */
        fun setNetworkType(netType: String?) {
            setCachedNetType(netType ?: NetType.NET_2G.netName)
        }

        // SSL errors are never ignored
        fun allowSslError(view: WebView?, error: SslError?): Boolean {
            return false
        }

        /**
         * Returns false for a null context or when there is no active network; otherwise it
         * returns the network's isAvailable flag.
         */
        fun isNetworkAvailable(context: Context?): Boolean {
            if (context != null) {
                val cm =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = cm.activeNetworkInfo
                if (info != null) {
                    return info.isAvailable
                }
            }
            return false
        }
    }
}
