/*
 * Holds one task action log record and converts it to and from an Android Parcel. The Parcel
 * constructor and writeToParcel must handle the seven fields in one order (String, Int, three
 * Strings, Int, String), and CREATOR routes framework unparceling to that constructor.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 任务操作日志
 */
data class TaskActionEntity(
    val id: String,
    val type: Int,
    val code: String?,
    val name: String?,
    val time: String?,
    /**
     * 任务状态
     */
    val state: Int,
    /**
     * 申请
     */
    val apply:String?
) : Parcelable {

    /**
     * The read order must mirror writeToParcel. id is always written non-null, so the !! holds for
     * parcels this class produced.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(type)
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(time)
        parcel.writeInt(state)
        parcel.writeString(apply)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskActionEntity> {
        override fun createFromParcel(parcel: Parcel): TaskActionEntity {
            return TaskActionEntity(parcel)
        }

        override fun newArray(size: Int): Array<TaskActionEntity?> {
            return arrayOfNulls(size)
        }
    }
}
