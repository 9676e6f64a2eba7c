/*
 * Provides the single, eagerly created FeaturedBaseCache for the GAME featured type, whose name
 * selects the ads proxy and CPM views it handles.
 */
package com.telnovel.palmplay.cache.v6_3;

import com.telnovel.palmplay.configs.v6_3.FeaturedType;

public class FeaturedGameCache extends FeaturedBaseCache {
    private static FeaturedGameCache instance = new FeaturedGameCache();

    private FeaturedGameCache() {
        super(FeaturedType.GAME.getTypeName());
    }

    public static FeaturedGameCache getInstance() {
        return instance;
    }
}
