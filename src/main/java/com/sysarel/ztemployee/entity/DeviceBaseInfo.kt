package com.sysarel.ztemployee.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Device file. The first 18 properties are the columns of the local "device" table, in the order
 * DBHelper.queryDevice passes them; grade and type come only from the server.
 */
@Parcelize
data class DeviceBaseInfo(
    val id: String,
    val code: String,
    val gradeName: String,
    val description: String,
    val installationTime: String,
    val maintainName: String,
    val maintainPhone: String,
    val model: String,
    val name: String,
    val position: String,
    val purchaseLot: String,
    val purchaseTime: String,
    val state: String,
    val supplierName: String,
    val supplierPhone: String,
    val typeName: String,
    val useRange: String,
    val warrantyTime: String,
    val grade: String? = null,
    val type: String? = null
) : Parcelable
