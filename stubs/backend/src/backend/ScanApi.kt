// Backend stand-in: endpoints of scanning, visitors, patrol points and fees (V1-V7). Data: seed/scan.json.
package backend

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

fun BackendServer.scanApi() {
    // Devices by the code on their QR label (what follows the "D"); queryDeviceInfo1 keeps to one project.
    fun device(code: String, propertyId: String? = null): JsonObject =
        rows("scanDevices").firstOrNull { it.str("code") == code && (propertyId == null || it.str("propertyId") == propertyId) }
            ?: throw ApiError(500, "未找到该设备")
    route("api/getDataByCode") { call -> device(call.need("code")) }
    route("api/queryDeviceInfo1") { call -> device(call.need("code"), call.need("propertyId")) }

    // Visitor invitations: a "V" code carries the invitation id. state 1 waiting, 2 visited, 3 expired.
    fun visitor(id: String): JsonObject =
        rows("scanVisitors").firstOrNull { it.str("id") == id } ?: throw ApiError(500, "访客邀请不存在")
    route("api/queryVisitors") { call -> visitor(call.need("id")) }
    route("api/queryVisitorsInfo") { call -> visitor(call.need("id")) }
    route("api/visitorsOpenDoor") { call ->
        val invite = visitor(call.need("id"))
        if (invite.str("state") == "3") throw ApiError(500, "邀请码已失效")
        val left = invite.get("visitorsNum").asInt
        if (left <= 0) throw ApiError(500, "有效次数已用完")
        invite.addProperty("visitorsNum", left - 1)
        invite.addProperty("state", "2")
        table("scanDoorOpenings").add(JsonObject().apply {
            addProperty("visitorId", invite.str("id"))
            addProperty("employeeId", call.employee.str("id"))
            addProperty("time", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
        })
        "开门成功"
    }
    // The project's invitations, newest first, as history rows (id, name, time, state).
    route("api/queryHistoryData") { call ->
        val list = rows("scanVisitors").filter { it.str("propertyId") == call.need("propertyId") }.sortedByDescending { it.str("inviteTime") }
        page(call, list).map { mapOf("id" to it.str("id"), "name" to it.str("visitorsName"), "time" to it.str("inviteTime"), "state" to it.str("state")!!.toInt()) }
    }
    route("api/queryHistoryDataNum") { call ->
        mapOf("num" to rows("scanVisitors").count { it.str("propertyId") == call.need("propertyId") && it.str("state") == "1" })
    }

    // Patrol points: a "P" code carries the point id; its check-in records, and a record's check items.
    route("api/queryPositionInfo") { call ->
        rows("scanPositions").firstOrNull { it.str("id") == call.need("id") } ?: throw ApiError(500, "未找到该点位")
    }
    route("api/queryPatrolList") { call ->
        val list = rows("scanPatrolRecords").filter { it.str("positionId") == call.need("id") }.sortedByDescending { it.str("executeTime") }
        page(call, list).map { it.copy().apply { remove("items") } }
    }
    // a patrol point's record, or a device's maintenance or repair record (records area, seed/records.json)
    route("api/queryDeviceMaintenanceInfo") { call ->
        val id = call.need("taskId")
        (rows("scanPatrolRecords") + rows("recordsDeviceChecks")).firstOrNull { it.str("id") == id }?.getAsJsonArray("items") ?: throw ApiError(500, "记录不存在")
    }

    // Fees: the enabled charge items, a house's unpaid bills of one item, and pay orders for them.
    route("api/queryAllCharges") { _ -> rows("scanCharges").filter { it.get("enable").asInt == 1 } }
    fun unpaid(call: Call): List<JsonObject> = rows("scanBills").filter {
        it.str("housesId") == call.need("housesId") && it.str("chargesId") == call.need("chargesId") && !it.get("paid").asBoolean
    }
    route("api/queryNoPayExpenditure") { call -> unpaid(call) }
    // The owner pays on the phone: the answer is the pay link of a new order for the unpaid bills, which the app shows as a QR code.
    fun order(call: Call, method: String): String {
        val bills = unpaid(call)
        if (bills.isEmpty()) throw ApiError(500, "该房屋暂无欠费")
        val id = newId()
        table("scanPayOrders").add(JsonObject().apply {
            addProperty("id", id)
            addProperty("method", method)
            addProperty("housesId", call["housesId"])
            addProperty("chargesId", call["chargesId"])
            addProperty("amount", bills.sumOf { it.get("amount").asBigDecimal })
            add("bills", gson.toJsonTree(bills.map { it.str("id") }))
            addProperty("employeeId", call.employee.str("id"))
            addProperty("state", "待支付")
        })
        return "${url}pay/$method/$id"
    }
    route("api/wxOwnerScanCodePay") { call -> order(call, "wx") }
    route("api/aliOwnerScanCodePay") { call -> order(call, "ali") }
}
