/*
 * Describes one navigation tab by type string, name, sub-type and URL. The isTabType checks
 * compare tabType with one TabType name each, ignoring case, and the sub-type check does the same
 * for subTabType. As a Parcelable it carries only tabType, so a tab rebuilt from a Parcel has null
 * name, subTabType and url.
 */
package com.telnovel.palmplay.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telnovel.palmplay.model.v6_0.TabType;

public class FunTabItem implements Parcelable {
    public String tabType;
    public String name;
    public String subTabType;
    public String url;

    public String getTabType() {
        return tabType;
    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeHome() {
        // Both sides are lowercased, so the match ignores case. A null or empty tabType returns
        // false before toLowerCase could throw. toLowerCase uses the default locale, which is why
        // the lint warning is suppressed. The other tab checks follow the same pattern.
        return TextUtils.isEmpty(tabType) ? false : tabType.toLowerCase().equals(TabType.HOME.getTypeName().toLowerCase());
    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeSoft() {
        return TextUtils.isEmpty(tabType) ? false : tabType.toLowerCase().equals(TabType.SOFT.getTypeName().toLowerCase());

    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeGame() {
        return TextUtils.isEmpty(tabType) ? false : tabType.toLowerCase().equals(TabType.Game.getTypeName().toLowerCase());

    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeMusic() {
        return TextUtils.isEmpty(tabType) ? false : tabType.toLowerCase().equals(TabType.MUSIC.getTypeName().toLowerCase());

    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeVideo() {
        return TextUtils.isEmpty(tabType) ? false : tabType.toLowerCase().equals(TabType.VIDEO.getTypeName().toLowerCase());

    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeApp() {
        return TextUtils.isEmpty(tabType) ? false : tabType.toLowerCase().equals(TabType.APP.getTypeName().toLowerCase());

    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeBook() {
        return TextUtils.isEmpty(tabType) ? false : tabType.toLowerCase().equals(TabType.EBOOK.getTypeName().toLowerCase());
    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeUrl() {
        return TextUtils.isEmpty(tabType) ? false : tabType.toLowerCase().equals(TabType.URL.getTypeName().toLowerCase());
    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeCategory() {
        return TextUtils.isEmpty(tabType) ? false : tabType.toLowerCase().equals(TabType.CATEGORY.getTypeName().toLowerCase());
    }

    /**
     * Unlike the tab checks, this one tests subTabType against the IREADER name.
     */
    @SuppressLint("DefaultLocale")
    public boolean isIreaderSubTabTypeUrl() {
        return TextUtils.isEmpty(subTabType) ? false : subTabType.toLowerCase().equals(TabType.IREADER.getTypeName().toLowerCase());
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public FunTabItem(String tabTypeTemp, String nameTemp, String subTabTypeTemp, String urlTemp) {
        this.tabType = tabTypeTemp;
        this.name = nameTemp;
        this.subTabType = subTabTypeTemp;
        this.url = urlTemp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only tabType; name, subTabType and url are not written to the Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tabType);
    }

    /**
     * Reads the single string that writeToParcel wrote. The read and write must stay in the same
     * order if more fields are added.
     */
    public FunTabItem(Parcel in) {
        this.tabType = in.readString();
    }

    /**
     * Parcelable requires a static field named CREATOR; it rebuilds items through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<FunTabItem> CREATOR = new Parcelable.Creator() {
        @Override
        public FunTabItem createFromParcel(Parcel source) {
            return new FunTabItem(source);
        }

        @Override
        public FunTabItem[] newArray(int size) {
            return new FunTabItem[size];
        }
    };
}
