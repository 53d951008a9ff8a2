package com.sysarel.ztemployee.entity

//未读消息数量
data class UnreadEntity(
    val read: Int?
)
