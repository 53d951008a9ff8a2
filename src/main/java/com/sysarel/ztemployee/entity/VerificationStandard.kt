/*
 * Holds one verification item, filled from JSON by Gson through the SerializedName keys and passed
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel share one
 * fixed field order, so they must change together. The fillInWay list is flattened as its size
 * followed by each OptionItem's own parcel data, and rebuilt the same way. result, score and
 * fillInWayId are the only mutable fields.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class VerificationStandard(
    @SerializedName("comment")
    val comment: String,
    @SerializedName("flag")
    val flag: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("img")
    val img: String,
    @SerializedName("insertTime")
    val insertTime: String,
    @SerializedName("insertUserId")
    val insertUserId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("professionId")
    val professionId: String,
    @SerializedName("resultType")
    val resultType: Int,
    @SerializedName("result")
    var result: String,
    @SerializedName("score")
    var score: String,
    @SerializedName("fillInWayId")
    var fillInWayId: String,
    @SerializedName("updateTime")
    val updateTime: String,
    @SerializedName("updateUserId")
    val updateUserId: String,
    @SerializedName("verificationTypeId")
    val verificationTypeId: String,
    @SerializedName("fillInWay")
    val fillInWay: List<OptionItem>
) : Parcelable {
    /**
     * Field order here is the wire format that createFromParcel reads back, so adding, removing or
     * reordering a write without the matching read shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(comment)
        parcel.writeInt(flag)
        parcel.writeString(id)
        parcel.writeString(img)
        parcel.writeString(insertTime)
        parcel.writeString(insertUserId)
        parcel.writeString(name)
        parcel.writeString(professionId)
        parcel.writeInt(resultType)
        parcel.writeString(result)
        parcel.writeString(score)
        parcel.writeString(fillInWayId)
        parcel.writeString(updateTime)
        parcel.writeString(updateUserId)
        parcel.writeString(verificationTypeId)
        // The count goes first so the reader knows how many OptionItem records follow; for
        // example, two options give an int 2 and then two item records.
        parcel.writeInt(fillInWay.size)
        fillInWay.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VerificationStandard> {
        override fun createFromParcel(parcel: Parcel): VerificationStandard {
            // Each !! throws a NullPointerException if a null string comes back from the parcel.
            val comment = parcel.readString()!!
            val flag = parcel.readInt()
            val id = parcel.readString()!!
            val img = parcel.readString()!!
            val insertTime = parcel.readString()!!
            val insertUserId = parcel.readString()!!
            val name = parcel.readString()!!
            val professionId = parcel.readString()!!
            val resultType = parcel.readInt()
            val result = parcel.readString()!!
            val score = parcel.readString()!!
            val fillInWayId = parcel.readString()!!
            val updateTime = parcel.readString()!!
            val updateUserId = parcel.readString()!!
            val verificationTypeId = parcel.readString()!!
            // The stored count doubles as the loop counter: it is decremented once per OptionItem
            // read, so exactly that many items are consumed.
            var size = parcel.readInt()
            val fillInWays = ArrayList<OptionItem>(size)
            while (size != 0){
                fillInWays.add(OptionItem.CREATOR.createFromParcel(parcel))
                size--
            }
            return VerificationStandard(comment,flag,id,img,insertTime,insertUserId,name,professionId,resultType,result,score,fillInWayId,updateTime,updateUserId,verificationTypeId,fillInWays)
        }

        /**
         * Parcel uses this to build typed arrays, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<VerificationStandard?> {
            return arrayOfNulls(size)
        }
    }
}
