/*
 * Holds one repair record's ids, counts and display strings, each defaulted so it can be built
 * with no arguments, and writes and reads its nine fields to a Parcel in one fixed order.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

data class RepairInfoEntity(
    val id: String="",
    val driverId: String="",
    val checkItems: Int=0,
    val type: Int=0,
    val name: String="",
    val passRate: String="",
    val planTime: String="",
    val userName: String="",
    val executeTime: String=""
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(driverId)
        // The two ints sit between strings; the reader must use readInt at these same positions or
        // every later field shifts.
        parcel.writeInt(checkItems)
        parcel.writeInt(type)
        parcel.writeString(name)
        parcel.writeString(passRate)
        parcel.writeString(planTime)
        parcel.writeString(userName)
        parcel.writeString(executeTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RepairInfoEntity> {
        override fun createFromParcel(parcel: Parcel): RepairInfoEntity {
            // Each string read uses !!; since the constructor only accepts non-null strings, the
            // writer never stores a null in these slots.
            return RepairInfoEntity(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<RepairInfoEntity?> {
            return arrayOfNulls(size)
        }
    }
}
