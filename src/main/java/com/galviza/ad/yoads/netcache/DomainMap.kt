package com.galviza.ad.yoads.netcache

import com.galviza.ad.net.AdCacheManager

/**
 * The ad page resources that the ad WebViews take from the local cache: URL suffix to mime type.
 * cache loads a resource from the cache, downloading it on first use.
 */
object DomainMap {
    val map: Map<String?, String?> = linkedMapOf(
        ".css" to "text/css",
        ".js" to "application/javascript",
        ".png" to "image/png",
        ".jpg" to "image/jpeg",
        ".jpeg" to "image/jpeg",
        ".gif" to "image/gif",
        ".webp" to "image/webp"
    )

    val cache: AdCacheManager
        get() = AdCacheManager.getInstance()
}
