/*
 * Forwards saving of request entities and cache clearing to the shared AdCacheManager instance,
 * callable without creating a facade object.
 */
package com.galviza.ad.yoads.cache

import com.galviza.ad.net.AdCacheManager
import com.galviza.ad.net.RequestParams2

class AdCacheFacade {
    companion object CacheOps {
        fun saveEntity(entity: RequestParams2) {
            AdCacheManager.getInstance().saveEntity(entity)
        }

        fun clearCache() {
            AdCacheManager.getInstance().clearCache(true)
        }
    }
}
