package com.sysarel.ztemployee.entity

/**
 * Pending counts of each task kind with the time of the latest one.
 */
data class TaskNumEntity(
    val qualityInspectionNum: Int?,
    val qualityInspectionTime: String?,
    val repairNum: Int?,
    val repairTime: String?,
    val approvalNum: Int?,
    val approvalTime: String?,
    val patrolNum: Int?,
    val patrolTime: String?,
    val qualityRectificationNum: Int?,
    val qualityRectificationTime: String?,
    val visitsNum: Int?,
    val visitsTime: String?,
    val complaintsNum: Int?,
    val complaintsTime: String?
)
