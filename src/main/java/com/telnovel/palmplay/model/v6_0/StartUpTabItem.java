/*
 * Describes a startup tab by type, id, name and default-show flag, and can be passed between
 * Android components as a Parcelable. writeToParcel writes the four strings in a fixed order, and
 * the Parcel constructor reads them back in the same order for CREATOR to rebuild items. The
 * isTabType methods compare tabType with a TabType name ignoring case, so "home", "HOME" and
 * "Home" all match TabType.HOME.
 */
package com.telnovel.palmplay.model.v6_0;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class StartUpTabItem implements Parcelable {

    public String tabType;
    public String tabID;
    public String name;
    public String defaultShow;


    public StartUpTabItem() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them; reordering one side without the
     * other would put values in the wrong fields.
     */
    public StartUpTabItem(Parcel source) {
        tabType = source.readString();
        tabID = source.readString();
        name = source.readString();
        defaultShow = source.readString();
    }

    public StartUpTabItem(String tabType, String tabID, String name, String defaultShow) {
        this.tabType = tabType;
        this.tabID = tabID;
        this.name = name;
        this.defaultShow = defaultShow;
    }

    /**
     * Used by the platform to rebuild single items and arrays of them from a Parcel.
     */
    public static final Creator<StartUpTabItem> CREATOR = new Creator() {
        @Override
        public Object[] newArray(int size) {
            return new StartUpTabItem[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return new StartUpTabItem(source);
        }

    };

    public String getTabType() {
        return tabType;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public String getTabID() {
        return tabID;
    }

    /**
     * Sets tabID; the class has no setTabID.
     */
    public void setCategoryID(String tabID) {
        this.tabID = tabID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultShow() {
        return defaultShow;
    }

    public void setDefaultShow(String defaultShow) {
        this.defaultShow = defaultShow;
    }

    /**
     * Only the exact value "T" counts; "t", "F", null and "" all give false.
     */
    public boolean isDefaultShow() {
        if (TextUtils.isEmpty(defaultShow)) {
            return false;
        }
        return "T".equals(defaultShow);
    }

    /**
     * Only strings are written, with no file descriptors, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags){
        dest.writeString(tabType);
        dest.writeString(tabID);
        dest.writeString(name);
        dest.writeString(defaultShow);
    }

    @Override
    public String toString() {
        return "StartUpTabItem [tabType=" + tabType + ", tabID=" + tabID + ", name=" + name
                + ", defaultShow=" + defaultShow + "]";
    }

    /**
     * Both sides are lower-cased before comparing, so a tabType of "HOME" matches the type name
     * "Home"; a null or empty tabType is never a home tab.
     */
    @SuppressLint("DefaultLocale")
    public boolean isTabTypeHome(){
        if(TextUtils.isEmpty(tabType)){
            return false;
        }
        return tabType.toLowerCase().equals(TabType.HOME.getTypeName().toLowerCase());
    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeSoft(){
        if(TextUtils.isEmpty(tabType)){
            return false;
        }
        return tabType.toLowerCase().equals(TabType.SOFT.getTypeName().toLowerCase());
    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeCategory(){
        if(TextUtils.isEmpty(tabType)){
            return false;
        }
        return tabType.toLowerCase().equals(TabType.CATEGORY.getTypeName().toLowerCase());
    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeApp(){
        if(TextUtils.isEmpty(tabType)){
            return false;
        }
        return tabType.toLowerCase().equals(TabType.APP.getTypeName().toLowerCase());
    }

    /**
     * Compares against TabType.Game, whose name "Game" is lower-cased to "game" like the others.
     */
    @SuppressLint("DefaultLocale")
    public boolean isTabTypeGame(){
        if(TextUtils.isEmpty(tabType)){
            return false;
        }
        return tabType.toLowerCase().equals(TabType.Game.getTypeName().toLowerCase());
    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeMusic(){
        if(TextUtils.isEmpty(tabType)){
            return false;
        }
        return tabType.toLowerCase().equals(TabType.MUSIC.getTypeName().toLowerCase());
    }

    @SuppressLint("DefaultLocale")
    public boolean isTabTypeVideo(){
        if(TextUtils.isEmpty(tabType)){
            return false;
        }
        return tabType.toLowerCase().equals(TabType.VIDEO.getTypeName().toLowerCase());
    }

    /**
     * A book tab is one whose type matches TabType.EBOOK, that is "ebook" in any case.
     */
    @SuppressLint("DefaultLocale")
    public boolean isTabTypeBook(){
        if(TextUtils.isEmpty(tabType)){
            return false;
        }
        return tabType.toLowerCase().equals(TabType.EBOOK.getTypeName().toLowerCase());
    }

}
