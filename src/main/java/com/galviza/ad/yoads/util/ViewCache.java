package com.galviza.ad.yoads.util;

import android.view.View;

import java.util.HashMap;

/**
 * Maps string keys to views. After release() the map is rebuilt on the next get or put, so the
 * cache stays usable.
 */
public class ViewCache {
    private HashMap<String, View> views = new HashMap<>();

    private ViewCache() {
    }

    public static ViewCache create() {
        synchronized (ViewCache.class.getSimpleName()) {
            return new ViewCache();
        }
    }

    public View getView(String str) {
        if (this.views == null) {
            this.views = new HashMap<>();
        }
        // Returns null both for an absent key and for a key stored with a null view.
        return this.views.containsKey(str) ? this.views.get(str) : null;
    }

    public void putView(String str, View view) {
        if (this.views == null) {
            this.views = new HashMap<>();
        }
        if (this.views.containsKey(str)) {
            this.views.remove(str);
        }
        this.views.put(str, view);
    }

    public void release() {
        if (this.views != null) {
            this.views.clear();
        }
        this.views = null;
    }
}
