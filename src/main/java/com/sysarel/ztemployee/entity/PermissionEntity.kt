/*
 * Gson-mapped permission record pairing an integer access value with a code and a name.
 */
package com.sysarel.ztemployee.entity

import com.google.gson.annotations.SerializedName

data class PermissionEntity(
    @SerializedName("access")
    val access: Int,
    @SerializedName("code")
    val code: String,
    @SerializedName("name")
    val name: String
)
