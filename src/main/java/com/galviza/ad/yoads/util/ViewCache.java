/*
 * Keeps views by string key in a HashMap, one cache per create call. putView replaces any view
 * already under a key, and getView returns null for an unknown key. release empties and drops the
 * map, and a later get or put creates a new empty map, so the cache stays usable.
 */
package com.galviza.ad.yoads.util;

import android.view.View;

import java.util.HashMap;

public class ViewCache {
    private HashMap<String, View> views = new HashMap<>();

    private ViewCache() {
    }

    public static ViewCache create() {
        synchronized (ViewCache.class.getSimpleName()) {
            return new ViewCache();
        }
    }

    public View getView(String key) {
        if (this.views == null) {
            this.views = new HashMap<>();
        }
        // Null covers both a missing key and a key stored with a null view.
        return this.views.containsKey(key) ? this.views.get(key) : null;
    }

    public void putView(String key, View view) {
        if (this.views == null) {
            this.views = new HashMap<>();
        }
        if (this.views.containsKey(key)) {
            this.views.remove(key);
        }
        this.views.put(key, view);
    }

    public void release() {
        if (this.views != null) {
            this.views.clear();
        }
        this.views = null;
    }
}
