/*
 * Models one house's detail response as parsed by Gson: a single HousesInfo record alongside lists
 * of payments, residents and repair jobs, with each nested class matching one JSON object shape.
 * Gson pairs each @SerializedName key with its property, so renamed Kotlin names such as
 * expenditure, amount or payTime depend on keeping their annotations. HousesInfo links to HouseSub
 * entries for attached properties, which repeat its area and date fields but nest no further.
 */
package com.sysarel.ztemployee.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson assigns these properties by reflection rather than through this constructor, so the
 * non-null types are not checked during parsing, and a key absent from the JSON is not rejected at
 * that point.
 */
data class HouseDetailEntity (
        @SerializedName("pay")
        val expenditure: List<Expenditure>,
        /**
         * 住户信息
         */
        @SerializedName("householdInfo")
        val householdInfo: List<HouseholdInfo>,
        /**
         * 房屋信息
         */
        @SerializedName("housesInfo")
        val housesInfo: HousesInfo,
        /**
         * 维保服务
         */
        @SerializedName("repair")
        val repair: List<Repair>
) {
        /**
         * One payment record, where the JSON key money lands in amount as a Double. Here the key
         * name means the payer and is stored in payUser, unlike HouseholdInfo, where the same key
         * holds the resident's name. A money value that cannot be read as a number makes Gson fail
         * the whole parse.
         */
        data class Expenditure(
            @SerializedName("money")
            val amount: Double,
            @SerializedName("charges")
            val charges: String,
            @SerializedName("code")
            val code: String,
            @SerializedName("id")
            val id: String,
            /**
             * 操作人
             */
            @SerializedName("insertUser")
            val operator: String,
            /**
             * 缴费单号
             */
            @SerializedName("payCode")
            val payCode: String,
            /**
             * 缴费时间
             */
            @SerializedName("insertTime")
            val payTime: String,
            /**
             * 缴费人
             */
            @SerializedName("name")
            val payUser: String
    )

    /**
     * One resident of the house. state must be readable as an integer for the parse to succeed,
     * while checkInTime stays as the raw string from the response.
     */
    data class HouseholdInfo(
            @SerializedName("certificate")
            val certificate: String,
            @SerializedName("idCode")
            val idCode: String,
            @SerializedName("checkInTime")
            val checkInTime: String,
            /**
             * 住户编码
             */
            @SerializedName("code")
            val code: String,
            /**
             * 住户id
             */
            @SerializedName("id")
            val id: String,
            /**
             * 住户姓名
             */
            @SerializedName("name")
            val name: String,
            @SerializedName("phone")
            val phone: String,
            @SerializedName("sex")
            val sex: String,
            @SerializedName("state")
            val state: Int
        )

        /**
         * The main house record. Areas and delivery or signing dates are kept as text exactly as
         * sent, so any arithmetic or date handling has to parse them first. parkingSpace and
         * subsidiaryProperty are lists, and an empty JSON array gives an empty list.
         */
        data class HousesInfo(
            /**
             *  建筑面积
             */
            @SerializedName("constructionArea")
            val constructionArea: String,
            @SerializedName("contractDeliveryDate")
            val contractDeliveryDate: String,
            /**
             *  套内面积
             */
            @SerializedName("innerArea")
            val innerArea: String,
            @SerializedName("lowerRoomNumber")
            val lowerRoomNumber: String,
            /**
             * 车位编号
             */
            @SerializedName("parkingSpace")
            val parkingSpace: List<String>,
            /**
             *  预售面积
             */
            @SerializedName("presaleArea")
            val presaleArea: String,
            @SerializedName("signingDate")
            val signingDate: String,
            @SerializedName("state")
            val state: Int,
            /**
             * 附属房产信息
             */
            @SerializedName("subsidiaryProperty")
            val subsidiaryProperty: List<HouseSub>,
            @SerializedName("timeDeliveryDate")
            val timeDeliveryDate: String
        )

        /**
         * One maintenance job. time and handlerTime are separate string timestamps, and state is
         * an integer status whose values are not interpreted in this class.
         */
        data class Repair(
            @SerializedName("category")
            val category: String,
            @SerializedName("code")
            val code: String,
            @SerializedName("content")
            val content: String,
            /**
             * id
             */
            @SerializedName("id")
            val id: String,
            @SerializedName("repairUser")
            val repairUser: String,
            @SerializedName("state")
            val state: Int,
            /**
             * 处理时间
             */
            @SerializedName("handlerTime")
            val handlerTime: String,
            /**
             * 处理人
             */
            @SerializedName("handlerUser")
            val handlerUser: String,
            /**
             * 维修时间
             */
            @SerializedName("time")
            val time: String
        )

        /**
         * An attached property under HousesInfo that repeats the parent's area, date and state
         * fields and adds name. It has no parkingSpace or subsidiaryProperty, so nesting ends at
         * one level.
         */
        data class HouseSub(
            @SerializedName("name")
            val name: String,
            /**
             *  建筑面积
             */
            @SerializedName("constructionArea")
            val constructionArea: String,
            @SerializedName("contractDeliveryDate")
            val contractDeliveryDate: String,
            /**
             *  套内面积
             */
            @SerializedName("innerArea")
            val innerArea: String,
            @SerializedName("lowerRoomNumber")
            val lowerRoomNumber: String,
            /**
             *  预售面积
             */
            @SerializedName("presaleArea")
            val presaleArea: String,
            @SerializedName("signingDate")
            val signingDate: String,
            @SerializedName("state")
            val state: Int,
            @SerializedName("timeDeliveryDate")
            val timeDeliveryDate: String
        )
}
