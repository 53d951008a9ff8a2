package com.sysarel.ztemployee.entity

import com.google.gson.annotations.SerializedName

//收费项目
data class ChargeEntity(
    @SerializedName("comment")
    val comment:String,
    @SerializedName("enable")
    val enable:Int,//	int	是否启用
    @SerializedName("flag")
    val flag:Int,//	int	收费标准类型
    @SerializedName("id")
    val id:String,//	String	收费标准ID
    @SerializedName("insertTime")
    val insertTime:String,
    @SerializedName("insertUserId")
    val insertUserId:String,
    @SerializedName("name")
    val name:String,//	String	收费项目名称
    @SerializedName("tollTypeId")
    val tollTypeId:String,//	String	收费类型
    @SerializedName("updateTime")
    val updateTime:String,//	String	更新时间
    @SerializedName("updateUserId")
    val updateUserId:String,//	String	更新用户
)
