/*
 * Groups a task id, a user id, a PatrolInfoEntity and a list of StationEntity items, and flattens
 * them into one Parcel. The nested objects are written inline by their own writeToParcel and read
 * back through their CREATORs. Both sides must therefore walk the parcel in the same order: two
 * Strings, the task, a count, then the items.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

data class TaskDraftEntity(
    /**
     * 任务id
     */
    val taskId: String,
    /**
     * 提交的用户唯一码
     */
    val userId: String,
    /**
     * 工单
     */
    val task: PatrolInfoEntity,
    /**
     * 点检
     */
    val checkItems: List<StationEntity>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        PatrolInfoEntity.CREATOR.createFromParcel(parcel),
        (ArrayList<StationEntity>()).apply {
            // Reads the item count that writeToParcel wrote before the items. A count of zero
            // leaves the list empty.
            val count = parcel.readInt()
            for (i in 0 until count) {
                add(StationEntity.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(taskId)
        parcel.writeString(userId)
        task.writeToParcel(parcel, 0)
        parcel.writeInt(checkItems.size)
        checkItems.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskDraftEntity> {
        override fun createFromParcel(parcel: Parcel): TaskDraftEntity {
            return TaskDraftEntity(parcel)
        }

        override fun newArray(size: Int): Array<TaskDraftEntity?> {
            return arrayOfNulls(size)
        }
    }
}
