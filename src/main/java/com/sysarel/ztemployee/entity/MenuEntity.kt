package com.sysarel.ztemployee.entity

/**
 * One home menu entry: its text and icon resource.
 */
data class MenuEntity(
    val text: String,
    val resId: Int
)
