/*
 * Holds two Gson-mapped counts, audited and underReview, from a JSON response.
 */
package com.sysarel.ztemployee.entity

import com.google.gson.annotations.SerializedName

data class OwnerStatusEntity(
    @SerializedName(value = "audited")
    val audited: Int,
    @SerializedName(value = "underReview")
    val underReview: Int,
)
