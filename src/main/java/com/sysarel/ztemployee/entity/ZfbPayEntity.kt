package com.sysarel.ztemployee.entity

/**
 * Reply of the Alipay order; no field of it is read.
 */
class ZfbPayEntity
