/*
 * Declares how callers get auth header pairs and read or save cookies.
 */
package com.sysarel.zhongtian.net

interface TokenInterface {
    fun cookies(): Set<String>?

    /**
     * 保存cookies
     */
    fun cookies(cookies: Set<String>)

    /**
     * 获取token
     */
    fun token():MutableMap<String,String>
}
