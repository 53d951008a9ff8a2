package com.sysarel.ztemployee.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Repair category; id is the parent id of the next level ("0" is the root).
 */
@Parcelize
data class TypeEntity(
    val id: String,
    val name: String
) : Parcelable
