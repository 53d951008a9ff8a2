/*
 * Gson maps a JSON object of five integer counts onto this immutable record, one field per key.
 */
package com.sysarel.ztemployee.entity

import com.google.gson.annotations.SerializedName

data class TaskForwardNumEntity (
    @SerializedName("agree")
    val agree: Int,
    @SerializedName("refuse")
    val refuse: Int,
    @SerializedName("revoke")
    val revoke: Int,
    @SerializedName("underReview")
    val underReview: Int,
    @SerializedName("upcoming")
    val upcoming: Int
)
