/*
 * A Parcelable pair of share channel and platform strings, so the pair can be passed between
 * Android components. writeToParcel writes the two strings and the Parcel constructor reads them
 * back in the same order.
 */
package com.telnovel.palmplay.model.keeptojosn;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtPlatformJsonInfo implements Parcelable {

    private String shareChannel;//分享渠道:Share  PalmPlay
    private String platform;//Web Android  IOS(不能单一的区分渠道，要把shareChannel ，platform 两个字段一起区分)
    /**
     * Android uses this creator to rebuild instances from a Parcel and to make typed arrays.
     */
    public static final Creator<ExtPlatformJsonInfo> CREATOR = new Creator<ExtPlatformJsonInfo>() {
        @Override
        public ExtPlatformJsonInfo createFromParcel(Parcel in) {
            return new ExtPlatformJsonInfo(in);
        }

        @Override
        public ExtPlatformJsonInfo[] newArray(int size) {
            return new ExtPlatformJsonInfo[size];
        }
    };

    /**
     * Reads must match the order used in writeToParcel, shareChannel first and then platform, or
     * the two values swap.
     */
    protected ExtPlatformJsonInfo(Parcel in) {
        shareChannel = in.readString();
        platform = in.readString();
    }

    public ExtPlatformJsonInfo(String shareChannel, String platform) {
        this.shareChannel = shareChannel;
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(String shareChannel) {
        this.shareChannel = shareChannel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shareChannel);
        dest.writeString(platform);
    }
}
