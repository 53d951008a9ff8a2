package com.sysarel.ztemployee.entity

/**
 * @Description: 接收人
 */
data class ReceiverEntity(
    val id: String,//接收人ID
    val name: String//接收人名称
)
