/*
 * Models one patrol check point, with its time and remark and its list of check items, mapped from
 * JSON by Gson and passed between Android components as a Parcelable. The outer object writes the
 * item count and then each CheckItem inline into the same Parcel. CheckItem in turn nests its
 * optional OptionItem and RepairImageEntity lists behind a presence flag. Reading must consume
 * fields in exactly the order they were written, so any field added to one side must be added at
 * the same position on the other.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

data class PatrolCheckEntity(
    @SerializedName("checkItem")
    val checkItem: List<CheckItem>,
    @SerializedName("content")
    var content: String?,
    @SerializedName("patrolPositionId")
    val patrolPositionId: String,
    @SerializedName("time")
    val time: String,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // The count comes first so createFromParcel knows how many CheckItem records follow; for
        // example, two items write 2, then two CheckItem blocks back to back.
        parcel.writeInt(checkItem.size)
        checkItem.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(content)
        parcel.writeString(patrolPositionId)
        parcel.writeString(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Rebuilds the entity by reading the list count, then the CheckItems, then the three strings,
     * in the same order writeToParcel wrote them.
     */
    companion object CREATOR : Parcelable.Creator<PatrolCheckEntity> {
        override fun createFromParcel(parcel: Parcel): PatrolCheckEntity {
            // 读取checkItem列表
            val checkItemSize = parcel.readInt()
            val checkItems =
                mutableListOf<CheckItem>()
            for (i in 0 until checkItemSize) {
                // 每次循环，读取一个 CheckItem 对象，并将其添加到列表中。
                checkItems.add(CheckItem.createFromParcel(parcel))
            }
            // 读取content、patrolPositionId和time
            val content = parcel.readString()
            // The non-null assertion throws if the parcel held a null here, unlike content, which
            // stays nullable.
            val patrolPositionId = parcel.readString()!!
            val time = parcel.readString()!!
            // 创建PatrolCheckEntity对象
            return PatrolCheckEntity(checkItems, content, patrolPositionId, time)
        }

        override fun newArray(size: Int): Array<PatrolCheckEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * One check entry within a patrol point; its var fields can be changed in place, and imags,
     * having no SerializedName, is matched by Gson under its own field name.
     */
    data class CheckItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("img")
        var img: String,
        @SerializedName("imgs")
        var imgs: String?,
        @SerializedName("option")
        val option: List<OptionItem>? = null,
        @SerializedName("resultType")
        val resultType: Int,
        @SerializedName(value = "score")
        var score: String,
        @SerializedName("result")
        var result: String,
        @SerializedName(value = "patrolOptionId")
        var patrolOptionId: String,
        @SerializedName("name")
        val name: String,
        @SerializedName(value = "state")
        var state: String?,
        var imags: ArrayList<RepairImageEntity>? = null,
    ) : MultiItemEntity, Parcelable {
        /**
         * Reads fields in the same order writeToParcel writes them; each list is preceded by an
         * int flag, and only a nonzero flag is followed by a size and that many records.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            if (parcel.readInt() != 0) {
                arrayListOf<OptionItem>().apply {
                    val size = parcel.readInt()
                    for (i in 0 until size) {
                        val optionItem = OptionItem.createFromParcel(parcel)
                        add(optionItem)
                    }
                }
            } else {
                null
            },
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            if (parcel.readInt() != 0) {
                arrayListOf<RepairImageEntity>().apply {
                    val size = parcel.readInt()
                    for (i in 0 until size) {
                        val imageEntity = RepairImageEntity.createFromParcel(parcel)
                        add(imageEntity)
                    }
                }
            } else {
                null
            }
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(img)
            parcel.writeString(imgs)
            // 列表前先写入标记：1 表示非空，0 表示为空
            option?.let {
                parcel.writeInt(1)
                // With three options this writes 1, 3, then three OptionItem records; a null list
                // writes only 0.
                parcel.writeInt(option.size)
                option.forEach { it.writeToParcel(parcel, 0) }
            } ?: run {
                parcel.writeInt(0)
            }
            parcel.writeInt(resultType)
            parcel.writeString(score)
            parcel.writeString(result)
            parcel.writeString(patrolOptionId)
            parcel.writeString(name)
            parcel.writeString(state)
            imags?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                imags!!.forEach { it.writeToParcel(parcel, 0) }
            } ?: run {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Every CheckItem reports view type 1, so a multi-item adapter gives all of them the same
         * layout.
         */
        override fun getItemType(): Int {
            return 1
        }

        companion object CREATOR : Parcelable.Creator<CheckItem> {
            override fun createFromParcel(parcel: Parcel): CheckItem {
                return CheckItem(parcel)
            }

            override fun newArray(size: Int): Array<CheckItem?> {
                return arrayOfNulls(size)
            }
        }

    }
}
