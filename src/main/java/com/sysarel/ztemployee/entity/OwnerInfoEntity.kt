package com.sysarel.ztemployee.entity

/**
 * Owner file: the owner, the houses and the parking spaces.
 */
data class OwnerInfoEntity(
    val owner: Owner?,
    val houses: List<House>?,
    val parkingSpace: List<ParkingSpaceEntity>?
) {
    data class Owner(
        val name: String?,
        val sex: String?,//1 男
        val phone: String?,
        val certificate: String?,//证件类型 1-5
        val idCode: String?
    )

    /**
     * state: 1 未修建 2 修建中 3 未装修 4 装修中 5 未入住 6 已入住 7 未出租 8 已出租
     */
    data class House(
        val code: String?,
        val state: Int?,
        val constructionArea: String?,
        val innerArea: String?,
        val presaleArea: String?,
        val lowerRoomNumber: String?,
        val signingDate: String?,
        val contractDeliveryDate: String?,
        val timeDeliveryDate: String?
    )
}
