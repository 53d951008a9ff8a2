/*
 * Plain data record for a dispatched task. Every field has a default, so it can be built with no
 * arguments.
 */
package com.sysarel.ztemployee.entity

data class TaskDispatchEntity(
    val code: String = "",
    val content: String = "",
    val id: String = "",
    val insertTime: String = "",
    val state: Int = 0,
    val time: String = "",
    /**
     * 标题
     */
    val title: String = "",
    val type: Int = 0,
    val type1: String = ""
)
