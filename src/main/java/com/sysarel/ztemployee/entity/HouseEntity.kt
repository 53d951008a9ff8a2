/*
 * Holds a house record, mapped to JSON keys through Gson, and lets it travel between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor share one field
 * order. Six required strings come first, then the nullable floor and area. Last is a presence
 * flag, and state follows it only when state is not null.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class HouseEntity(
    @SerializedName("buildingName")
    var buildingName: String,
    @SerializedName("code")
    var code: String,
    @SerializedName("housesId")
    var housesId: String,
    @SerializedName("propertyName")
    var propertyName: String,
    @SerializedName("propertyId")
    var propertyId: String,
    @SerializedName("unitName")
    var unitName: String,
    @SerializedName("floor")
    var floor: String?,
    @SerializedName("area")
    var area: String?,
    @SerializedName("state")
    val state: Int?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HouseEntity> = object : Parcelable.Creator<HouseEntity> {
            override fun createFromParcel(source: Parcel): HouseEntity = HouseEntity(source)
            override fun newArray(size: Int): Array<HouseEntity?> = arrayOfNulls(size)
        }
    }

    /**
     * The six required strings are read with !!, while floor and area are read without it because
     * writeString accepts null and readString can return null.
     */
    private constructor(parcel:Parcel):this(
        buildingName = parcel.readString()!!,
        code = parcel.readString()!!,
        housesId = parcel.readString()!!,
        propertyName = parcel.readString()!!,
        propertyId = parcel.readString()!!,
        unitName = parcel.readString()!!,
        floor = parcel.readString(),
        area = parcel.readString(),
        state = if (parcel.readInt()!=0){parcel.readInt()}else{null}
    )



    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(buildingName)
            writeString(code)
            writeString(housesId)
            writeString(propertyName)
            writeString(propertyId)
            writeString(unitName)
            writeString(floor)
            writeString(area)
            // presence flag, then the value
            if (state != null) {
                // For example, state 3 writes 1 then 3 (two ints), while null writes a single 0,
                // and the constructor reads a second int only after a nonzero flag.
                writeInt(1)
                writeInt(state)
            } else {
                writeInt(0)
            }
        }
    }
}
