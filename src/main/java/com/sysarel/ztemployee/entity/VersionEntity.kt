/*
 * Maps one app version record from JSON through Gson, carrying the download URL, a forced-update
 * flag, the bulletin text and the version code, without logic of its own.
 */
package com.sysarel.ztemployee.entity

import com.google.gson.annotations.SerializedName

/**
 * versionCode stays a String and forcedUpdate an Int here, so any comparison or flag test happens
 * in the code that reads this object.
 */
data class VersionEntity(
    @SerializedName("fileUrl")
    val fileUrl: String,
    @SerializedName("flag")
    val flag: Int,
    @SerializedName("forcedUpdate")
    val forcedUpdate: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("insertTime")
    val insertTime: String,
    @SerializedName("insertUserId")
    val insertUserId: String,
    @SerializedName("type")
    val type: Int,
    @SerializedName("updateTime")
    val updateTime: String,
    @SerializedName("updateUserId")
    val updateUserId: String,
    @SerializedName("versionBulletin")
    val versionBulletin: String,
    @SerializedName("versionCode")
    val versionCode: String
)
