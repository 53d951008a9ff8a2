// Backend stand-in: endpoints of repairs (R1-R10): settings, levels, receivers, reporting, history,
// detail, completion (with or without the customer's signature), review and third-party units.
// Data: seed/repair.json (repairs, their levels, receivers' departments and groups, third-party units).
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private fun now(plusHours: Int = 0): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(System.currentTimeMillis() + plusHours * 3600_000L))

private fun JsonObject.int(name: String): Int = str(name)?.toIntOrNull() ?: 0

/** A record of who did what on a repair, as the detail's "list" (HandleList: type 1 handling, 2 review). */
private fun JsonObject.addHandle(type: Int, user: String?, result: String?, img: String? = "", sign: String? = "") {
    val list = getAsJsonArray("list") ?: JsonArray().also { add("list", it) }
    list.add(JsonObject().apply {
        addProperty("id", list.size().toString()); addProperty("type", type); addProperty("user", user)
        addProperty("time", now()); addProperty("result", result ?: ""); addProperty("img", img ?: ""); addProperty("qzImg", sign ?: "")
    })
}

/** A copy with the seed's file paths ("files/...") made into URLs of this server. */
private fun BackendServer.served(r: JsonObject): JsonObject = r.copy().apply {
    fun fix(o: JsonObject, vararg keys: String) = keys.forEach { k ->
        o.str(k)?.let { v -> o.addProperty(k, v.split(",").joinToString(",") { if (it.startsWith("files/")) url + it else it }) }
    }
    fix(this, "voice", "imgs", "sign", "resultImg")
    getAsJsonArray("list")?.forEach { fix(it.obj(), "img", "qzImg") }
}

