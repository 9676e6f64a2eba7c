/*
 * Keeps ad web views grouped by featured tab (home, game, app) in one instance created when the
 * class loads. Each tab has its own map from banner URL to its CpmAdsView. addCpmAdView creates a
 * tab's map on its first insert, and getCpmAdView looks views up by tab and URL. destroyView tears
 * down every view of one tab and drops that tab's map. Type strings are matched against
 * FeaturedType names ignoring case, and all three methods ignore any other type. No method is
 * synchronized, so the maps carry no locking.
 */
package com.telnovel.palmplay.ads_v6_8.cpm;

import android.view.ViewGroup;

import com.telnovel.palmplay.configs.v6_3.FeaturedType;

import java.util.HashMap;
import java.util.Map;

public class CpmAdCache {
    private HashMap<String, CpmAdsView> homeViews;
    private HashMap<String, CpmAdsView> gameViews;
    private HashMap<String, CpmAdsView> appViews;
    /**
     * A plain flag with a chaining setter; nothing else in this class reads or changes it.
     */
    private boolean dataSource = false;

    /**
     * Because the instance is built at class load, getInstance needs no null check or lock. The
     * maps it holds are still unguarded.
     */
    private static volatile CpmAdCache instance = new CpmAdCache();

    private CpmAdCache() {
    }

    public static CpmAdCache getInstance() {
        return instance;
    }

    /**
     * A second view for the same tab and banner URL replaces the first in the map without
     * destroying it. An unrecognized type is dropped silently.
     */
    public void addCpmAdView(String type, String bannerUrl, CpmAdsView view) {
        if (FeaturedType.HOME.getTypeName().equalsIgnoreCase(type)) {
            if (homeViews == null) {
                homeViews = new HashMap<String, CpmAdsView>(8);
            }
            homeViews.put(bannerUrl, view);
        } else if (FeaturedType.GAME.getTypeName().equalsIgnoreCase(type)) {
            if (gameViews == null) {
                gameViews = new HashMap<String, CpmAdsView>(8);
            }
            gameViews.put(bannerUrl, view);
        } else if (FeaturedType.APP.getTypeName().equalsIgnoreCase(type)) {
            if (appViews == null) {
                appViews = new HashMap<String, CpmAdsView>(8);
            }
            appViews.put(bannerUrl, view);
        }
    }

    /**
     * Each view in the chosen tab is destroyed and then removed from its parent ViewGroup, so no
     * layout keeps showing a destroyed WebView.
     */
    public void destroyView(String type) {
        if (FeaturedType.HOME.getTypeName().equalsIgnoreCase(type)) {
            if (homeViews != null) {
                for (Map.Entry<String, CpmAdsView> entry : homeViews.entrySet()) {
                    CpmAdsView mapValue = entry.getValue();
                    mapValue.destroy();
                    // The parent is cast to ViewGroup, so views are expected to sit in a ViewGroup
                    // when they are attached at all.
                    if (mapValue.getParent() != null) {
                        ((ViewGroup) mapValue.getParent()).removeView(mapValue);
                    }
                }
                homeViews.clear();
                // Setting the map to null, not just clearing it, makes getCpmAdView return null
                // for this tab until addCpmAdView builds a new map.
                homeViews = null;
            }
        } else if (FeaturedType.GAME.getTypeName().equalsIgnoreCase(type)) {
            if (gameViews != null) {
                for (Map.Entry<String, CpmAdsView> entry : gameViews.entrySet()) {
                    CpmAdsView mapValue = entry.getValue();
                    mapValue.destroy();
                    if (mapValue.getParent() != null) {
                        ((ViewGroup) mapValue.getParent()).removeView(mapValue);
                    }
                }
                gameViews.clear();
                gameViews = null;
            }
        } else if (FeaturedType.APP.getTypeName().equalsIgnoreCase(type)) {
            if (appViews != null) {
                for (Map.Entry<String, CpmAdsView> entry : appViews.entrySet()) {
                    CpmAdsView mapValue = entry.getValue();
                    mapValue.destroy();
                    if (mapValue.getParent() != null) {
                        ((ViewGroup) mapValue.getParent()).removeView(mapValue);
                    }
                }
                appViews.clear();
                appViews = null;
            }
        }
    }

    /**
     * Returns null for an unknown type, for a tab never filled or already destroyed, or for a URL
     * that is not cached.
     */
    public CpmAdsView getCpmAdView(String type, String bannerUrl) {
        CpmAdsView views = null;
        if (FeaturedType.HOME.getTypeName().equalsIgnoreCase(type)) {
            if (homeViews != null) {
                views = homeViews.get(bannerUrl);
            }
        } else if (FeaturedType.GAME.getTypeName().equalsIgnoreCase(type)) {
            if (gameViews != null) {
                views = gameViews.get(bannerUrl);
            }
        } else if (FeaturedType.APP.getTypeName().equalsIgnoreCase(type)) {
            if (appViews != null) {
                views = appViews.get(bannerUrl);
            }
        }
        return views;
    }

    public boolean getDataSource() {
        return dataSource;
    }

    /**
     * Returns this so calls can be chained off getInstance().
     */
    public CpmAdCache setDataSource(boolean dataSource) {
        this.dataSource = dataSource;
        return this;
    }
}
