/*
 * Provides the single, eagerly created FeaturedBaseCache for the APP featured type, whose name
 * selects the ads proxy and CPM views it handles.
 */
package com.telnovel.palmplay.cache.v6_3;

import com.telnovel.palmplay.configs.v6_3.FeaturedType;

public class FeaturedAppCache extends FeaturedBaseCache {
    private static FeaturedAppCache instance = new FeaturedAppCache();

    private FeaturedAppCache() {
        super(FeaturedType.APP.getTypeName());
    }


    public static FeaturedAppCache getInstance() {
        return instance;
    }
}
