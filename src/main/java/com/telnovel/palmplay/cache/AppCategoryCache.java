package com.telnovel.palmplay.cache;

/**
 * Holds the singleton category cache built with type 6 and stored under the file name
 * "AppCategoryCache"; resetInstance drops it so the next getInstance builds a fresh one.
 */
public class AppCategoryCache extends CommonCategoryCache {
    private static volatile AppCategoryCache instance = null;

    private AppCategoryCache() {
        super(6);
    }

    public static AppCategoryCache getInstance() {
        if (instance == null) {
            // Locks on CommonCategoryCache.class, with the volatile field giving double-checked
            // creation.
            synchronized (CommonCategoryCache.class) {
                if (instance == null) {
                    instance = new AppCategoryCache();
                }
            }
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public String getFileName(Object... params) {

        return "AppCategoryCache";
    }
}
