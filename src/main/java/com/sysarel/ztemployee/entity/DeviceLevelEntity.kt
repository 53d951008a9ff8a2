package com.sysarel.ztemployee.entity

//设备等级
data class DeviceLevelEntity(
    val id: String,
    val name: String
)
