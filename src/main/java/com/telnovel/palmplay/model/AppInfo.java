/*
 * App entry that adds detail-page data to the base fields of CommonInfo. The constructor sets
 * cus_detailType to 6, and getSubType falls back to this value when detailType matches none of its
 * known types.
 */
package com.telnovel.palmplay.model;

import android.text.TextUtils;

import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_0.TagItem;

import java.io.Serializable;
import java.util.List;

public class AppInfo extends CommonInfo implements Serializable {
    public int star;
    public String isSelect;//是否被选中，T:被选中，F:没有被选中

    public String[] screenshot;
    public String[] smallScreenshot;
    public List<CommentInfo> comment;

    public String descInfo;
    public String zone;
    public String hasComment;

    public String isOffline;

    public int progress;
    public long startTime = 0;

    public String sourceTag;//标记哪个页面的应用
    public List<TagItem> tagList;
    public List<RankDataListItem> recommendList;
    public float score;//应用评分
    public boolean isNew;
    public String feedbackUrl;

    public int hotPosition;//应用的Hot位置
    public AppInfo()
    {
        this.cus_detailType = 6;
    }
    public boolean isHideRate() {
        boolean isHide = false;
        if (!TextUtils.isEmpty(outerUrl) && outerUrl.startsWith("market://details?id=")) {
            isHide = true;
            downloadCount = null;
        }
        return isHide;
    }
   /**
    * Only the exact string "T" counts as offline; null, empty, "F" or lowercase "t" all give
    * false.
    */
   public boolean isOffline(){
       return !TextUtils.isEmpty(isOffline) && "T".equals(isOffline);
   }
    @Override
    public String toString() {
        // Calls getPrice(false), so the stored price is printed whether or not it has been paid.
        return "AppInfo [star=" + star + ", versionName=" + versionName + ", comment=" + comment + ", progress=" + progress + ", startTime=" + startTime
                + ", itemID=" + itemID + ", observerStatus=" + observerStatus
                + ", cus_detailType=" + cus_detailType + ", iconUrl=" + iconUrl + ", name=" + name + ", size=" + size + ", packageName="
                + packageName + ", version=" + version + ", price=" + getPrice(false) + ", isGrp=" + isGrp
                + ", flag=" + flag + ", downloadCount=" + downloadCount + "]";
    }


}
