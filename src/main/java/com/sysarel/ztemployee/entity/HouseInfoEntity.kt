package com.sysarel.ztemployee.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A house picked in HousePickerActivity: the community path, the building path and the house.
 */
@Parcelize
data class HouseInfoEntity(
    val communityStr: String,
    val buildingStr: String,
    val data: SimpleMapEntity
) : Parcelable
