/*
 * Song entry that adds a singer name and a selection flag to CommonInfo.
 */
package com.telnovel.palmplay.model.v6_1;

import com.telnovel.palmplay.model.CommonInfo;

public class MusicSong extends CommonInfo {
    public String singer;

    public boolean isSelected = false;

    public MusicSong() {
        // Each new song starts with the inherited cus_detailType set to 2.
        cus_detailType = 2;
    }
}
