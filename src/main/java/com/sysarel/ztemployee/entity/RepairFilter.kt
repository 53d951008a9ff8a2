/*
 * Mutable repair filter criteria; every field is nullable and starts as null.
 */
package com.sysarel.ztemployee.entity

data class RepairFilter(
    var search: String? = null,
    var types: String? = null,
    var sources: String? = null,
    var status: String? = null,
    var property: PropertyEntity? = null
)
