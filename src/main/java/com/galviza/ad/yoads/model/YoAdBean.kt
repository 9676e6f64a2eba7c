/*
 * Holds one ad's ids, URLs and raw display fields, and flattens them into a Parcel so they can be
 * passed between Android components. The Parcel constructor reads the nine values back in the same
 * order that writeToParcel writes them.
 */
package com.galviza.ad.yoads.model

import android.os.Parcel
import android.os.Parcelable

data class YoAdBean(
        val adId: String?,
        val adPageUrl: String?,
        val adJumpUrl: String?,
        val adName: String?,
        val isRaw: Boolean?,
        val rawInnerImage: String?,
        val rawIcon: String?,
        val rawTitle: String?,
        val rawDesc: String?,
) : Parcelable {
    /**
     * This property is not in the primary constructor, so it is not parcelled and equals, hashCode
     * and copy ignore it. A received bean always starts false.
     */
    var isClicked = false

    /**
     * With a null Parcel every field is null except isRaw, which becomes false because null == 1
     * is false.
     */
    constructor(source: Parcel?) : this(
            source?.readString(),
            source?.readString(),
            source?.readString(),
            source?.readString(),
            source?.readInt() == 1,
            source?.readString(),
            source?.readString(),
            source?.readString(),
            source?.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(source: Parcel, flag: Int) {
        source?.writeString(adId)
        source?.writeString(adPageUrl)
        source?.writeString(adJumpUrl)
        source?.writeString(adName)
        // A null isRaw is written as 0, so it reads back as false, not null.
        source?.writeInt(if (isRaw == true) 1 else 0)
        source?.writeString(rawInnerImage)
        source?.writeString(rawIcon)
        source?.writeString(rawTitle)
        source?.writeString(rawDesc)
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which is where the Parcelable mechanism looks
         * for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<YoAdBean> = object : Parcelable.Creator<YoAdBean> {
            override fun createFromParcel(source: Parcel?): YoAdBean {
                return YoAdBean(source)
            }

            override fun newArray(size: Int): Array<YoAdBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
