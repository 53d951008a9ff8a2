/*
 * Holds one device type record that Gson maps from JSON, where each SerializedName fixes the JSON
 * key so the Kotlin property names can change freely.
 */
package com.sysarel.ztemployee.entity

import com.google.gson.annotations.SerializedName

data class DeviceTypeEntity(
    @SerializedName("flag")
    val flag: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("insertTime")
    val insertTime: String,
    @SerializedName("insertUserId")
    val insertUserId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("updateTime")
    val updateTime: String,
    @SerializedName("updateUserId")
    val updateUserId: String
)
