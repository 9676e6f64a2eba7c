/*
 * Keeps interstitial holders in an in-memory map by string key; null keys or holders are ignored
 * on put and give null on get.
 */
package com.galviza.ad.yoads.core

import com.galviza.ad.yoads.model.InterstitialAdHolder

internal object YoAdCache {
    private val cache = HashMap<String, InterstitialAdHolder>()

    fun put2(key: String?, holder: InterstitialAdHolder?) {
        if (holder != null && key != null) {
            cache[key] = holder
        }
    }

    /**
     * Returns true for any non-null key, whether or not an entry was there.
     */
    fun remove(key: String?): Boolean {
        if (key != null) {
            cache.remove(key)
            return true
        }

        return false
    }

    fun get(key: String?): InterstitialAdHolder? {
        if (key == null) return null

        return cache[key]
    }
}
