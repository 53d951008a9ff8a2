// Backend stand-in: endpoints of complaints, approvals, owner visits (K1-K7). Data: seed/complain.json
// (complaints, taskReviews, visits).
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Gives the current local time as text: stored timestamps use the default seconds form, and
 * complaint codes use the digits-only form.
 */
private fun now(pattern: String = "yyyy-MM-dd HH:mm:ss") = SimpleDateFormat(pattern).format(Date())

/** Epoch ms of "yyyy-MM-dd HH:mm[:ss]" or "yyyy-MM-dd" (end of that day); 0 when empty or unreadable. */
private fun millis(time: String?): Long {
    if (time.isNullOrEmpty()) return 0
    // The length picks the shape: a 10-character day gets 23:59:59 appended, a 16-character minute
    // gets ":00", and any other length is parsed as given.
    val t = if (time.length == 10) "$time 23:59:59" else if (time.length == 16) "$time:00" else time
    // A parse failure becomes 0, the earliest possible time. So an unreadable complaint time is
    // refused, and an unreadable visit plan counts as already past.
    return runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t)!!.time }.getOrDefault(0)
}

/**
 * A missing array gives an empty list, so membership checks such as "caller in receiveIds" come
 * out false instead of failing.
 */
private fun JsonObject.ids(name: String): List<String> = getAsJsonArray(name)?.map { it.asString } ?: emptyList()

/** Adds a record to the row's list (visits keep theirs under "lis"). */
private fun JsonObject.record(vararg fields: Pair<String, Any?>) =
    getAsJsonArray(if (has("lis")) "lis" else "list").add(JsonObject().apply { fields.forEach { (k, v) -> addProperty(k, v?.toString() ?: "") } })

/**
 * Registers the approval, complaint and visit routes. The local helpers close over this server, so
 * every handler reads and changes the shared db rows in place.
 */
