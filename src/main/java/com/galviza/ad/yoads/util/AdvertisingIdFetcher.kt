/*
 * Gets the advertising ID by binding to the Play services identifier service, reading it through
 * AdvertisingIdProxy, and caching the result. The ID is fetched only from background threads,
 * because takeBinder blocks until the connection callback runs.
 */
package com.galviza.ad.yoads.util

import android.content.Context
import android.content.Intent
import android.os.Looper

object AdvertisingIdFetcher {

    /**
     * Once this is non-null, every later call returns it without binding again.
     */
    private var cachedAdvertisingId: String? = null

    fun getAdvertisingId(context: Context): String? {
        if (cachedAdvertisingId != null) {
            return cachedAdvertisingId
        } else if (Looper.getMainLooper() == Looper.myLooper()) {
            return cachedAdvertisingId
        } else {
            val pm = context.packageManager
            try {
                // If looking up the Play Store package throws, the method returns an empty string
                // and caches nothing.
                pm.getPackageInfo("com.android.vending", 0)
            } catch (e: Exception) {
                return ""
            }
            val connection = AdIdServiceConnection()
            val adIntent = Intent("com.google.android.gms.ads.identifier.service.START")
            adIntent.setPackage("com.google.android.gms")
            // If bindService returns false, the method returns the unchanged cache.
            if (context.bindService(adIntent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    cachedAdvertisingId = AdvertisingIdProxy(connection.takeBinder()).getAdvertisingId()
                } finally {
                    // The service is unbound even when takeBinder or the transaction throws; the
                    // exception still propagates.
                    context.unbindService(connection)
                }
            }
            return cachedAdvertisingId
        }
    }
}
