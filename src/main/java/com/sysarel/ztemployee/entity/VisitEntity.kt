/*
 * Holds one visit task and its history of change records as data for Gson to fill from JSON, where
 * the history arrives under the key "lis".
 */
package com.sysarel.ztemployee.entity

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and fields missing
 * from the JSON keep their empty-string, zero or empty-list value.
 */
data class VisitEntity(
    val code: String = "",      //	code
    val examineUser: String = "",    //考察人
    val finishTime: String = "",     //完成时间
    val houses: String = "",    //隐患内容
    val id: String = "",   //id
    val owner: String = "",    //当事人
    val phone: String = "",    //联系电话
    val planTime: String = "",    //任务发包时间
    val taskTime: String = "",    //考察时间
    val feedback: String = "", //	反馈
    val audioUrl: String = "", //	录音url
    val visitImg: String = "", //	考察的图片
    val imgUrl: String = "", //	整改的图片
    val time: String = "",
    val rectificationUser: String = "",
    val state: Int = 0,
    val rectification: String = "", //	整改请求
    val audioAndVideo: Int = 0,
    val timeOut: Int = 0,
    val type: Int = 0,
    val visitTime: String = "", //	下次考察时间
    @SerializedName(value = "lis") val list: MutableList<ChangeRecord> = arrayListOf(),
    val visitUserId: String = "", //	下次考察人id
    val visitUser: String = "" //	下次考察人name

) {
    /**
     * One entry in list, where each text field serves either an inspection or a rectification, as
     * the paired labels show.
     */
    data class ChangeRecord(
        val examineTime: String = "", //	考察时间/整改时间
        val examineUser: String = "", //	考察人/驳回人
        val finishTime: String = "", //	完成时间/时间
        val id: String = "",
        val imgUrl: String = "", //	考察的图片/整改的图片
        val rectificationUser: String = "", //	整改接收人
        val result: String = "",   //	考察结果/整改反馈
        val visitState: String = ""  //	考察不合格/待整改
    )
}
