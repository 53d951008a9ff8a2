/*
 * Carries a repair detail's name, result and images as three strings and lets Android pass it
 * through a Parcel, writing and reading them in one fixed order.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

data class RepairDetailEntity(
    val name: String = "",
    val result: String = "",
    val imgs: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(result)
        parcel.writeString(imgs)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RepairDetailEntity> {
        /**
         * Reads the strings back in exactly the order writeToParcel wrote them: name, result, then
         * imgs.
         */
        override fun createFromParcel(parcel: Parcel): RepairDetailEntity {
            return RepairDetailEntity(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<RepairDetailEntity?> {
            return arrayOfNulls(size)
        }
    }
}
