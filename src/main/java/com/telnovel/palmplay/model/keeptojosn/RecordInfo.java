/*
 * Plain data holder with public fields and no behavior, pairing an item and download id with
 * status, page info, counters and flags. The nested enum lists three source values, while
 * productSource itself is a free String.
 */
package com.telnovel.palmplay.model.keeptojosn;

import com.telnovel.palmplay.model.v6_3.PageParamInfo;

public class RecordInfo {
    
    public static enum ProductSource {
        Online, Offline, Share
    }

    public String  itemId;
    public String  downloadID;
    public int status;
    public PageParamInfo pageParamInfo;
    public int continueDownCount;
    public String operateTime;                                    // operation occurrence time
    public int submitCount;                                       // requests count
    public boolean isOffline;
    public boolean isInstall;
    public boolean isManualInstall;

    public String senderIMEI;

	public String productSource;
}
