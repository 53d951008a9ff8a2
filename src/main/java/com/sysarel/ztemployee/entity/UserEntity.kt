package com.sysarel.ztemployee.entity

/**
 * The logged-in employee (also the rows of api/queryAllUser). Stored as Gson JSON under the
 * preference "user"; token, effectiveTime and property are copied in at login.
 */
data class UserEntity(
    val id: String,
    var name: String,
    var avatarImg: String? = null,
    var sex: String? = null,//1 男 2 女
    var birthday: String? = null,
    var signature: String? = null,
    var token: String? = null,
    var effectiveTime: String? = null,//到期时间
    var property: String? = null,//所属机构
    var longitude: String? = null,
    var latitude: String? = null
)
