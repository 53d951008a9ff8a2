/*
 * Holds an item whose fields map to the JSON keys dataType, id, name, state and user through Gson,
 * and can also be packed into a Parcel and rebuilt from one.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SimpleMapEntity(
    @SerializedName(value = "dataType")
    val dataType:Int,
    @SerializedName(value = "id")
    val id:String,
    @SerializedName(value = "name")
    val name:String,
    @SerializedName(value = "state")
    val state:String?,
    @SerializedName(value = "user")
    val user:String?
):Parcelable {

    /**
     * One int followed by four strings; createFromParcel must read them in exactly this order and
     * with these types.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(dataType)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(state)
        parcel.writeString(user)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SimpleMapEntity> {
        override fun createFromParcel(parcel: Parcel): SimpleMapEntity {
            // id and name are read with !! as non-null, while state and user are nullable and read
            // without it, so a null written for them comes back as null.
            return SimpleMapEntity(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SimpleMapEntity?> {
            return arrayOfNulls(size)
        }
    }
}
