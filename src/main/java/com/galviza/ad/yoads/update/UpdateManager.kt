package com.galviza.ad.yoads.update

import android.content.Context
import android.text.TextUtils
import com.galviza.ad.yoads.YoAds
import com.galviza.ad.yoads.cache.AdCacheFacade

/**
 * Runs at SDK init: when the SDK version differs from the one that filled the ad resource cache,
 * the cache is dropped.
 */
class UpdateManager private constructor() {

    fun init(context: Context) {
        val prefs = context.getSharedPreferences("yoads_update", Context.MODE_PRIVATE)
        val version = YoAds.getInstance().versionName
        if (!TextUtils.equals(prefs.getString("sdk_version", null), version)) {
            AdCacheFacade.clearCache()
            prefs.edit().putString("sdk_version", version).apply()
        }
    }

    companion object {
        val instance = UpdateManager()
    }
}
