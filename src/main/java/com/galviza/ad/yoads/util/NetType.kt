/*
 * Network type labels; netName is the string that getNetworkType returns and caches.
 */
package com.galviza.ad.yoads.util

enum class NetType constructor(var netName: String) {
    WIFI("WIFI"), NET_2G("2G"), NET_3G("3G"), NET_4G("4G"), UNAVAILABLE("UNAVAILABLE");
}
