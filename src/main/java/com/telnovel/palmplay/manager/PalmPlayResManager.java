/*
 * Static cleanup points that drop cached data and stop background work. releaseWhenMainExit, for
 * when the main screen exits, clears the installed-app list, try-listen URLs and search tag
 * caches, stops the music service and always returns true. releaseWhenRouteChange cancels tracked
 * HTTP requests, clears featured, start-up tab, recommend-install and search tag caches, and
 * cancels the system message notification.
 */
package com.telnovel.palmplay.manager;

import com.telnovel.palmplay.cache.DetailCache;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.cache.v6_1.TryListenUrlCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedAppCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedGameCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedHomeCache;
import com.telnovel.palmplay.cache.v6_3.RecommendInstallCache;
import com.telnovel.palmplay.cache.v6_4.SearchTagCache_v6_4;
import com.telnovel.palmplay.cache.v6_4.SearchTagItemCache;
import com.telnovel.palmplay.music.MusicPlayerService;
import com.telnovel.palmplay.service.PalmplaySysService;

public class PalmPlayResManager {

    /**
     * force release info and memory,when exit main.
     * */
    public static boolean releaseWhenMainExit(){
        InstalledAppManager.getInstance().release();
        TryListenUrlCache.getInstance().releaseAndClear();
        SearchTagCache_v6_4.getInstance().releaseAndClear();
        SearchTagItemCache.getInstance().releaseAndClear();
        SearchTagItemCache.getInstance().releaseAndClear();
        MusicPlayerService.stopService();
        return true;
    }

    /**
     * when route changed,force release info and memory.
     * */
    public static void releaseWhenRouteChange(boolean isExit){
        HttpRequestTracerManager.getInstance().removeAll();
        FeaturedHomeCache.getInstance().releaseAndClear();
        FeaturedAppCache.getInstance().releaseAndClear();
        FeaturedGameCache.getInstance().releaseAndClear();
        PalmplaySysService.cancelSysMsgNotification();
        StartUpTabsCache.getInstance().release();
        RecommendInstallCache.getInstance().release();
        SearchTagCache_v6_4.getInstance().releaseAndClear();
        // Unlike the caches above, the detail cache is reset as a whole instance instead of being
        // cleared.
        DetailCache.resetInstance();
    }
}
