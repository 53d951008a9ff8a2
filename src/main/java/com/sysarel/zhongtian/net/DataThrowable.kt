/*
 * Holds the raw response text together with the error raised while handling it, which
 * BaseSubscriber passes to onTypeCastException.
 */
package com.sysarel.zhongtian.net

class DataThrowable(val originalData: String, val reason: Throwable) : Throwable()
