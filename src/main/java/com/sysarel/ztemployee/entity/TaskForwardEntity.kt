/*
 * Holds one task record that Gson fills from the JSON keys in the annotations, and lets it travel
 * between Android components as a Parcelable. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so any field added, removed or reordered must change in both
 * places. The nullable list, timeOut and isCheck are written with a leading 1 or 0 presence flag.
 * Nullable strings rely on Parcel.writeString storing null directly. CREATOR is what Android calls
 * to rebuild instances.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TaskForwardEntity (
    @SerializedName("code")
    val code: String,
    @SerializedName("comment")
    val comment: String?,
    @SerializedName("extensionTime")
    val extensionTime: String?,
    @SerializedName("id")
    val id: String,
    @SerializedName("insertTime")
    val insertTime: String,
    @SerializedName("list")
    val list: List<ApprovalRecordEntity>?,
    @SerializedName("name")
    val name: String,
    @SerializedName("planTime")
    val planTime: String?,
    @SerializedName("state")
    val state: Int,
    @SerializedName("repairType")
    val repairType: Int,
    @SerializedName("time")
    val time: String,
    @SerializedName("time1")
    val time1: String,
    @SerializedName("timeOut")
    val timeOut: Int?,
    @SerializedName("type")
    val type: Int,
    @SerializedName("type1")
    val type1: Int,
    @SerializedName("user")
    val user: String?,
    @SerializedName("nowUserId")
    val nowUserId: String?,
    @SerializedName("taskId")
    val taskId: String?,
    @SerializedName("apply")
    val apply: String?,
    var isCheck: Boolean? =false
    ):Parcelable{
    /**
     * Reads follow the write sequence; each !! read throws if that field was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0){
            // Flag 1 means a count follows, then each ApprovalRecordEntity's own parcel data, so a
            // two-record list reads as 1, 2, record, record.
            val list = mutableListOf<ApprovalRecordEntity>()
            val count = parcel.readInt()
            for (i in 0 until count){
                list.add(ApprovalRecordEntity.CREATOR.createFromParcel(parcel))
            }
            list
        }else null,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(comment)
        parcel.writeString(extensionTime)
        parcel.writeString(id)
        parcel.writeString(insertTime)
        // The flag lets the reader tell an empty list (written 1, 0) from a null one (written 0).
        if (list !== null) {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (i in list){
                i.writeToParcel(parcel, 0)
            }
        }
        else{
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        parcel.writeString(planTime)
        parcel.writeInt(state)
        parcel.writeInt(repairType)
        parcel.writeString(time)
        parcel.writeString(time1)
        // Same flag scheme: a timeOut of 5 writes 1, 5 and null writes only 0.
        if (timeOut !== null) {
            parcel.writeInt(1)
            parcel.writeInt(timeOut)
        }
        else{
            parcel.writeInt(0)
        }
        parcel.writeInt(type)
        parcel.writeInt(type1)
        parcel.writeString(user)
        parcel.writeString(nowUserId)
        parcel.writeString(taskId)
        parcel.writeString(apply)
        // The flag is followed by 1 or 0 for the value, so false writes 1, 0 and null writes only
        // 0.
        if (isCheck !== null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isCheck!!) 1 else 0)
        }
        else{
            parcel.writeInt(0)
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild single instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<TaskForwardEntity> {
        override fun createFromParcel(parcel: Parcel): TaskForwardEntity {
            return TaskForwardEntity(parcel)
        }

        override fun newArray(size: Int): Array<TaskForwardEntity?> {
            return arrayOfNulls(size)
        }
    }

}
