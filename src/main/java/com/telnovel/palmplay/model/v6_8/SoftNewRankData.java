/*
 * Holds three separate RankDataListItem lists, any of which may be null.
 */
package com.telnovel.palmplay.model.v6_8;

import com.telnovel.palmplay.model.v6_0.RankDataListItem;

import java.util.List;

public class SoftNewRankData {
    public List<RankDataListItem> threeDayList;
    public List<RankDataListItem> sevenDayList;
    public List<RankDataListItem> furtherList;
}
