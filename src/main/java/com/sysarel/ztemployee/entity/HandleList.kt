/*
 * Holds one handling record whose strings default to empty and type to 0, and passes it between
 * Android components as a Parcelable. The private Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them: five strings, the int type, then user.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

data class HandleList(
    val id: String= "",
    val img: String= "",
    val qzImg: String = "",
    val result: String= "",
    val time: String= "",
    val type: Int= 0,
    val user: String= "",
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HandleList> = object : Parcelable.Creator<HandleList> {
            override fun createFromParcel(source: Parcel): HandleList = HandleList(source)
            override fun newArray(size: Int): Array<HandleList?> = arrayOfNulls(size)
        }
    }

    /**
     * Each string is read with !!, and the properties are non-null Strings, so a parcel written by
     * writeToParcel always reads back without throwing.
     */
    private constructor(parcel:Parcel):this(
        id = parcel.readString()!!,
        img = parcel.readString()!!,
        qzImg = parcel.readString()!!,
        result = parcel.readString()!!,
        time = parcel.readString()!!,
        type = parcel.readInt(),
        user = parcel.readString()!!
    )


    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(id)
            writeString(img)
            writeString(qzImg)
            writeString(result)
            writeString(time)
            // The int type sits between time and user, so moving this write without moving its
            // read would shift every field after it.
            writeInt(type)
            writeString(user)
        }
    }
}
