/*
 * A repair record that Gson fills from JSON and that Android can pass between components as a
 * Parcelable. Each `@SerializedName` maps a JSON key to a constructor property, and `receiverId`
 * accepts either `receiverId` or `receiveId`. `writeToParcel` writes every property in one fixed
 * order, and `CREATOR.createFromParcel` reads them back in that same order. Adding, removing or
 * reordering a property therefore means changing both methods together. Nullable `Int` properties
 * and the `list` are written as a presence flag followed by the value, while strings rely on
 * `Parcel.writeString` to carry null.
 */
package com.sysarel.ztemployee.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * As a data class, `equals`, `hashCode`, `toString` and `copy` cover every constructor property,
 * including `list`. Each `HandleList` element must itself provide `writeToParcel` and a `CREATOR`,
 * because both parcel methods here call them directly.
 */
data class RepairEntity(
    @SerializedName("classification")
    val classification: String,

    @SerializedName("code")
    val code: String?,

    @SerializedName("content")
    val content: String?,

    @SerializedName("deviceAddress")
    val deviceAddress: String?,

    @SerializedName("deviceCode")
    val deviceCode: String?,

    @SerializedName("deviceName")
    val deviceName: String?,

    @SerializedName("deviceState")
    val deviceState: String?,

    @SerializedName("expect")
    val expect: Int?,

    @SerializedName("expectTime")
    val expectTime: String?,

    @SerializedName("handlerTime")
    val handlerTime: String?,

    @SerializedName("handlerUser")
    val handlerUser: String?,

    @SerializedName("handlerUserId")
    val handlerUserId: String?,

    @SerializedName("examineUserId")
    val examineUserId: String?,

    @SerializedName("handlerUserPhone")
    val handlerUserPhone: String?,

    @SerializedName("houses")
    val houses: String?,

    @SerializedName("ownerName")
    val ownerName: String?,

    @SerializedName("ownerPhone")
    val ownerPhone: String?,


    @SerializedName("id")
    val id: String?,


    @SerializedName("imgs")
    val imgs: String?,


    @SerializedName("processResult")
    val processResult: String?,


    @SerializedName("propertyId")
    val propertyId: String?,

    @SerializedName("repairAddress")
    val repairAddress: String?,

    @SerializedName("repairCategory")
    val repairCategory: String?,

    @SerializedName("repairCategoryId")
    val repairCategoryId: String?,

    @SerializedName("repairLevel")
    val repairLevel: String?,

    @SerializedName("repairLevelColor")
    val repairLevelColor: String?,

    @SerializedName("repairLevelTime")
    val repairLevelTime: String?,

    @SerializedName("repairLevelId")
    val repairLevelId: String?,


    @SerializedName("repairObjectId")
    val repairObjectId: String?,


    @SerializedName("repairPhone")
    val repairPhone: String?,


    @SerializedName("repairUser")
    val repairUser: String?,


    @SerializedName("repairUserId")
    val repairUserId: String?,

    @SerializedName("search")
    val search: String?,


    @SerializedName("sign")
    val sign: String?,


    @SerializedName("state")
    val state: Int?,


    @SerializedName("time")
    val time: String?,


    @SerializedName("type")
    val type: Int?,


    @SerializedName("voice")
    val voice: String?,


    @SerializedName("voiceTime")
    val voiceTime: String?,


    @SerializedName("completeTime")
    val completeTime: String?,

    @SerializedName("localImages")
    val localImages: String?,

    @SerializedName("watermarks")
    val watermarks: String?,


    @SerializedName("apply")
    val apply: String?,


    @SerializedName(value = "receiverId", alternate = ["receiveId"])
    val receiverId: String?,


    @SerializedName("receiveUserType")
    val receiveUserType: String?,

    @SerializedName("receiverName")
    val receiverName: String?,


    @SerializedName("list")
    val list: List<HandleList>?,

    @SerializedName("resultImg")
    val resultImg: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RepairEntity> = object : Parcelable.Creator<RepairEntity> {

            override fun createFromParcel(parcel: Parcel): RepairEntity {
                // Each read consumes the next slot written by `writeToParcel`, so one misplaced
                // read shifts every later property. For a flagged `Int`, `expect = 5` is written
                // as 1 then 5: the first `readInt` sees 1, which is not 0, so the second `readInt`
                // returns 5. A null is written as a single 0 and read back as null without
                // consuming a second int. `classification` uses `!!`, so a null string in that
                // slot throws here.
                return RepairEntity(
                    classification = parcel.readString()!!,
                    code = parcel.readString(),
                    content = parcel.readString(),
                    deviceAddress = parcel.readString(),
                    deviceCode = parcel.readString(),
                    deviceName = parcel.readString(),
                    deviceState = parcel.readString(),
                    expect = if (parcel.readInt() == 0) null else parcel.readInt(),
                    expectTime = parcel.readString(),
                    handlerTime = parcel.readString(),
                    handlerUser = parcel.readString(),
                    handlerUserId = parcel.readString(),
                    examineUserId = parcel.readString(),
                    handlerUserPhone = parcel.readString(),
                    houses = parcel.readString(),
                    ownerName = parcel.readString(),
                    ownerPhone = parcel.readString(),
                    id = parcel.readString(),
                    imgs = parcel.readString(),
                    processResult = parcel.readString(),
                    propertyId = parcel.readString(),
                    repairAddress = parcel.readString(),
                    repairCategory = parcel.readString(),
                    repairCategoryId = parcel.readString(),
                    repairLevel = parcel.readString(),
                    repairLevelColor = parcel.readString(),
                    repairLevelTime = parcel.readString(),
                    repairLevelId = parcel.readString(),
                    repairObjectId = parcel.readString(),
                    repairPhone = parcel.readString(),
                    repairUser = parcel.readString(),
                    repairUserId = parcel.readString(),
                    search = parcel.readString(),
                    sign = parcel.readString(),
                    state = if (parcel.readInt() == 0) null else parcel.readInt(),
                    time = parcel.readString(),
                    type = if (parcel.readInt() == 0) null else parcel.readInt(),
                    voice = parcel.readString(),
                    voiceTime = parcel.readString(),
                    completeTime = parcel.readString(),
                    localImages = parcel.readString(),
                    watermarks = parcel.readString(),
                    apply = parcel.readString(),
                    receiverId = parcel.readString(),
                    receiveUserType = parcel.readString(),
                    receiverName = parcel.readString(),
                    list = if (parcel.readInt() == 0) null else ArrayList<HandleList>().apply {
                        // This runs only when the presence flag was non-zero. The next int is the
                        // element count written by `writeToParcel`. For two elements the stream
                        // holds 1, 2 and then two `HandleList` bodies, and the loop counts 2, 1
                        // and stops at 0.
                        var size = parcel.readInt()
                        while (size != 0) {
                            // Elements were written without a class name, so the type is fixed to
                            // `HandleList` and its creator reads exactly the fields that
                            // `it.writeToParcel` wrote.
                            add(HandleList.CREATOR.createFromParcel(parcel))
                            size--
                        }
                    },
                    resultImg = parcel.readString()
                )
            }

            // Part of the `Parcelable.Creator` contract, used when an array of this type is
            // unparcelled. The returned slots start as null and are filled by the caller.
            override fun newArray(size: Int): Array<RepairEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Returns 0 because no property holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // The order of these writes is the wire format that `createFromParcel` expects, from
    // `classification` first to `resultImg` last.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classification)
        parcel.writeString(code)
        parcel.writeString(content)
        parcel.writeString(deviceAddress)
        parcel.writeString(deviceCode)
        parcel.writeString(deviceName)
        parcel.writeString(deviceState)
        // The flag 0 or 1 precedes the value so that the reader can tell a null `expect` apart
        // from any real number, including 0.
        if (expect == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(expect)
        }
        parcel.writeString(expectTime)
        parcel.writeString(handlerTime)
        parcel.writeString(handlerUser)
        parcel.writeString(handlerUserId)
        parcel.writeString(examineUserId)
        parcel.writeString(handlerUserPhone)
        parcel.writeString(houses)
        parcel.writeString(ownerName)
        parcel.writeString(ownerPhone)

        parcel.writeString(id)


        parcel.writeString(imgs)


        parcel.writeString(processResult)


        parcel.writeString(propertyId)

        parcel.writeString(repairAddress)
        parcel.writeString(repairCategory)
        parcel.writeString(repairCategoryId)
        parcel.writeString(repairLevel)
        parcel.writeString(repairLevelColor)
        parcel.writeString(repairLevelTime)
        parcel.writeString(repairLevelId)


        parcel.writeString(repairObjectId)


        parcel.writeString(repairPhone)


        parcel.writeString(repairUser)


        parcel.writeString(repairUserId)

        parcel.writeString(search)


        parcel.writeString(sign)


        // Same flag scheme as `expect`: 0 alone for null, otherwise 1 followed by the value.
        if (state == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(state)
        }


        parcel.writeString(time)


        // Same flag scheme, kept at this position between `time` and `voice` so that it matches
        // the read order.
        if (type == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(type)
        }

        parcel.writeString(voice)


        parcel.writeString(voiceTime)


        parcel.writeString(completeTime)

        parcel.writeString(localImages)

        parcel.writeString(watermarks)


        parcel.writeString(apply)

        // Only one slot exists for `receiverId`, whichever JSON key supplied it, so the parcel
        // does not record which alternate name was used.
        parcel.writeString(receiverId)
        parcel.writeString(receiveUserType)
        parcel.writeString(receiverName)
        // A null list writes only 0. An empty list writes 1 then 0 and comes back as an empty
        // `ArrayList`, so null and empty survive the round trip as distinct values.
        if (list == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // The count must come before the elements because the reader loops on it to know how
            // many `HandleList` bodies follow.
            parcel.writeInt(list.size)
            list.forEach {
                // Each element writes itself inline with flags 0, which keeps the layout that
                // `HandleList.CREATOR` reads in `createFromParcel`.
                it.writeToParcel(parcel, 0)
            }
        }
        // `resultImg` is written after the variable-length list, so the reader can reach it only
        // after consuming every element.
        parcel.writeString(resultImg)
    }
}