fun BackendServer.complainApi() {
    // Gives the caller's employee id. A call without a session fails here with ApiError 600.
    val me = { call: Call -> call.employee.str("id")!! }
    // An unknown employee id gives an empty name.
    fun name(id: String) = rows("employees").firstOrNull { it.str("id") == id }?.str("name") ?: ""
    /** A row of the caller's projects (or of [propertyId] when given) that matches the state and keyword asked. */
    fun listed(call: Call, rows: List<JsonObject>, vararg searched: String, state: Int? = call["state"]?.toInt()): List<JsonObject> {
        // Holds the ids of the caller's projects. They are used only when the call names no
        // propertyId.
        val mine = propertiesOf(call).map { it.str("id") }
        val search = call["search"]
        // A given propertyId selects that one project even if it is not among the caller's. The
        // state is matched as a number. The search is a substring test on any of the listed
        // fields, and a null field never matches.
        return rows.filter { r ->
            r.str("propertyId").let { if (call["propertyId"] != null) it == call["propertyId"] else it in mine } &&
                (state == null || r.get("state").asInt == state) &&
                (search == null || searched.any { r.str(it)?.contains(search) == true })
        }
    }
    /** Names of the receivers the pickers give: employees (type 4), departments (2) or groups (3) of seed/repair.json. */
    fun receiverNames(type: Int, ids: List<String>) = when (type) {
        // Type 1 yields one fixed label and ignores the ids. Type 2 looks in departments, type 3
        // in groups, and any other type in employees. An id with no match is shown as the id
        // itself.
        1 -> "前台（白天）/监控室（夜间）"
        else -> ids.joinToString(",") { id ->
            rows(mapOf(2 to "repairDepartments", 3 to "repairGroups")[type] ?: "employees").firstOrNull { it.str("id") == id }?.str("name") ?: id
        }
    }
    /** The house's full name, from the project down the place tree. */
    fun houseName(id: String): String {
        // An unknown place at any level of the climb raises "房屋不存在", so addComplaint stores
        // nothing.
        val place = rows("places").firstOrNull { it.str("id") == id } ?: throw ApiError(500, "房屋不存在")
        val parent = place.str("pid")!!
        // Climbs pid links until one names a project, putting each ancestor's name in front. For
        // example, room → building → project gives the project, building and room names joined in
        // that order.
        val up = rows("properties").firstOrNull { it.str("id") == parent }?.str("name") ?: houseName(parent)
        return up + place.str("name")
    }

    // ---- approvals: applications to forward (category 1), delay (2) or cancel (3) a task of type 1..8.
    // Stored state: 0 pending, 1 agreed, 2 refused, 3 withdrawn; the applicant sees his pending ones as 4 已提交.
    /** The task an application names, when its type keeps tasks. */
    fun taskOf(row: JsonObject) = TASKS[row.str("type")]?.let { t -> rows(t).firstOrNull { it.str("id") == row.str("taskId") } }
    // Only complaint applications (type 8) that are still at state 0 count.
    fun pendingOf(complaintId: String) = rows("taskReviews").any { it.str("type") == "8" && it.str("taskId") == complaintId && it.get("state").asInt == 0 }
    // Works on a copy, so the display state 4 and the placeholder entry never reach the stored
    // row.
    fun review(call: Call, row: JsonObject): JsonObject = row.copy().apply {
        // When the applicant is also the reviewer, a pending application keeps showing state 0.
        if (get("state").asInt == 0 && str("applyUserId") == me(call) && str("reviewUserId") != me(call)) addProperty("state", 4)
        // the reviewer still to answer closes the record list while it is pending
        if (row.get("state").asInt == 0) getAsJsonArray("list").add(JsonObject().apply {
            addProperty("name", row.str("reviewUser")); addProperty("date", ""); addProperty("status", -1)
            addProperty("category", row.get("category").asInt)
        })
        // The project id stays internal and is left out of the answer.
        remove("propertyId")
    }
    fun pending(call: Call): JsonObject {
        val row = find("taskReviews", call.need("id"))
        // A type that does not match the stored one is reported as a missing record.
        if (row.str("type") != call.need("type")) throw ApiError(500, "记录不存在")
        // Both the withdraw route and the answer route go through this check, so each application
        // is withdrawn or answered at most once.
        if (row.get("state").asInt != 0) throw ApiError(500, "该申请已处理")
        return row
    }
    route("api/queryTaskReviewList") { call ->
        val seen = rows("taskReviews").filter { it.str("applyUserId") == me(call) || it.str("reviewUserId") == me(call) }
        // The state filter runs after review() rather than inside listed. This lets asking for 4
        // find the caller's own pending applications, while asking for 0 shows only those still
        // waiting on others.
        val asked = call["state"]?.toInt()
        val list = listed(call, seen, state = null).map { review(call, it) }.filter { asked == null || it.get("state").asInt == asked }
        // Sorting compares applyTime as text, which orders correctly for the fixed "yyyy-MM-dd
        // HH:mm:ss" form.
        page(call, list.sortedByDescending { it.str("applyTime") })
    }
    route("api/revokeTaskReviewData") { call ->
        val row = pending(call)
        // Only the applicant can withdraw. The reviewer answers through taskReviewData instead.
        if (row.str("applyUserId") != me(call)) throw ApiError(500, "只能撤销自己的申请")
        row.addProperty("state", 3)
        row.record("name" to name(me(call)), "date" to now(), "status" to 3, "category" to row.str("category"), "reviewDirections" to "")
        taskOf(row)?.applicationClosed(row.str("type"))
        null
    }
    route("api/taskReviewData") { call ->
        val row = pending(call)
        if (row.str("reviewUserId") != me(call)) throw ApiError(500, "您不是该申请的审批人")
        val status = call.need("status").toInt()
        // Only 1 (agreed) and 2 (refused) are accepted, so the pending 0 and withdrawn 3 cannot be
        // set from here.
        if (status !in 1..2) throw ApiError(500, "审批状态错误")
        row.addProperty("state", status)
        row.addProperty("reviewDirections", call["reviewDirections"] ?: "")
        row.addProperty("reviewTime", now())
        row.record("name" to name(me(call)), "date" to now(), "status" to status, "category" to row.str("category"),
            "reviewDirections" to (call["reviewDirections"] ?: ""))
        val type = row.str("type")!!
        // an agreed application of a complaint changes the complaint
        if (status == 1 && type == "8") {
            // A refused complaint application leaves the complaint unchanged.
            val complaint = find("complaints", row.str("taskId"))
            when (row.get("category").asInt) {
                1 -> {
                    // A forward replaces every receiver with the single new user. The old
                    // receivers therefore lose the handle right.
                    complaint.add("receiveIds", JsonArray().apply { add(row.str("nowUserId")) })
                    complaint.addProperty("receiverUser", row.str("nowUser"))
                }
                // A delay moves the plan time to the requested extension. A cancel (category 3)
                // voids the complaint with state 5.
                2 -> complaint.addProperty("plamTime", row.str("extensionTime"))
                3 -> complaint.addProperty("state", 5)
            }
        } else if (type != "8") taskOf(row)?.apply {
            // an answer frees any other task; a refusal, or an agreed forward, delay or void, also changes it
            applicationClosed(type)
            // Types 1 to 4 index these four-entry lists. For example, type 3 (quality task) gives
            // i = 2.
            val i = type.toInt() - 1 // patrol, repair, quality task, rectification
            // A refused repair (entry null) keeps its state. A refused quality task goes back to
            // state "5".
            if (status == 2) listOf("3", null, "5", "6")[i]?.let { addProperty("state", it) }
            else when (row.get("category").asInt) {
                1 -> {
                    // The assignee field differs by task type. A patrol task has no name field, so
                    // only its userId changes.
                    addProperty(listOf("userId", "handlerUserId", "userId", "receiveUserId")[i], row.str("nowUserId"))
                    listOf(null, "handlerUser", "user", "executive")[i]?.let { addProperty(it, row.str("nowUser")) }
                }
                2 -> {
                    // A repair delay moves completeTime and every other type moves planTime.
                    // Patrol reads extensionTime1 instead of extensionTime. For example, an agreed
                    // rectification delay sets planTime and state "5".
                    addProperty(if (type == "2") "completeTime" else "planTime", row.str(if (type == "1") "extensionTime1" else "extensionTime"))
                    addProperty("state", listOf("2", "5", "3", "5")[i])
                }
                // An agreed cancel sets each type's own closing state, for example "9" for a
                // repair.
                3 -> addProperty("state", listOf("6", "9", "4", "0")[i])
            }
        }
        if (status == 1) "已同意" else "已拒绝"
    }

    // ---- complaints. state 1 submitted (awaits dispatch), 2 to handle, 3 return visit, 4 done, 5 void.
    fun complaint(call: Call, row: JsonObject): JsonObject = row.copy().apply {
        // Gives the plan time as epoch milliseconds in text form, or blank when there is no plan.
        addProperty("plamTime1", if (row.str("plamTime").isNullOrEmpty()) "" else millis(row.str("plamTime")).toString())
        // 1: the caller is a receiver and may handle it (and apply to forward, delay, cancel)
        addProperty("rectification", if (me(call) in row.ids("receiveIds")) 1 else 0)
        // Shows 1 while a complaint application awaits approval. The app reads this flag, and
        // handling() blocks on the same condition.
        addProperty("apply", if (pendingOf(row.str("id")!!)) 1 else 0)
        // The internal ids are removed only after the lines above have used them.
        listOf("propertyId", "housesId", "receiveIds", "insertUserId").forEach { remove(it) }
    }
    fun handling(call: Call, state: Int): JsonObject {
        val row = find("complaints", call.need("id"))
        // The expected state guards against a second handle or visit of the same stage.
        if (row.get("state").asInt != state) throw ApiError(500, "投诉状态已变更")
        // A complaint cannot move on while an application for it is pending.
        if (pendingOf(row.str("id")!!)) throw ApiError(500, "该任务有申请正在审批中")
        return row
    }
    route("api/complaint/queryComplaintList") { call ->
        val list = listed(call, rows("complaints"), "code", "complaintUser", "complaintPhone", "housesInfo", "content")
        // The list is paged before mapping, so only the returned rows are built.
        page(call, list.sortedByDescending { it.str("insertTime") }).map { complaint(call, it) }
    }
    route("api/complaint/queryToDoQuantity") { call ->
        rows("complaints").count { it.str("propertyId") == call.need("propertyId") && it.get("state").asInt == 2 && me(call) in it.ids("receiveIds") }
    }
    route("api/complaint/queryComplaintInfo") { call -> complaint(call, find("complaints", call.need("id"))) }
    route("api/complaint/addComplaint") { call ->
        val property = propertiesOf(call).firstOrNull { it.str("id") == call.need("propertyId") } ?: throw ApiError(500, "无权操作该项目")
        val type = call.need("receiveUserType").toInt()
        val time = call.need("complaintTime")
        // A day-only time counts as 23:59:59 of that day. So giving just today's date is refused
        // until that day ends.
        if (millis(time) == 0L || millis(time) > System.currentTimeMillis()) throw ApiError(500, "投诉时间不正确")
        // an employee receiver is given the complaint at once, with a plan time; others leave it to dispatch
        val plan = call["planTime"]?.takeIf { it != ":00" } ?: ""
        // The plan check applies only to employee receivers. An empty plan reads as 0 there and is
        // refused.
        if (type == 4 && millis(plan) < millis(time)) throw ApiError(500, "计划整改时间不能早于投诉时间")
        val receivers = call.need("receiveId").split(",")
        val row = JsonObject().apply {
            addProperty("id", newId())
            addProperty("code", "TS" + now("yyyyMMddHHmmss"))
            addProperty("type", "1")
            addProperty("propertyId", property.str("id"))
            addProperty("housesId", call["housesId"])
            // This throws before the row is added, so an unknown house leaves the table unchanged.
            addProperty("housesInfo", houseName(call.need("housesId")))
            addProperty("complaintUser", call.need("owner"))
            addProperty("complaintPhone", call.need("phone"))
            addProperty("content", call.need("content"))
            addProperty("complaintTime", time)
            addProperty("insertTime", now())
            addProperty("insertUserId", me(call))
            addProperty("insertUser", name(me(call)))
            // The creator becomes the return visitor, whom examineComplaint checks.
            addProperty("visitUserId", me(call))
            addProperty("receiveUserType", type)
            // Other receiver types store no ids. Until receiveIds gain one, no caller passes the
            // receiver check of handleComplaint.
            add("receiveIds", gson.toJsonTree(if (type == 4) receivers else emptyList()))
            addProperty("receiverUser", receiverNames(type, receivers))
            // The trailing ":00" is dropped when stored. millis adds it back when the time is
            // read.
            addProperty("plamTime", if (type == 4) plan.removeSuffix(":00") else "")
            // An employee receiver skips dispatch and starts at 2 (to handle). Other types start
            // at 1.
            addProperty("state", if (type == 4) 2 else 1)
            add("list", JsonArray())
        }
        table("complaints").add(row)
        null
    }
    route("api/complaint/handleComplaint") { call ->
        val row = handling(call, 2)
        if (me(call) !in row.ids("receiveIds")) throw ApiError(500, "您不是该投诉的处理人")
        row.record("dealWithUser" to name(me(call)), "finishTime" to now(), "result" to call.need("content"), "imgUrl" to (call["imgs"] ?: ""))
        // Handling moves the complaint on to the return visit.
        row.addProperty("state", 3)
        null
    }
    route("api/complaint/examineComplaint") { call ->
        val row = handling(call, 3)
        if (row.str("visitUserId") != me(call)) throw ApiError(500, "您不是该投诉的回访人")
        // Only "1" means satisfied. Any other value counts as unsatisfied.
        val satisfied = call.need("state") == "1"
        row.record("visitUser" to name(me(call)), "visitTime" to now(), "visitState" to if (satisfied) "满意" else "不满意")
        // an unsatisfied owner sends it back to be handled again
        row.addProperty("state", if (satisfied) 4 else 2)
        null
    }

    // ---- owner visits. state 1 to assign, 2 to visit, 3 to rectify, 4 to accept, 5 done.
    // The rectifiers are departments (the app picks them with type 2): their staff in the project rectify.
    fun rectifies(call: Call, row: JsonObject) = rows("repairStaff").any {
        // The caller must be on the staff of one of the rectifier departments in the visit's own
        // project.
        it.str("employeeId") == me(call) && it.str("propertyId") == row.str("propertyId") && it.str("departmentId") in row.ids("rectificationIds")
    }
    fun visit(call: Call, row: JsonObject): JsonObject = row.copy().apply {
        // The plan time is given as epoch milliseconds in text form, and unreadable plans give
        // "0".
        addProperty("time", millis(row.str("planTime")).toString())
        // "1": the caller rectifies (state 3) or accepts (state 4) it
        val acts = when (row.get("state").asInt) {
            3 -> rectifies(call, row)
            // At the acceptance stage, the original visitor is the one who acts.
            4 -> row.str("visitUserId") == me(call)
            else -> false
        }
        addProperty("rectification", if (acts) "1" else "")
        // These fields are used above for the rights check and stay out of the answer.
        listOf("propertyId", "rectificationIds").forEach { remove(it) }
    }
    fun visitIn(call: Call, state: Int): JsonObject {
        val row = find("visits", call.need("id"))
        if (row.get("state").asInt != state) throw ApiError(500, "拜访任务状态已变更")
        return row
    }
    route("api/visit/queryVisitList") { call ->
        val list = listed(call, rows("visits"), "code", "owner", "phone", "houses")
        page(call, list.sortedByDescending { it.str("planTime") }).map { visit(call, it) }
    }
    route("api/visit/queryVisitNum") { call ->
        rows("visits").count { it.str("propertyId") == call.need("propertyId") && it.get("state").asInt == 2 && it.str("visitUserId") == me(call) }
    }
    route("api/visit/queryVisitInfo") { call -> visit(call, find("visits", call.need("id"))) }
    route("api/visit/visit") { call ->
        val row = visitIn(call, 2)
        if (row.str("visitUserId") != me(call)) throw ApiError(500, "您不是该任务的拜访人")
        row.addProperty("feedback", call.need("content"))
        row.addProperty("visitImg", call.need("visitImg"))
        row.addProperty("imgUrl", call["imgs"] ?: "")
        row.addProperty("audioUrl", call["audio"] ?: "")
        row.addProperty("visitTime", now())
        // Gives 2 when the visit comes after the plan time, else 1. A day-only plan lasts until
        // that day's 23:59:59.
        row.addProperty("timeOut", if (System.currentTimeMillis() > millis(row.str("planTime"))) 2 else 1)
        // "2" sends the visit to rectification. Any other value closes it at once.
        if (call.need("rectification") == "2") {
            val receivers = call.need("receiveId").split(",")
            val plan = call.need("taskTime")
            // A day-only task time counts to the end of its day, so today is still accepted.
            if (millis(plan) < System.currentTimeMillis()) throw ApiError(500, "计划处理时间不能早于今天")
            row.add("rectificationIds", gson.toJsonTree(receivers))
            // The receiver type chooses which names are looked up, as in addComplaint.
            row.addProperty("rectificationUser", receiverNames(call.need("receiveUserType").toInt(), receivers))
            row.addProperty("taskTime", plan)
            row.addProperty("state", 3)
        } else {
            row.addProperty("finishTime", now())
            row.addProperty("state", 5)
        }
        null
    }
    route("api/visit/rectification") { call ->
        val row = visitIn(call, 3)
        if (!rectifies(call, row)) throw ApiError(500, "您不是该任务的整改人")
        // Records the rectifier's result, marked as waiting for acceptance.
        row.record("rectificationUser" to name(me(call)), "finishTime" to now(), "result" to call.need("content"),
            "imgUrl" to (call["imgs"] ?: ""), "visitState" to "待验收")
        row.addProperty("finishTime", now())
        // The acceptance falls to the visitor, whom examineVisitTask checks.
        row.addProperty("examineUser", row.str("visitUser"))
        row.addProperty("state", 4)
        null
    }
    route("api/visit/examineVisitTask") { call ->
        val row = visitIn(call, 4)
        if (row.str("visitUserId") != me(call)) throw ApiError(500, "您不是该任务的验收人")
        // Only "1" passes. Any other value fails the acceptance.
        val passed = call.need("state") == "1"
        row.record("examineUser" to name(me(call)), "examineTime" to now(), "visitState" to if (passed) "验收通过" else "验收不通过")
        // a failed acceptance goes back to the rectifier
        row.addProperty("state", if (passed) 5 else 3)
        null
    }
}
