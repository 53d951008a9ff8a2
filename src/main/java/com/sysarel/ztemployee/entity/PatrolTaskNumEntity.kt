/*
 * Gson maps the all and today counts; an absent upcoming value stays null.
 */
package com.sysarel.ztemployee.entity

import com.google.gson.annotations.SerializedName

data class PatrolTaskNumEntity(
    @SerializedName("all")
    val all: Int,
    @SerializedName("today")
    val today: Int,
    val upcoming: String? = null
)
