/*
 * Immutable record of access, code, id, name and user, each defaulting to zero or empty.
 */
package com.sysarel.zhongtian.entity

data class OtherSetting(
        val access: Int = 0,
        val code: String = "",
        val id: String = "",
        val name: String = "",
        val user: String = ""
)
