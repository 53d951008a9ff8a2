/*
 * Describes one row for a list adapter that accepts MultiItemEntity, typed 1 when isItem is set
 * and 0 otherwise, and packs it into a Parcel. Writing and reading walk one sequence: the nested
 * patrol situation, a counted check-item list, three strings, then three flags as ints, so
 * changing one side means changing the other.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

class StationEntity(
    val patrolSite: PatrolInfoEntity.PatrolSituation,
    var checkItem: List<PatrolCheckEntity.CheckItem>,
    var id: String,
    var content: String,
    var time: String,
    var expan: Boolean,
    var isItem: Boolean,
    var isCurrent: Boolean = false
) : MultiItemEntity, Parcelable {

    override fun getItemType(): Int {
        return if (isItem) 1 else 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the nested object inline with no type marker, so the reader calls
        // PatrolSituation's creator directly at this spot.
        patrolSite.writeToParcel(parcel, 0)
        // The count goes first so the reader knows how many CheckItem records follow; an empty
        // list writes just 0.
        parcel.writeInt(checkItem.size)
        checkItem.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(id)
        parcel.writeString(content)
        parcel.writeString(time)
        parcel.writeInt(if (expan) 1 else 0)
        parcel.writeInt(if (isItem) 1 else 0)
        parcel.writeInt(if (isCurrent) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StationEntity> {
        override fun createFromParcel(parcel: Parcel): StationEntity {
            val patrolSituation = PatrolInfoEntity.PatrolSituation.CREATOR.createFromParcel(parcel)
            val size = parcel.readInt()
            val checkItem = ArrayList<PatrolCheckEntity.CheckItem>(size)
            repeat(size) {
                checkItem.add(PatrolCheckEntity.CheckItem.CREATOR.createFromParcel(parcel))
            }
            val id = parcel.readString()!!
            val content = parcel.readString()!!
            val time = parcel.readString()!!
            // Any nonzero value reads as true; the writer stores only 1 or 0.
            val expan = parcel.readInt() != 0
            val isItem = parcel.readInt() != 0
            val isCurrent = parcel.readInt() != 0
            return StationEntity(
                patrolSituation, checkItem, id, content, time, expan, isItem, isCurrent
            )
        }

        override fun newArray(size: Int): Array<StationEntity?> {
            return arrayOfNulls(size)
        }
    }
}
