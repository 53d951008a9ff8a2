/*
 * Carries a saved draft, with an optional RepairEntity as its content, between Android components
 * as a Parcelable. writeToParcel and the private Parcel constructor must handle id, type, content
 * and createTime in the same order, with an int flag marking whether content follows.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

data class DraftEntity(
    val id: Long,//id
    val type: Long,
    val content: RepairEntity? ,
    val createTime: String,//时间
) :Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DraftEntity> = object : Parcelable.Creator<DraftEntity> {
            override fun createFromParcel(source: Parcel): DraftEntity = DraftEntity(source)
            override fun newArray(size: Int): Array<DraftEntity?> = arrayOfNulls(size)
        }
    }

    private constructor(parcel:Parcel):this(
        id = parcel.readLong(),
        type = parcel.readLong(),
        content =if(parcel.readInt() != 0){ RepairEntity.CREATOR.createFromParcel(parcel) } else { null },
        createTime = parcel.readString()!!,
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeLong(id)
            writeLong(type)
            // Flag 1 is followed by the RepairEntity's own fields, and flag 0 by nothing, so the
            // reader sees createTime next and sets content to null.
            if (content!= null){
                writeInt(1)
                content.writeToParcel(parcel,0)
            }else{
                writeInt(0)
            }
            writeString(createTime)
        }
    }
}
