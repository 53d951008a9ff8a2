package com.sysarel.ztemployee.entity

/**
 * A report page; isShow 2 marks the entries of the cockpit.
 */
data class ReportFormEntity(
    val name: String?,
    val url: String?,
    val isShow: Int
)
