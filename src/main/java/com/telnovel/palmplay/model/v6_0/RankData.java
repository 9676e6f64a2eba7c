/*
 * Wraps a RankChildData under a rank type and forwards the list checks to it, treating a missing
 * data object as an empty list.
 */
package com.telnovel.palmplay.model.v6_0;

public class RankData {
    public String rankType;
    public RankChildData data;

    public RankData() {

    }

    /**
     * Creates an empty RankChildData, so data is non-null for instances built with a type.
     */
    public RankData(String rankType) {
        super();
        this.rankType = rankType;
        data=new RankChildData();
    }

    public boolean isNullData(){
        return data == null;
    }
    public boolean isNullItemList(){
        return isNullData() || data.isNullItemList();
    }
    public boolean isNullSizeItemList(){
        return isNullData() || data.isNullSizeItemList();
    }
    public int sizeItemList(){
        if(isNullData()){
            return 0;
        }
        return data.sizeItemList();
    }

}
