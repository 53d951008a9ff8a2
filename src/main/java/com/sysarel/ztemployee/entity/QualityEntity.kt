/*
 * Holds a quality record mapped from JSON by Gson and lets it travel through Android Parcels. Gson
 * fills the constructor parameters from the keys named in each @SerializedName. writeToParcel
 * flattens the fields in declaration order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order. Strings are written directly, while the two nullable Ints
 * and the nested list are each preceded by a presence flag. Any field that is added, removed or
 * reordered must change in both methods together.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Every one of the 24 properties is nullable, and as a data class, equals, hashCode and copy cover
 * all of them, including the list's contents.
 */
data class QualityEntity (
    @SerializedName("acceptance")          val acceptance:String?,
    @SerializedName("acceptanceTime")          val acceptanceTime:String?,
    @SerializedName("acceptanceUser")          val acceptanceUser:String?,
    @SerializedName("code")          val code:String?,
    @SerializedName("imgUrl")          val imgUrl:String?,
    @SerializedName("comment")          val comment:String?,
    @SerializedName("executive")          val executive:String?,
    @SerializedName("first")          val first:Int?,
    @SerializedName("id")          val id:String?,
    @SerializedName("insertTime")          val insertTime:String?,
    @SerializedName("planTime")          val planTime:String?,
    @SerializedName("state")          val state:String?,
    @SerializedName("acceptanceState")          val acceptanceState:String?,
    @SerializedName("apply")          val apply:String?,
    @SerializedName("timeOut")          val timeOut:Int?,
    @SerializedName("verificationStandard")          val verificationStandard:List<VerificationStandard>?,
    @SerializedName("verificationTime")          val verificationTime:String?,
    @SerializedName("lastTime")          val lastTime:String?,
    @SerializedName("fraction")          val fraction:String?,
    @SerializedName("name")          val name:String?,
    @SerializedName("profession")          val profession:String?,
    @SerializedName("time")          val time:String?,
    @SerializedName("user")          val user:String?,
    @SerializedName("verificationType")          val verificationType:String?

):Parcelable {
    // Reads the layout written by writeToParcel: nullable values carry a 0/1 presence flag first
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) {
            // The size comes from the parcel and sets the number of
            // VerificationStandard.createFromParcel calls. Each element must consume exactly what
            // its writeToParcel wrote, or every field after the list is misread.
            val size = parcel.readInt()
            // The list's capacity is preset to the size read from the parcel, and the loop then
            // fills it in the order the elements were written.
            ArrayList<VerificationStandard>(size).apply {
                repeat(size) {
                    add(VerificationStandard.createFromParcel(parcel))
                }
            }
        } else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }
    // Together with the Parcel constructor, this defines the byte layout, and both must agree
    // field by field.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(acceptance)
        parcel.writeString(acceptanceTime)
        parcel.writeString(acceptanceUser)
        parcel.writeString(code)
        parcel.writeString(imgUrl)
        parcel.writeString(comment)
        parcel.writeString(executive)
        // For example, first = 5 writes the ints 1 and 5, while null writes only 0. The reader
        // checks that flag to know whether a second int follows.
        if (first != null) {
            parcel.writeInt(1)
            parcel.writeInt(first)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(id)
        parcel.writeString(insertTime)
        parcel.writeString(planTime)
        parcel.writeString(state)
        parcel.writeString(acceptanceState)
        parcel.writeString(apply)
        if (timeOut != null) {
            parcel.writeInt(1)
            parcel.writeInt(timeOut)
        }else{
            parcel.writeInt(0)
        }
        // The layout is flag, size, then each element's own record. A two-element list writes 1, 2
        // and then two records. An empty list writes 1 and 0, and it reads back as an empty list,
        // not null.
        if (verificationStandard != null) {
            parcel.writeInt(1)
            parcel.writeInt(verificationStandard.size)
            verificationStandard.forEach {
                // Each element is written with flags 0, whatever flags this call received.
                it.writeToParcel(parcel,0)
            }

        }else{
            parcel.writeInt(0)
        }
        // These eight strings must stay in the same order as the eight trailing readString calls
        // in the constructor.
        parcel.writeString(verificationTime)
        parcel.writeString(lastTime)
        parcel.writeString(fraction)
        parcel.writeString(name)
        parcel.writeString(profession)
        parcel.writeString(time)
        parcel.writeString(user)
        parcel.writeString(verificationType)
    }

    // Returning 0 declares that the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Because the companion object is named CREATOR, it is exposed as the static CREATOR field
    // that Android looks up when it unparcels this type.
    companion object CREATOR : Parcelable.Creator<QualityEntity> {
        override fun createFromParcel(parcel: Parcel): QualityEntity {
            return QualityEntity(parcel)
        }

        /**
         * The array starts with every slot null, and callers fill it afterward.
         */
        override fun newArray(size: Int): Array<QualityEntity?> {
            return arrayOfNulls(size)
        }
    }



}
