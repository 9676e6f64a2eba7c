/*
 * Serializable singer entry with an ID, an index character, two image fields and a selection flag.
 */
package com.telnovel.palmplay.model.v6_1;

import com.telnovel.palmplay.model.CommonInfo;

import java.io.Serializable;

public class MusicSinger extends CommonInfo implements Serializable {

    /**
     * A fixed serial version keeps Java serialization from deriving a new one on its own.
     */
    private static final long serialVersionUID = 6700910292937813850L;
	public String singerID;
    public String idxChar;
    public String imgUrl;
    public String singerBanner;

    public boolean isSelected = false;
}