fun BackendServer.repairApi() {
    // Settings that switch features per company (indoorRepair access 2 turns indoor repair off).
    route("base/queryOtherSite") { rows("otherSettings") }
    route("api/getAllRepairLevel") { rows("repairLevels") }

    // Receivers by kind: 1 front desk (fixed on the phone, none listed), 2 departments, 3 groups,
    // 4 the employees of one department in the project.
    route("api/queryReceiveUser") { call ->
        val propertyId = call["propertyId"]
        when (call.need("type")) {
            "1" -> emptyList()
            "2" -> rows("repairDepartments").map { mapOf("id" to it.str("id"), "name" to it.str("name")) }
            "3" -> rows("repairGroups").filter { it.str("propertyId") == propertyId }
            "4" -> rows("repairStaff").filter { it.str("propertyId") == propertyId && it.str("departmentId") == call["departmentId"] }
                .map { s -> find("employees", s.str("employeeId")).let { mapOf("id" to it.str("id"), "name" to it.str("name")) } }
            else -> throw ApiError(500, "接收人类型错误")
        }
    }

    route("api/repair") { call ->
        val me = call.employee
        val propertyId = call.need("propertyId")
        if (propertiesOf(call).none { it.str("id") == propertyId }) throw ApiError(500, "您不在该楼盘")
        val classification = call.need("classification")
        val level = rows("repairLevels").firstOrNull { it.str("id") == call["repairLevelId"] } ?: throw ApiError(500, "请选择报修等级")
        call.need("repairCategoryId")
        call.need("imgs")
        if (call["content"] == null && call["voice"] == null) throw ApiError(500, "文字说明内容和语音说明必填其一")
        when (classification) {
            "1" -> rows("places").firstOrNull { it.str("id") == call["repairObjectId"] && it.int("dataType") == 6 } ?: throw ApiError(500, "房屋不存在")
            "2" -> call.need("repairAddress")
            "3" -> call.need("deviceName")
            else -> throw ApiError(500, "报修分类错误")
        }
        val record = JsonObject()
        call.fields.forEach { (k, v) -> record.addProperty(if (k == "receiveId") "receiverId" else k, v) }
        val id = newId()
        record.addProperty("id", id)
        record.addProperty("code", "BX" + SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date()) + (rows("repairs").size + 1).toString().padStart(4, '0'))
        record.addProperty("time", now())
        record.addProperty("completeTime", now(level.int("time")))
        record.addProperty("repairLevelColor", level.str("color"))
        record.addProperty("repairLevelTime", level.str("time"))
        record.addProperty("type", call["type"]?.toIntOrNull() ?: 2)
        record.addProperty("expect", call["expect"]?.toIntOrNull() ?: 1)
        record.addProperty("repairUserId", me.str("id"))
        if (classification != "1") record.addProperty("repairUser", me.str("name"))
        // the reporter accepts the finished work
        record.addProperty("examineUserId", me.str("id"))
        record.addProperty("apply", "0")
        // One employee picked as receiver gets the order at once (to do); any other receiver
        // (front desk, departments, groups) leaves it submitted for dispatching.
        val receivers = call["receiveId"]?.split(",").orEmpty()
        if (call["receiveUserType"] == "4" && receivers.size == 1) {
            val handler = find("employees", receivers[0])
            record.addProperty("state", 3)
            record.addProperty("handlerUserId", handler.str("id"))
            record.addProperty("handlerUser", handler.str("name"))
            record.addProperty("handlerUserPhone", handler.str("phone"))
        } else record.addProperty("state", 2)
        table("repairs").add(record)
        id
    }

    // Lists: state 0 = all; classification and type (source) are comma lists, empty = all;
    // the search one also matches condition. Newest first, pages of size by pageNo.
    fun history(call: Call, condition: String?): List<JsonObject> {
        val state = call["state"] ?: "0"
        val classes = call["classification"]?.split(",")
        val sources = call["type"]?.split(",")
        val projects = call["propertyId"]?.let { listOf(it) } ?: propertiesOf(call).map { it.str("id") }
        val list = rows("repairs").filter { r ->
            r.str("propertyId") in projects && (state == "0" || r.str("state") == state) &&
                (classes == null || r.str("classification") in classes) && (sources == null || r.str("type") in sources) &&
                (condition == null || listOf("code", "houses", "repairAddress", "deviceName", "content", "repairUser")
                    .any { r.str(it)?.contains(condition) == true })
        }.sortedByDescending { it.str("time") }
        val size = call["size"]?.toIntOrNull() ?: 20
        val pageNo = call["pageNo"]?.toIntOrNull() ?: 1
        return list.drop((pageNo - 1) * size).take(size).map { served(it) }
    }
    route("api/getHistoryRepair") { call -> history(call, null) }
    route("api/searchForHistoryRepair") { call -> history(call, call.need("condition")) }

    route("api/getRepairInfo") { call -> served(find("repairs", call.need("id"))) }

    // Completion by the handler: the result, its pictures, the third party and (indoor) the signature.
    fun complete(call: Call, third: Triple<String?, String?, String?>, sign: String?): String {
        val repair = find("repairs", call.need("id"))
        if (repair.str("handlerUserId") != call.employee.str("id")) throw ApiError(500, "您不是该工单的处理人")
        if (repair.int("state") !in listOf(3, 5, 6, 7)) throw ApiError(500, "该工单当前不能完成")
        val content = call.need("content")
        repair.addProperty("state", 4)
        repair.addProperty("processResult", content)
        repair.addProperty("resultImg", call["img"] ?: "")
        repair.addProperty("tripartiteUnitId", third.first ?: "")
        repair.addProperty("tripartiteUnitContacts", third.second ?: "")
        repair.addProperty("tripartiteUnitPhone", third.third ?: "")
        sign?.let { repair.addProperty("sign", it) }
        repair.addHandle(1, call.employee.str("name"), content, call["img"], sign)
        return "处理完成"
    }
    route("api/repairCompleted") { call ->
        complete(call, Triple(call["tripartiteUnitId"], call["tripartiteUnitContacts"], call["tripartiteUnitPhone"]), null)
    }
    route("api/repairAccepted") { call ->
        val file = call.files["file"]?.takeIf { it.isNotEmpty() } ?: throw ApiError(500, "请客户签字")
        if (find("repairs", call["id"]).str("classification") != "1") throw ApiError(500, "只有户内报修需要客户签字")
        val name = newId() + "-sign"
        val reply = complete(call, Triple(call["thirdId"], call["thirdName"], call["thirdPhone"]), url + "files/" + name)
        uploads[name] = file
        reply
    }

    // Review by the examiner: 2 passes (done), 1 sends it back to the handler (to do).
    route("api/examineRepair") { call ->
        val repair = find("repairs", call.need("id"))
        if (repair.str("examineUserId") != call.employee.str("id")) throw ApiError(500, "您不是该工单的验收人")
        if (repair.int("state") != 4) throw ApiError(500, "该工单不在待验收状态")
        val pass = when (call["examineState"]) { "2" -> true; "1" -> false; else -> throw ApiError(500, "请选择验收结果") }
        repair.addProperty("state", if (pass) 8 else 3)
        repair.addProperty("examineRemarks", call["examineRemarks"] ?: "")
        repair.addHandle(2, call.employee.str("name"), (if (pass) "合格 " else "不合格 ") + (call["examineRemarks"] ?: ""))
        "验收完成"
    }

    route("api/queryTripartiteUnit") { call -> rows("tripartiteUnits").filter { it.str("propertyId") == call.need("propertyId") } }
}
