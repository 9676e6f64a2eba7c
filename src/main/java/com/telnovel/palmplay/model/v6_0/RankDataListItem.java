/*
 * One entry in a rank list, with media details such as singer, image, score and format plus a
 * selection flag; it can be duplicated either by clone or by copy.
 */
package com.telnovel.palmplay.model.v6_0;

import com.telnovel.palmplay.model.CommonInfo;

public class RankDataListItem extends CommonInfo implements Cloneable{

    public String star;
    public String singer;
    public String singerID;
    public String imgUrl;
    public float score;
    public String downloadUrl;
    public String format;
    public String author;
    public boolean isSelected=false;

    @Override
    public Object clone() {
        return (RankDataListItem) super.clone();
    }

    /**
     * Builds a new item and lets the superclass copy the inherited fields into it, then copies
     * star, singer, singerID, imgUrl and isSelected; the other fields declared here keep their
     * defaults in the copy.
     */
    public RankDataListItem copy() {
        RankDataListItem rankDataListItem = new RankDataListItem();
        super.copy(rankDataListItem);
        rankDataListItem.star = star;
        rankDataListItem.singer = singer;
        rankDataListItem.singerID = singerID;
        rankDataListItem.imgUrl = imgUrl;
        rankDataListItem.isSelected=isSelected;
        return rankDataListItem;
    }


    @Override
    public String toString() {
        return "RankDataListItem{" +
                "star='" + star + '\'' +
                ", " + super.toString() +
                '}';
    }
}
