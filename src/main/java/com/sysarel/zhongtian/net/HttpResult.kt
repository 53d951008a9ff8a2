package com.sysarel.zhongtian.net

/**
 * The backend's reply envelope: status 200 is success, 600/700 an expired token. str carries an
 * extra string some calls send beside data (the token on log in).
 */
class HttpResult<out T>(val status: Int, val msg: String?, val data: T?, val str: String? = null)
