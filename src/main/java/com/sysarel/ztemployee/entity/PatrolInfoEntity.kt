/*
 * Models a patrol plan and its list of positions, filled by Gson from JSON and sent between
 * components in a Parcel. PatrolInfoEntity writes its own fields, then a presence flag, a count
 * and each PatrolSituation in turn. Each PatrolSituation then writes an optional PatrolCheckEntity
 * and its CheckItem list by calling their writeToParcel and CREATOR. Reading mirrors writing field
 * by field. A change in order or type on one side must be matched on the other, or every later
 * field is read from the wrong position.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PatrolInfoEntity(
    @SerializedName("id")
    val id: String,
    @SerializedName("state")
    val state: Int,
    @SerializedName("apply")
    val apply: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("lineName")
    val lineName: String? = "",
    @SerializedName("patrolPositionWarppers")
    var patrolSituation: MutableList<PatrolSituation>? = mutableListOf(),
    @SerializedName("planTime")
    val planTime: String,
) : Parcelable {
    /**
     * apply and lineName are read without !!, so they can come back null. id, name and planTime
     * must be non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        // presence flag, then size and items
        if (parcel.readInt() != 0) {
            // Reads exactly as many items as writeToParcel counted. For example, flag 1 followed
            // by size 2 reads two PatrolSituation records before planTime.
            val size = parcel.readInt()
            val list = ArrayList<PatrolSituation>(size)
            repeat(size) { list.add(PatrolSituation.CREATOR.createFromParcel(parcel)) }
            list
        } else {
            null
        },
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(state)
        parcel.writeString(apply)
        parcel.writeString(name)
        parcel.writeString(lineName)
        // The !! is needed because patrolSituation is a var, which rules out a smart cast after
        // the null check. An empty list still writes 1 then 0, so it reads back as an empty list,
        // not null.
        if (patrolSituation != null) {
            parcel.writeInt(1)
            parcel.writeInt(patrolSituation!!.size)
            for (situation in patrolSituation!!) {
                situation.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(planTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PatrolInfoEntity> {
        override fun createFromParcel(parcel: Parcel): PatrolInfoEntity {
            return PatrolInfoEntity(parcel)
        }

        override fun newArray(size: Int): Array<PatrolInfoEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * One position within the plan. state is a var, so it can be updated in place after the JSON
     * is loaded.
     */
    data class PatrolSituation(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("content")
        val content: String,
        @SerializedName("time")
        val time: String,
        @SerializedName("state")
        var state: Int,
        @SerializedName("info")
        val info: PatrolCheckEntity?,
        @SerializedName("checkItems")
        val checkItems: MutableList<PatrolCheckEntity.CheckItem> = mutableListOf(),
    ) : Parcelable {
        /**
         * Unlike the outer list, checkItems has no presence flag. The writer always writes the
         * size, and the reader always builds a list, which may be empty.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            if (parcel.readInt() != 0) PatrolCheckEntity.CREATOR.createFromParcel(parcel) else null,
            parcel.readInt().let { size ->
                val list = ArrayList<PatrolCheckEntity.CheckItem>(size)
                repeat(size) { list.add(PatrolCheckEntity.CheckItem.CREATOR.createFromParcel(parcel)) }
                list
            }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
            parcel.writeString(content)
            parcel.writeString(time)
            parcel.writeInt(state)
            // The 1/0 flag tells the constructor whether to call PatrolCheckEntity.CREATOR.
            // Because info is a val, the smart cast lets writeToParcel be called directly.
            if (info != null) {
                parcel.writeInt(1)
                info.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeInt(checkItems.size)
            for (item in checkItems) {
                item.writeToParcel(parcel, 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PatrolSituation> {
            override fun createFromParcel(parcel: Parcel): PatrolSituation {
                return PatrolSituation(parcel)
            }

            override fun newArray(size: Int): Array<PatrolSituation?> {
                return arrayOfNulls(size)
            }
        }

    }
}
