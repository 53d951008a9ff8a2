/*
 * Gson-mapped record of a parking space's code, position and property, all declared as non-null
 * strings.
 */
package com.sysarel.ztemployee.entity

import com.google.gson.annotations.SerializedName

data class ParkingSpaceEntity(
    @SerializedName("code")
    val code: String,
    @SerializedName("position")
    val position: String,
    @SerializedName("property")
    val property: String,
)
