/*
 * Selectable video sub-category tag that carries a name and an ID. It exposes these through
 * BaseTagItem's accessors and can pass between Android components as a Parcelable. Only name and
 * subCategoryID are written to the parcel, so a tag rebuilt from a parcel starts with isSelected
 * false.
 */
package com.telnovel.palmplay.model.v6_1;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoTagItem extends BaseTagItem implements Parcelable {

	public String	name; //标签
	public String subCategoryID;
	/**该变量用来记录是否被选中*/
	 public boolean isSelected = false;
	
	/**
	 * Builds the tag that stands for all sub-categories: its name is All and its subCategoryID
	 * stays null.
	 */
	public static final VideoTagItem createNameAllTagItem() {  //代表全部
		VideoTagItem model = new VideoTagItem();
		model.setName("All");
		return model;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}	

    /**
     * Parcelable requires this static creator; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<VideoTagItem> CREATOR = new Parcelable.Creator() {

        @Override
        public VideoTagItem createFromParcel(Parcel source) {
            return new VideoTagItem(source);
        }

        public VideoTagItem[] newArray(int size) {
            return new VideoTagItem[size];
        }
    };     
	
	public VideoTagItem() {
		
	}
	
	public VideoTagItem(String name,String subCategoryID) {
		this.name = name;
		this.subCategoryID = subCategoryID;
	}	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in VideoTagItem(Parcel): name, then
		// subCategoryID.
		dest.writeString(name);
		dest.writeString(subCategoryID);
	}
	
	public VideoTagItem (Parcel in) {		
		// Reads the strings in the order writeToParcel wrote them; changing either side alone
		// would swap the two values.
		name = in.readString();
		subCategoryID = in.readString();
	}		
	
	

    public String getSubCategoryID() {
		return subCategoryID;
	}

	public void setSubCategoryID(String subCategoryID) {
		this.subCategoryID = subCategoryID;
	}

	@Override
	public String toString() {
		return "VideoSubTabItem [name=" + name + ", subCategoryID=" + subCategoryID + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    @Override
    public String getIdValue() {
        // The BaseTagItem ID is the subCategoryID, so the all tag reports a null ID.
        return subCategoryID;
    }

    @Override
    public String getNameValue() {
        return name;
    }

    @Override
    public boolean getSelectedValue() {
        return isSelected;
    }

    @Override
    public void setSelectedValue(boolean selected) {
        isSelected = selected;
    }
}
