/*
 * Packs a repair image's three optional strings into a Parcel and rebuilds the object from one,
 * reading them back in the order they were written.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

data class RepairImageEntity(
    val localImage: String?,
    val networkImage: String?,
    val watermark: String?

):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order localImage, networkImage, watermark must match the three readString calls in
        // createFromParcel; nulls survive the round trip because no read forces a non-null value.
        parcel.writeString(localImage)
        parcel.writeString(networkImage)
        parcel.writeString(watermark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RepairImageEntity> {
        override fun createFromParcel(parcel: Parcel): RepairImageEntity {
            return RepairImageEntity(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RepairImageEntity?> {
            return arrayOfNulls(size)
        }
    }
}
