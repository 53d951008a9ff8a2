/*
 * Pairs an id with a name and packs both into a Parcel, reading them back in the same id-then-name
 * order.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

data class SimpleListEntity (
    val id: String,
    val name: String
):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SimpleListEntity> {
        override fun createFromParcel(parcel: Parcel): SimpleListEntity {
            // Both reads use !! because the constructor takes only non-null strings.
            return SimpleListEntity(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SimpleListEntity?> {
            return arrayOfNulls(size)
        }
    }
}
