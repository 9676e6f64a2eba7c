/*
 * Provides the single, eagerly created FeaturedBaseCache for the HOME featured type, whose name
 * selects the ads proxy and CPM views it handles.
 */
package com.telnovel.palmplay.cache.v6_3;

import com.telnovel.palmplay.configs.v6_3.FeaturedType;

public class FeaturedHomeCache extends FeaturedBaseCache {
    private static FeaturedHomeCache instance = new FeaturedHomeCache();

    private FeaturedHomeCache() {
        super(FeaturedType.HOME.getTypeName());
    }

    public static FeaturedHomeCache getInstance() {
        return instance;
    }
}
