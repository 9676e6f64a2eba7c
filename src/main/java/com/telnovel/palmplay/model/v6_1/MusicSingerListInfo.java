/*
 * One page of singers with ads, hot keywords and paging fields; the size helpers return 0 for a
 * null list or array instead of throwing.
 */
package com.telnovel.palmplay.model.v6_1;

import com.telnovel.palmplay.model.v6_3.BannerModel;

import java.util.List;

public class MusicSingerListInfo {
    public List<BannerModel> adList;

    public List<MusicSinger> singerList;
    public String[]hotKeyList;

    public int pageIndex;
    public int pageSum;
    public boolean isPageLast;


    public boolean isNullSingerList() {
        return null == singerList;
    }


    /**
     * 安全调用，singerList 为空时返回0
     */
    public int sizeOfSingerList() {
        // A null list counts as 0, so a caller can loop up to this value without its own null
        // check.
        return isNullSingerList() ? 0 : singerList.size();
    }


    public boolean isNullHotKeyList() {
        return null == hotKeyList;
    }


    /**
     * 安全调用，hotKeyList 为空时返回0
     */
    public int lenOfHotKeyList() {
        // The same rule holds for the hot keyword array: null gives length 0.
        return isNullHotKeyList() ? 0 : hotKeyList.length;
    }
}
