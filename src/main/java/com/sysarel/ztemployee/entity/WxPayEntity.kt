package com.sysarel.ztemployee.entity

/**
 * Reply of the WeChat pay order; no field of it is read.
 */
class WxPayEntity
