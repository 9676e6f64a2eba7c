/*
 * CommonInfo variant with detail type 8 whose sub type is derived from its itemType string by
 * DetailType.getType; progress starts at 0.
 */
package com.telnovel.palmplay.model;

import com.telnovel.palmplay.cache.DetailType;

public class MultiInfo extends CommonInfo {

    public String itemType;
    public int progress=0;

    public MultiInfo() {
        cus_detailType = 8;
    }

    @Override
    public int getSubType() {
        return DetailType.getType(itemType);
    }


}
