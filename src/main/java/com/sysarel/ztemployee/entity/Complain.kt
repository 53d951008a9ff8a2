/*
 * Holds one complaint as read-only properties plus a mutable list of nested handling records.
 * Every property has a default, so both classes can be built with no arguments.
 */
package com.sysarel.ztemployee.entity

/**
 * Data-class equality covers all seventeen properties, so two complaints are equal only when their
 * record lists match element by element.
 */
data class Complain(
    val code: String = "",
    val complaintPhone: String = "",
    val complaintUser: String = "",
    val content: String = "",
    val housesInfo: String = "",
    val id: String = "",
    val type: String = "",
    val plamTime: String = "",
    val plamTime1: String = "",
    val insertTime: String = "",
    val receiverUser: String = "",
    val insertUser: String = "",
    val state: Int = 0,
    val rectification: Int = 0,
    val visitUserId: String = "",
    val apply: Int = 0,
    val list: MutableList<HandleRecord> = mutableListOf()
) {
    /**
     * Each handling entry keeps all eight values as strings that default to empty.
     */
    data class HandleRecord(
        val dealWithUser: String = "",
        val finishTime: String = "",
        val id: String = "",
        val imgUrl: String = "",
        val result: String = "",
        val visitState: String = "",
        val visitTime: String = "",
        val visitUser: String = "",
    )
}
