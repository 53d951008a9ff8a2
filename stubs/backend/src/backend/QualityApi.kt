// Backend stand-in: endpoints of quality (Q1-Q9): inspection plans and tasks with their check items,
// carrying out a task, rectification orders (created from a failed item, completed, accepted or rejected).
// Data: seed/quality.json (standards, plans, tasks, rectifications); the rectifiers' departments and their
// staff are the receivers of seed/repair.json.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private fun stamp(format: String = "yyyy-MM-dd HH:mm:ss", at: Date = Date()): String = SimpleDateFormat(format, Locale.CHINA).format(at)

private fun JsonObject.ids(name: String): List<String> = getAsJsonArray(name)?.map { it.asString }.orEmpty()

fun BackendServer.qualityApi() {
    fun me(call: Call) = call.employee.str("id")
    // A list's project: the one asked for, or (none given) every project of the caller.
    fun projects(call: Call) = call["propertyId"]?.let { listOf(it) } ?: propertiesOf(call).map { it.str("id") }
    fun standards(ids: List<String>) = ids.map { find("qualityStandards", it) }
    fun listed(row: JsonObject) = row.copy().apply { remove("standards"); remove("results") }

    /** A plan or task as its detail (QualityInfoEntity): its check items (VerificationStandard) with the task's answers. */
    fun info(row: JsonObject): JsonObject = row.copy().apply {
        val results = getAsJsonObject("results") ?: JsonObject()
        add("vs", JsonArray().also { vs ->
            standards(row.ids("standards")).forEach { s ->
                val r = results.getAsJsonObject(s.str("id")) ?: JsonObject()
                vs.add(s.copy().apply { listOf("result", "score", "fillInWayId").forEach { addProperty(it, r.str(it) ?: "") } })
            }
        })
        remove("standards"); remove("results")
    }

    // Plans of the project (read only) and the caller's inspection tasks, by state (none = all).
    route("api/queryInspectionPlan") { call ->
        page(call, rows("qualityPlans").filter { it.str("propertyId") in projects(call) }).map { listed(it) }
    }
    route("api/queryInspectionPlanInfo") { call -> info(find("qualityPlans", call.need("id"))) }
    route("api/queryInspectionTask") { call ->
        page(call, rows("qualityTasks").filter {
            it.str("userId") == me(call) && it.str("propertyId") in projects(call) && (call["state"] == null || it.str("state") == call["state"])
        }).map { listed(it) }
    }
    route("api/queryInspectionTaskInfo") { call -> info(find("qualityTasks", call.need("id"))) }

    /** The caller's task that can still be carried out (to do, delayed, disagreed, overdue), no request pending. */
    fun openTask(call: Call): JsonObject {
        val task = find("qualityTasks", call.need("id"))
        if (task.str("userId") != me(call)) throw ApiError(500, "您不是该任务的检查人")
        if (task.str("state") !in listOf("1", "3", "5", "6")) throw ApiError(500, "该任务当前不能执行")
        if (task.str("apply") != "0") throw ApiError(500, "该任务有申请正在审批中，请等待审批结果")
        return task
    }

    // The answers: one QualityScoreEntity per item (type 1 option, 2 text, 3 score). The score is the sum of
    // the scored items; the setting qualityCheck (access 2) refuses tasks whose plan period has not begun.
    route("api/carryOutInspectionTask") { call ->
        val task = openTask(call)
        val early = rows("otherSettings").any { it.str("code") == "qualityCheck" && it.str("access") == "2" }
        if (early && stamp("yyyy-MM-dd") < task.str("planTime")!!.take(10)) throw ApiError(500, "该任务不能提前完成")
        val answers = JsonParser.parseString(call.need("result")).asJsonArray.map { it.obj() }.associateBy { it.str("verificationStandardId") }
        val results = JsonObject()
        standards(task.ids("standards")).forEach { s ->
            val a = answers[s.str("id")] ?: throw ApiError(500, "检查项${s.str("name")}未填写")
            val ok = when (s.str("resultType")) {
                "1" -> s.getAsJsonArray("fillInWay").any { it.obj().str("id") == a.str("fillInWayId") }
                "2" -> !a.str("result").isNullOrBlank()
                else -> a.str("score")?.toDoubleOrNull() != null
            }
            if (!ok) throw ApiError(500, "检查项${s.str("name")}结论无效")
            results.add(s.str("id"), a)
        }
        task.add("results", results)
        val total = results.entrySet().sumOf { it.value.obj().str("score")?.toDoubleOrNull() ?: 0.0 }
        task.addProperty("fraction", if (total % 1 == 0.0) total.toInt().toString() else total.toString())
        task.addProperty("state", "2")
        task.addProperty("time", stamp())
        "提交成功"
    }
    route("api/updateInspectionTaskState") { call ->
        val task = find("qualityTasks", call.need("id"))
        if (task.str("userId") != me(call)) throw ApiError(500, "您不是该任务的检查人")
        val state = call.need("state")
        if (state !in (1..7).map { it.toString() }) throw ApiError(500, "任务状态错误")
        task.addProperty("state", state)
        "修改成功"
    }

    // Rectification orders. Rectifiers are employees or departments (their staff in the order's project);
    // the inspector who created an order accepts it. state: 0 void, 1 to do, 2 rectified, 3 done,
    // 5 delayed, 6 disagreed, 7 overdue, 8 forwarded; acceptanceState: 1 waiting, 2 accepted.
    fun staffOf(receivers: List<String>, propertyId: String?): List<String> = receivers.flatMap { r ->
        if (rows("employees").any { it.str("id") == r }) listOf(r)
        else rows("repairStaff").filter { it.str("departmentId") == r && it.str("propertyId") == propertyId }.map { it.str("employeeId")!! }
    }
    fun rectifiers(order: JsonObject) = staffOf(order.str("receiveUserId").orEmpty().split(","), order.str("propertyId"))
    fun nextCode() = "ZG" + stamp("yyyyMMdd") + (rows("qualityRectifications").size + 1).toString().padStart(4, '0')
    fun rectification(id: String?): JsonObject = find("qualityRectifications", id).copy().apply {
        add("verificationStandard", gson.toJsonTree(standards(ids("standards"))))
        remove("standards")
    }

    route("base/queryOrderCode") { nextCode() }
    route("api/addQualityRectification") { call ->
        val task = find("qualityTasks", call.need("inspectionTaskId"))
        if (task.str("userId") != me(call)) throw ApiError(500, "您不是该任务的检查人")
        val propertyId = call["propertyId"] ?: task.str("propertyId")
        val receivers = (call["receiveUserId"] ?: throw ApiError(500, "请选择整改人")).split(",")
        val names = receivers.map { r ->
            (rows("employees") + rows("repairDepartments")).firstOrNull { it.str("id") == r }?.str("name") ?: throw ApiError(500, "整改人不存在")
        }
        if (staffOf(receivers, propertyId).isEmpty()) throw ApiError(500, "所选整改人在该项目无人员")
        val items = call.need("verificationStandardIds").split(",")
        if (!task.ids("standards").containsAll(items)) throw ApiError(500, "检查项不属于该任务")
        val planTime = call.need("planTime")
        runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).apply { isLenient = false }.parse(planTime) }
            .getOrElse { throw ApiError(500, "计划整改时间格式错误") }
        val id = newId()
        table("qualityRectifications").add(JsonObject().apply {
            addProperty("id", id); addProperty("code", nextCode()); addProperty("inspectionTaskId", task.str("id"))
            addProperty("name", task.str("name")); addProperty("propertyId", propertyId); addProperty("planTime", planTime)
            addProperty("receiveUserId", receivers.joinToString(",")); addProperty("executive", names.joinToString(","))
            addProperty("checkUserId", me(call)); addProperty("state", "1"); addProperty("first", 1); addProperty("apply", "0")
            addProperty("insertTime", (System.currentTimeMillis() / 1000).toString())
            add("standards", gson.toJsonTree(items))
        })
        id
    }
    route("api/queryQualityRectificationList") { call ->
        page(call, rows("qualityRectifications").filter {
            me(call) in rectifiers(it) && it.str("propertyId") in projects(call) && (call["state"] == null || it.str("state") == call["state"])
        }).map { rectification(it.str("id")) }
    }
    route("api/queryQualityRectificationInfo") { call -> rectification(call.need("id")) }
    route("api/completeQualityRectification") { call ->
        val order = find("qualityRectifications", call.need("id"))
        if (me(call) !in rectifiers(order)) throw ApiError(500, "您不是该整改单的整改人")
        if (order.str("state") !in listOf("1", "5", "6", "7")) throw ApiError(500, "该整改单当前不能提交")
        if (order.str("apply") != "0") throw ApiError(500, "该任务有申请正在审批中，请等待审批结果")
        val now = stamp()
        order.addProperty("comment", call["comment"] ?: throw ApiError(500, "请填写整改情况"))
        order.addProperty("imgUrl", call["imgUrl"] ?: "")
        order.addProperty("executive", call.employee.str("name"))
        order.addProperty("verificationTime", now)
        order.addProperty("timeOut", if (now > order.str("planTime")!!) 2 else 1)
        order.addProperty("state", "2")
        order.addProperty("acceptanceState", "1")
        "提交成功"
    }

    // Acceptance by the order's inspector: 2 passes (done), 1 sends it back for a second round.
    route("api/queryAcceptanceList") { call ->
        page(call, rows("qualityRectifications").filter {
            it.str("checkUserId") == me(call) && it.str("acceptanceState") != null && it.str("propertyId") in projects(call) &&
                (call["state"] == null || it.str("acceptanceState") == call["state"])
        }).map { rectification(it.str("id")) }
    }
    route("api/queryAcceptanceInfo") { call -> rectification(call.need("id")) }
    route("api/acceptanceTask") { call ->
        val order = find("qualityRectifications", call.need("id"))
        if (order.str("checkUserId") != me(call)) throw ApiError(500, "您不是该整改单的验收人")
        if (order.str("acceptanceState") != "1") throw ApiError(500, "该整改单不在待验收状态")
        val pass = when (call["result"]) { "2" -> true; "1" -> false; else -> throw ApiError(500, "请选择验收结果") }
        order.addProperty("acceptance", call["result"])
        order.addProperty("acceptanceUser", call.employee.str("name"))
        order.addProperty("acceptanceTime", stamp())
        order.addProperty("acceptanceState", "2")
        if (pass) order.addProperty("state", "3")
        else {
            order.addProperty("state", "1")
            order.addProperty("first", 2)
            order.addProperty("lastTime", order.str("verificationTime"))
        }
        "验收完成"
    }
}
