/*
 * One rank section with its id, star value and list of entries. It adds a toString and null-safe
 * checks on itemList to the inherited common fields.
 */
package com.telnovel.palmplay.model.v6_0;

import com.telnovel.palmplay.model.CommonInfo;

import java.util.List;

public class RankChildData extends CommonInfo {

    public String rankID;
    public String star;
    public List<RankDataListItem> itemList;

    @Override
    public String toString() {
        return "RankChildData [star=" + star + ", versionName=" + versionName
                + ", rankID=" + rankID + ", itemList=" + itemList
                + ", itemID=" + itemID + ", observerStatus=" + observerStatus
                + ", name=" + name + ", size=" + size + ", packageName="
                + packageName + ", version=" + version + ", downloadCount="
                + downloadCount + "]";
    }

    public boolean isNullItemList(){
        return itemList == null;
    }
    public boolean isNullSizeItemList(){
        return isNullItemList() || itemList.size() == 0;
    }
    /**
     * Counts 0 for a null list, so callers can loop without a null check; RankData.sizeItemList
     * delegates here.
     */
    public int sizeItemList(){
        if(isNullItemList()){
            return 0;
        }
        return itemList.size();
    }
}
