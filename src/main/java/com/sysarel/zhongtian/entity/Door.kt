/*
 * Holds a door's id and name and flattens both into a Parcel as strings, so a Door can be passed
 * between Android components.
 */
package com.sysarel.zhongtian.entity

import android.os.Parcel
import android.os.Parcelable

class Door() : Parcelable {
    var id: String? = ""
    var name: String? = ""

    /**
     * Reads id then name, matching the write order in writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Door> {
        override fun createFromParcel(parcel: Parcel): Door {
            return Door(parcel)
        }

        override fun newArray(size: Int): Array<Door?> {
            return arrayOfNulls(size)
        }
    }
}
