/*
 * Carries a pair of page strings, the page the user came from (lastPage) and the current one
 * (curPage), as a Parcelable so it can travel in an Intent or Bundle. Both fields start as
 * PageConstants.None. The setters and the two-string constructor ignore null or empty input, so
 * through them a field never becomes empty. The remaining methods refill or advance the pair from
 * an Intent, a Bundle or another pair.
 */
package com.telnovel.palmplay.model.v6_3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PageParamInfo implements Parcelable {
    private String lastPage = PageConstants.None;
    private String curPage = PageConstants.None;



    /**
     * Reads in the order writeToParcel writes, lastPage then curPage; changing one order without
     * the other swaps the fields. Values read here bypass the empty check.
     */
    protected PageParamInfo(Parcel in) {
        lastPage = in.readString();
        curPage = in.readString();
    }

    public PageParamInfo(String lastPage, String curPage) {
        if (!TextUtils.isEmpty(lastPage))
            this.lastPage = lastPage;
        if (!TextUtils.isEmpty(curPage))
            this.curPage = curPage;
    }

    public PageParamInfo() {

    }

    public static final Creator<PageParamInfo> CREATOR = new Creator<PageParamInfo>() {
        @Override
        public PageParamInfo createFromParcel(Parcel in) {
            return new PageParamInfo(in);
        }

        @Override
        public PageParamInfo[] newArray(int size) {
            return new PageParamInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastPage);
        dest.writeString(curPage);
    }

    public String getLastPage() {
        return lastPage;
    }

    public String getCurPage() {
        return curPage;
    }

    public PageParamInfo setLastPage(String lastPage) {
        if (!TextUtils.isEmpty(lastPage))
            this.lastPage = lastPage;
        return this;
    }

    public PageParamInfo setCurPage(String curPage) {
        if (!TextUtils.isEmpty(curPage))
            this.curPage = curPage;
        return this;
    }

    /**
     * 把intent中的数据重新设置进来
     */
    public void resetPageParamInfo(Intent intent) {
        // Unlike copyValue, a missing Intent or stored pair leaves the current values as they are.
        if (intent != null) {
            PageParamInfo pageParamInfo = PageConstants.getPageParamInfo(intent);
            if (pageParamInfo != null) {
                setLastPage(PageConstants.getLastPageStr(pageParamInfo));
                setCurPage(PageConstants.getCurPageStr(pageParamInfo));
            }
        }
    }

    public void resetPageParamInfo(Bundle bundle) {
        if (bundle != null) {
            PageParamInfo pageParamInfo = PageConstants.getPageParamInfo(bundle);
            if (pageParamInfo != null) {
                setLastPage(PageConstants.getLastPageStr(pageParamInfo));
                setCurPage(PageConstants.getCurPageStr(pageParamInfo));
            }
        }
    }


    /**
     * If the Intent holds no pair, getPageParamInfo gives null and lastPage becomes None,
     * replacing what it held.
     */
    public void deliverPageParamInfo(Intent intent, String curPage) {
        if (intent != null)
            setLastPage(PageConstants.getCurPageStr(PageConstants.getPageParamInfo(intent)));

        setCurPage(curPage);
    }

    public void deliverPageParamInfo(PageParamInfo oldParam, String curPage) {
        if (oldParam != null)
            setLastPage(PageConstants.getCurPageStr(oldParam));

        setCurPage(curPage);
    }

    /**
     * Overwrites both fields. A null param sets both to None, because None is non-empty and passes
     * the setter check.
     */
    public PageParamInfo copyValue(PageParamInfo param) {
        setLastPage(PageConstants.getLastPageStr(param));
        setCurPage(PageConstants.getCurPageStr(param));
        return this;
    }

}
