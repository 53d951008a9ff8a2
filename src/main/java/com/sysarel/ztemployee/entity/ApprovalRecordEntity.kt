/*
 * Carries one approval record that Gson fills from the JSON keys in its annotations, and
 * implements Parcelable so it can travel in an Android Parcel. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them (date, name, status, category,
 * reviewDirections), so any field change must update both.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ApprovalRecordEntity(
    @SerializedName("date")
    val date: String,           //审批日期
    @SerializedName("name")
    val name: String,           //审批人
    @SerializedName("status")
    val status: Int,            //审批状态
    @SerializedName("category")
    val category: Int,           //审批类别
    var reviewDirections: String?//审批意见
) : Parcelable {
    /**
     * The two !! reads throw if a null date or name was written; only reviewDirections may come
     * back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(name)
        parcel.writeInt(status)
        parcel.writeInt(category)
        parcel.writeString(reviewDirections)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ApprovalRecordEntity> {
        override fun createFromParcel(parcel: Parcel): ApprovalRecordEntity {
            return ApprovalRecordEntity(parcel)
        }

        override fun newArray(size: Int): Array<ApprovalRecordEntity?> {
            return arrayOfNulls(size)
        }
    }
}
