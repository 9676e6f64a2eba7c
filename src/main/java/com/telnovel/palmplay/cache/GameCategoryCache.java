/*
 * Provides a lazily created singleton of CommonCategoryCache bound to TYPE_GAME (7) and stored
 * under the file name "GameCategoryCache".
 */
package com.telnovel.palmplay.cache;

public class GameCategoryCache extends CommonCategoryCache {
    private static volatile GameCategoryCache instance;

    public static GameCategoryCache getInstance() {
        if (instance == null) {
            // Locks on the parent class, so creation is serialised with any other code that
            // synchronises on CommonCategoryCache.class.
            synchronized (CommonCategoryCache.class) {
                if (instance == null) {
                    instance = new GameCategoryCache();
                }
            }
        }
        return instance;
    }

    private GameCategoryCache() {
        super(DetailType.TYPE_GAME);
    }


    @Override
    public String getFileName(Object... args) {
        return "GameCategoryCache";
    }
}
