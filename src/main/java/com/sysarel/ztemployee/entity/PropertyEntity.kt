package com.sysarel.ztemployee.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

import com.google.gson.annotations.SerializedName

/**
 *
 * @param address 地址
 * @param contractorId 承包商id
 * @param contractorTime 承包期限
 * @param dataType 数据类型
 * @param garageNum 车库数量
 * @param id id
 * @param latitude 纬度
 * @param longitude 经度
 * @param name 小区名称
 * @param staging 分期
 * @param type 物业类型
 * @param warehouseNum 仓库数量
 *
 */
@Parcelize
data class PropertyEntity(
    @SerializedName("address")
    val address: String,
    @SerializedName("contractorId")
    val contractorId: String,
    @SerializedName("contractorTime")
    val contractorTime: String,
    @SerializedName("dataType")
    val dataType: Int,
    @SerializedName("garageNum")
    val garageNum: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("latitude")
    val latitude: String,
    @SerializedName("longitude")
    val longitude: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("staging")
    val staging: String,
    @SerializedName("type")
    val type: Int,
    @SerializedName("warehouseNum")
    val warehouseNum: Int
) : Parcelable
