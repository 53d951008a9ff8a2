/*
 * Holds integer patrol counts per category, which Gson maps from the matching JSON keys. It has no
 * Parcel support.
 */
package com.sysarel.ztemployee.entity

import com.google.gson.annotations.SerializedName

data class PatrolNumEntity(
    @SerializedName("completed")
    val completed: Int,
    @SerializedName("extension")
    val extension: Int,
    @SerializedName("invalid")
    val invalid: Int,
    @SerializedName("transfer")
    val transfer: Int,
    @SerializedName("upcoming")
    val upcoming: Int
)
