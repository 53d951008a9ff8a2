package com.sysarel.ztemployee.entity

//三方单位
data class ThirdCompany(
    val id: String,
    val name: String,
    val supervisor: String?,//负责人
    val supervisorPhone: String?
)
