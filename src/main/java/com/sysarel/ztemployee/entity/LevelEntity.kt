package com.sysarel.ztemployee.entity

//维修等级
data class LevelEntity(
    val id: String,
    val name: String
)
