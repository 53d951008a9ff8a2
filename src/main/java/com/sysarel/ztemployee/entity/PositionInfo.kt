/*
 * Parcelable position; id and name default to empty, but list must be supplied.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PositionInfo(
    val id: String = "",
    val name: String = "",
    val list: ArrayList<String>
) : Parcelable
