package com.sysarel.ztemployee.entity

/**
 * A row of the visitor history; state: 1 等待到访 2 已到访 3 未到访.
 */
data class VisitorListEntity(
    val id: String?,
    val name: String?,
    val time: String?,
    val state: Int?
)
