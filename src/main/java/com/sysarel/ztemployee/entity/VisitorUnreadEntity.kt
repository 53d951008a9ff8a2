package com.sysarel.ztemployee.entity

/**
 * Reply of api/queryHistoryDataNum; no field of it is read.
 */
class VisitorUnreadEntity
