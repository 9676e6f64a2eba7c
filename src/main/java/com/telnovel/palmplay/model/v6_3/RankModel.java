/*
 * Wraps a rank type string and its RankDataModel. clone shares the same rankData, while copy also
 * copies it through RankDataModel.copy, which limits which fields carry over.
 */
package com.telnovel.palmplay.model.v6_3;

import com.telnovel.util.log.LogUtils;

/**
 * 请求RANK 返回的数据POJO
 *
 */
public class RankModel implements Cloneable{
    public String rankType;
    public RankDataModel rankData;

    @Override
    public Object clone() {
        RankModel o = null;
        try {
            o = (RankModel) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.e(e);
        }
        return o;
    }

    /**
     * A null rankData stays null in the copy instead of becoming an empty model.
     */
    public RankModel copy(){
        RankModel rankModel = new RankModel();
        rankModel.rankType = this.rankType;
        rankModel.rankData = this.rankData == null ? null : this.rankData.copy();
        return rankModel;
    }

    @Override
    public String toString() {
        return "RankModel{" +
                "rankType='" + rankType + '\'' +
                ", rankData=" + rankData +
                '}';
    }
}
