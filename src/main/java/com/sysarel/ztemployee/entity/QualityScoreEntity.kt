package com.sysarel.ztemployee.entity

/**
 * @Description: 质检评分
 */
data class QualityScoreEntity(
    val type: Int,//方案类型
    val verificationStandardId: String,//考核点ID
    var score: String,//分数
    var result: String,//巡检结果
    var fillInWayId: String//填写方式ID
)
