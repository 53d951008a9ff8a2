package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class QualityInfoEntity(
    @SerializedName("fraction") val fraction: String,//分数
    @SerializedName("id") val id: String,//工单编号
    @SerializedName("apply") val apply: Int,//是否来申请工单
    @SerializedName("name") val name: String,//工单名称
    @SerializedName("planTime") val planTime: String,//计划日期
    @SerializedName("profession") val profession: String,//专业
    @SerializedName("state") val state: String,//状态
    @SerializedName("time") val time: String,//创建时间
    @SerializedName("user") val user: String,//创建人
    @SerializedName("verificationType") val verificationType: String, //验证工单类型
    @SerializedName("vs") val vs: List<VerificationStandard>//考核标准列表
) : Parcelable {

    /**
     * Field order here is the wire format, and createFromParcel reads positionally in exactly this
     * order. Reordering, adding or removing a field means changing both methods together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fraction)
        parcel.writeString(id)
        parcel.writeInt(apply)
        parcel.writeString(name)
        parcel.writeString(planTime)
        parcel.writeString(profession)
        parcel.writeString(state)
        parcel.writeString(time)
        parcel.writeString(user)
        parcel.writeString(verificationType)
        // The size goes before the elements so the reader knows how many VerificationStandard
        // records follow. Three entries are written as 3, then three VerificationStandard records.
        parcel.writeInt(vs.size)
        vs.forEach {
            // Each VerificationStandard is written inline with no header, so
            // VerificationStandard.CREATOR must read back exactly what
            // VerificationStandard.writeToParcel writes.
            it.writeToParcel(parcel, 0)
        }
    }

    /**
     * Zero because nothing in this parcel is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR, which this named companion provides.
     */
    companion object CREATOR : Parcelable.Creator<QualityInfoEntity> {
        override fun createFromParcel(parcel: Parcel): QualityInfoEntity {
            return QualityInfoEntity(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                run {
                    // The list is written as its size followed by each element
                    var count = parcel.readInt()
                    val list = ArrayList<VerificationStandard>(count)
                    while (count != 0) {
                        list.add(VerificationStandard.CREATOR.createFromParcel(parcel))
                        count--
                    }
                    list
                }
            )
        }

        override fun newArray(size: Int): Array<QualityInfoEntity?> {
            return arrayOfNulls(size)
        }
    }
}
