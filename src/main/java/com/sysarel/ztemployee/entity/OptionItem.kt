package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * One choice of a check item; num "1" marks a failing choice that needs rectification.
 */
data class OptionItem(
    val id: String,
    val name: String,
    val num: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(num)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OptionItem> {
        // Same order as writeToParcel.
        override fun createFromParcel(parcel: Parcel): OptionItem {
            return OptionItem(parcel.readString()!!, parcel.readString()!!, parcel.readString())
        }

        override fun newArray(size: Int): Array<OptionItem?> {
            return arrayOfNulls(size)
        }
    }
}
