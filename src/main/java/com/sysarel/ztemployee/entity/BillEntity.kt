package com.sysarel.ztemployee.entity

import com.google.gson.annotations.SerializedName

//缴费记录
data class BillEntity(
    @SerializedName("amount")
    val amount:Double,//	double	缴费金额
    @SerializedName("id")
    val id:String,//	String	缴费ID
    @SerializedName("month")
    val month:String,//	String	缴费月
    @SerializedName("name")
    val name:String,//	String	缴费记录名称
    @SerializedName("year")
    val year:String,//	String	缴费年
)
