package com.sysarel.ztemployee.entity

//业主
data class OwnerEntity(
    val id: String,
    val name: String,
    val phone: String?
)
