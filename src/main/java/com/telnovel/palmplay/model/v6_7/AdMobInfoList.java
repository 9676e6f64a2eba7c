/*
 * Holds a list of AdMobInfo entries; dataList may be null.
 */
package com.telnovel.palmplay.model.v6_7;

import java.util.List;

public class AdMobInfoList {

    public List<AdMobInfo> dataList;
}
