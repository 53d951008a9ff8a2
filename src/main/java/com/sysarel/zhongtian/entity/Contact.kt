/*
 * Holds a contact group's counts, selection flag and friend list; each Friend travels between
 * Android components as a Parcelable, written and read field by field in one fixed order.
 */
package com.sysarel.zhongtian.entity

import android.os.Parcel
import android.os.Parcelable

class Contact{
    var number: Int? = 0
    var name: String? = ""
    var online: Int? = 0//	在线人数
    var list: List<Friend>? = ArrayList()
var isSelect: Boolean? = false

    class Friend() : Parcelable{
        var img: String? = ""
        var name: String? = ""
        var id: String? = ""
        var type:Int?=1//	是否user 1是 0否

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other shifts every later field.
         */
        constructor(parcel: Parcel) : this() {
            img = parcel.readString()
            name = parcel.readString()
            id = parcel.readString()
            // writeValue lets a null type round-trip as null, and the safe cast yields null rather
            // than throwing on a non-Int value.
            type = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(img)
            parcel.writeString(name)
            parcel.writeString(id)
            parcel.writeValue(type)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Friend> {
            override fun createFromParcel(parcel: Parcel): Friend {
                return Friend(parcel)
            }

            override fun newArray(size: Int): Array<Friend?> {
                return arrayOfNulls(size)
            }
        }


    }
}
