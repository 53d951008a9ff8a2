package com.sysarel.ztemployee.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

//消息
@Parcelize
data class MessageEntity(
    val title: String?,
    val content: String?,
    val insertTime: String?
) : Parcelable
