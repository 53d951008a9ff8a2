/*
 * Holds one approval item as Gson reads it from JSON: applicant and reviewer details, apply,
 * review, extension and plan times, integer state, type and category codes, and a nested list of
 * records. @Parcelize lets it be passed between Android components in a Bundle or Intent.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes every constructor property, so ApprovalRecordEntity elements in list must
 * themselves be parcelable. reviewUserId has no SerializedName, so Gson maps it from the field
 * name under its default naming.
 */
@Parcelize
data class ApprovalEntity(

        @SerializedName(value = "applyDirections")
        val applyDirections: String,
        @SerializedName(value = "applyTime")
        val applyTime: String,
        @SerializedName(value = "applyUser")
        val applyUser: String,
        @SerializedName(value = "applyUserId")
        val applyUserId: String?,
        @SerializedName(value = "code")
        val code: String,
        @SerializedName(value = "extensionTime")
        val extensionTime: String,
        @SerializedName(value = "extensionTime1")
        val extensionTime1: String,
        @SerializedName(value = "id")
        val id: String,
        @SerializedName(value = "insertTime")
        val insertTime: String,
        @SerializedName(value = "name")
        val name: String,
        @SerializedName(value = "reviewDirections")
        val reviewDirections: String,
        @SerializedName(value = "reviewTime")
        val reviewTime: String,
        @SerializedName(value = "reviewUser")
        val reviewUser: String,
        @SerializedName(value = "state")
        val state: Int,
        @SerializedName(value = "type")
        val type: Int,
        @SerializedName(value = "planTime")
        val planTime: String?,
        @SerializedName(value = "planTime1")
        val planTime1: String?,
        @SerializedName(value = "category")
        val category: Int?,
        @SerializedName(value = "nowUser")
        val nowUser: String?,
        val reviewUserId: String?,
        @SerializedName(value = "taskId")
        val taskId: String?,
        @SerializedName(value = "list")
        val list: List<ApprovalRecordEntity>?
) : Parcelable
