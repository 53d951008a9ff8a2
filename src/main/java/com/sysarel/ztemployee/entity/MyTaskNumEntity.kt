package com.sysarel.ztemployee.entity

//我的任务待办数量
data class MyTaskNumEntity(
    val upcoming: Int
)
