/*
 * Holds one patrol record that Gson fills from the JSON keys named in @SerializedName and that can
 * be sent between Android components in a Parcel. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor reads them back in exactly that order, so the two must always
 * be changed together. CREATOR is how the framework rebuilds instances.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PatrolEntity(
    @SerializedName("code")
    val code: String,
    @SerializedName("extension")
    val extension: Int,
    @SerializedName("type")
    val type: Int, @SerializedName("id")
    val id: String,
    @SerializedName("insertTime")
    val insertTime: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("state")
    val state: String,
    @SerializedName("apply")
    val apply: String?,
    @SerializedName("applyType")
    val applyType: Int?,
    @SerializedName("time")
    val time: String
) : Parcelable {
    /**
     * Strings written from non-null fields are read back with !!, so a parcel holding null in one
     * of those slots throws a NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        // applyType is preceded by a presence flag
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeInt(extension)
        parcel.writeInt(type)
        parcel.writeString(id)
        parcel.writeString(insertTime)
        parcel.writeString(name)
        parcel.writeString(state)
        parcel.writeString(apply)
        // Writes 1 followed by the value, or only 0, so the reader can tell null apart from a real
        // 0. For example, applyType 3 is written as 1,3 and null is written as 0.
        if (applyType != null) {
            parcel.writeInt(1)
            parcel.writeInt(applyType)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(time)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PatrolEntity> {
            override fun createFromParcel(parcel: Parcel): PatrolEntity {
                return PatrolEntity(parcel)
            }

            override fun newArray(size: Int): Array<PatrolEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
