package com.sysarel.ztemployee.entity

/**
 * content1 is the plain summary shown in the list, content the HTML shown on tap.
 */
data class NoticeEntity(
    val title: String?,
    val content1: String?,
    val content: String?,
    val insertTime: String?
)
