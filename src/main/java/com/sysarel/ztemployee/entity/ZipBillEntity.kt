package com.sysarel.ztemployee.entity

/**
 * The owner of a house together with its unpaid bills.
 */
data class ZipBillEntity(
    val owner: OwnerEntity?,
    val bills: List<BillEntity>?
)
