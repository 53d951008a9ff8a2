package com.sysarel.ztemployee.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * state: 0 正常 1 维修 2 停机 3 有故障
 */
@Parcelize
data class DeviceInfoEntity(
    val code: String?,
    val name: String?,
    val model: String?,
    val grade: String?,
    val type: String?,
    val state: Int?,
    val position: String?,
    val maintainName: String?,
    val maintainPhone: String?,
    val supplierName: String?,
    val supplierPhone: String?,
    val purchaseLot: String?,
    val purchaseTime: String?,
    val installationTime: String?,
    val warrantyTime: String?,
    val useRange: String?,
    val description: String?,
    val lastMaintenanceTime: String?,
    val lastRepairTime: String?
) : Parcelable
