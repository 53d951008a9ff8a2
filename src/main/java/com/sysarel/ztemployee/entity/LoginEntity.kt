package com.sysarel.ztemployee.entity

/**
 * Reply of base/auth. The token itself arrives in HttpResult.str.
 */
data class LoginEntity(
    val user: UserEntity?,
    val effectiveTime: String?,
    val property: String?
)
