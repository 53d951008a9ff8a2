package com.sysarel.ztemployee.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A visitor invitation. state: 1 等待到访 2 已到访 3 未到访 (expired); sex 1 男士.
 */
@Parcelize
data class VisitorEntity(
    val id: String?,
    val state: String?,
    val houses: String?,
    val ownerName: String?,
    val phone: String?,
    val visitorsName: String?,
    val sex: Int?,
    val num: Int?,
    val inviteTime: String?,
    val visitorsNum: Int?
) : Parcelable
