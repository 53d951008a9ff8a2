// Backend stand-in: endpoints of dispatch and task forwarding (D1-D6, T1-T6). A work order to dispatch is the
// repair, rectification, complaint or visit the other areas keep (type 1..4); a task to forward is a patrol,
// repair, quality check, rectification or complaint (type 1, 2, 3, 4, 8) handled by the caller, and the
// applications are the approvals' taskReviews. No data of its own.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

/** A plan time ("yyyy-MM-dd[ HH:mm[:ss]]") that has passed. */
private fun past(time: String?) = !time.isNullOrEmpty() && time.take(19) < now().take(time.take(19).length)

/** A time as the lists show it: epoch seconds (the rectifications' insertTime) made "yyyy-MM-dd HH:mm:ss". */
private fun shown(time: String?) =
    time?.toLongOrNull()?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(it * 1000)) } ?: time

/** "yyyy-MM-dd HH:mm:ss" read strictly, or null. */
private fun stamp(time: String?) =
    runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).apply { isLenient = false }.parse(time!!)!! }.getOrNull()

private fun JsonObject.ids(name: String): List<String> = getAsJsonArray(name)?.map { it.asString }.orEmpty()

/** How far a task got, for its handler. */
private enum class Status { TODO, OVERDUE, DELAYED, DISAGREED, DONE, VOID, FORWARDED }

/** Where the work orders of each dispatch type are kept: repairs, rectifications, complaints, visits. */
private val ORDER_TABLES = mapOf("1" to "repairs", "2" to "qualityRectifications", "3" to "complaints", "4" to "visits")

fun BackendServer.dispatchApi() {
    fun me(call: Call) = call.employee.str("id")!!
    fun employee(id: String?) = rows("employees").firstOrNull { it.str("id") == id }
    fun staffOf(propertyId: String?) = rows("properties").firstOrNull { it.str("id") == propertyId }?.ids("employees").orEmpty()
    /** The project asked for, or (none given) every project of the caller. */
    fun projects(call: Call) = call["propertyId"]?.let { listOf(it) } ?: propertiesOf(call).map { it.str("id") }

    // ---- dispatch: orders sent to a department, a group or the front desk wait for one employee.

    /** Whether the order waits for dispatch (true), was given to one employee (false), or neither (null). */
    fun waiting(type: String, o: JsonObject): Boolean? = when (type) {
        "1" -> if (o.str("state") == "2") true else if (!o.str("handlerUserId").isNullOrEmpty()) false else null
        "2" -> employee(o.str("receiveUserId")).let { if (it != null) false else if (o.str("state") == "1") true else null }
        "3" -> if (o.str("state") == "1") true else if (o.ids("receiveIds").isNotEmpty()) false else null
        else -> if (o.str("state") == "1") true else if (!o.str("visitUserId").isNullOrEmpty()) false else null
    }
    /** An order as the dispatch list shows it (TaskDispatchEntity). */
    fun dispatchRow(type: String, o: JsonObject, waits: Boolean) = JsonObject().apply {
        addProperty("id", o.str("id")); addProperty("code", o.str("code")); addProperty("type", type.toInt())
        addProperty("state", if (waits) 2 else 3)
        val (title, content, time) = when (type) {
            "1" -> Triple(o.str("repairCategory"), o.str("content"), o.str("time"))
            "2" -> Triple(o.str("name"), o.ids("standards").mapNotNull { s -> rows("qualityStandards").firstOrNull { it.str("id") == s }?.str("name") }
                .joinToString("、"), shown(o.str("insertTime")))
            "3" -> Triple(o.str("housesInfo"), o.str("content"), o.str("insertTime"))
            else -> Triple(o.str("owner"), o.str("houses"), o.str("planTime"))
        }
        addProperty("title", title ?: ""); addProperty("content", content ?: ""); addProperty("insertTime", time ?: ""); addProperty("time", time ?: "")
        // the detail screens ask with it: a repair's source, a complaint's type
        addProperty("type1", o.str("type") ?: "")
    }

    // The project's orders of the types asked (comma list, none = all), waiting (state 2) or given (3),
    // matching the search in code, title or content; newest first, pages of size by pageNum.
    route("api/queryAssignmentList") { call ->
        val types = call["type"]?.split(",") ?: ORDER_TABLES.keys.toList()
        val search = call["search"]
        val list = types.flatMap { type ->
            val table = ORDER_TABLES[type] ?: throw ApiError(500, "工单类型错误")
            rows(table).filter { it.str("propertyId") in projects(call) }.mapNotNull { o -> waiting(type, o)?.let { dispatchRow(type, o, it) } }
        }.filter { r ->
            (call["state"] == null || r.str("state") == call["state"]) &&
                (search == null || listOf("code", "title", "content").any { r.str(it)!!.contains(search) })
        }
        page(call, list.sortedByDescending { it.str("insertTime") })
    }

    // Whom an order can be given to: the employees of the caller's projects.
    route("api/queryDistributionUser") { call ->
        val staff = rows("properties").filter { me(call) in it.ids("employees") }.flatMap { it.ids("employees") }.toSet()
        rows("employees").filter { it.str("id") in staff }.map { mapOf("id" to it.str("id"), "name" to it.str("name")) }
    }
    // The employees of a project whose name has the text asked.
    route("api/queryAllUsers") { call ->
        val staff = projects(call).flatMap { staffOf(it) }.toSet()
        rows("employees").filter { it.str("id") in staff && it.str("name")!!.contains(call["name"] ?: "") }
            .map { mapOf("id" to it.str("id"), "name" to it.str("name")) }
    }

    // Gives a waiting order to one employee of its project, who handles it from now on.
    route("api/distribution") { call ->
        val type = call.need("type")
        val order = rows(ORDER_TABLES[type] ?: throw ApiError(500, "工单类型错误")).firstOrNull { it.str("id") == call["id"] }
            ?: throw ApiError(500, "工单不存在")
        val user = employee(call["userId"]) ?: throw ApiError(500, "请选择处理人")
        if (me(call) !in staffOf(order.str("propertyId"))) throw ApiError(500, "您不在该工单的项目")
        if (waiting(type, order) != true) throw ApiError(500, "该工单已分配")
        if (user.str("id") !in staffOf(order.str("propertyId"))) throw ApiError(500, "${user.str("name")}不在该工单的项目")
        fun plan() = call.need("planTime").also { if (stamp(it) == null) throw ApiError(500, "计划时间格式不正确") }
        when (type) {
            "1" -> order.apply {
                addProperty("state", 3); addProperty("handlerUserId", user.str("id")); addProperty("handlerUser", user.str("name"))
                addProperty("handlerUserPhone", user.str("phone"))
            }
            "2" -> order.apply { addProperty("planTime", plan()); addProperty("receiveUserId", user.str("id")); addProperty("executive", user.str("name")) }
            "3" -> order.apply {
                addProperty("plamTime", plan().removeSuffix(":00")); add("receiveIds", JsonArray().apply { add(user.str("id")) })
                addProperty("receiveUserType", 4); addProperty("receiverUser", user.str("name")); addProperty("state", 2)
            }
            else -> order.apply { addProperty("visitUserId", user.str("id")); addProperty("visitUser", user.str("name")); addProperty("state", 2) }
        }
        "分配成功"
    }

    // ---- forwarding: the caller's tasks, his applications to forward them, and "my tasks".

    /** The task's status for [me], or null when he doesn't handle it. */
    fun statusOf(type: String, t: JsonObject, me: String): Status? {
        val s = t.str("state")
        return when (type) {
            "1" -> if (t.str("userId") != me) null else
                mapOf("1" to Status.TODO, "2" to Status.DELAYED, "3" to Status.DISAGREED, "4" to Status.OVERDUE,
                    "5" to Status.DONE, "6" to Status.VOID, "7" to Status.FORWARDED)[s]
            "2" -> if (t.str("handlerUserId") != me) null else when (s) {
                "3", "6" -> if (past(t.str("completeTime"))) Status.OVERDUE else Status.TODO
                "7" -> Status.OVERDUE; "5" -> Status.DELAYED; "4", "8" -> Status.DONE; "9" -> Status.VOID; "10" -> Status.FORWARDED
                else -> null
            }
            "3" -> if (t.str("userId") != me) null else
                mapOf("1" to Status.TODO, "2" to Status.DONE, "3" to Status.DELAYED, "4" to Status.VOID, "5" to Status.DISAGREED,
                    "6" to Status.OVERDUE, "7" to Status.FORWARDED)[s]
            "4" -> {
                val handlers = t.str("receiveUserId").orEmpty().split(",").flatMap { r ->
                    if (employee(r) != null) listOf(r)
                    else rows("repairStaff").filter { it.str("departmentId") == r && it.str("propertyId") == t.str("propertyId") }.map { it.str("employeeId") }
                }
                if (me !in handlers) null else
                    mapOf("1" to Status.TODO, "7" to Status.OVERDUE, "5" to Status.DELAYED, "6" to Status.DISAGREED, "2" to Status.DONE,
                        "3" to Status.DONE, "0" to Status.VOID, "8" to Status.FORWARDED)[s]
            }
            else -> if (me !in t.ids("receiveIds")) null else when (s) {
                "2" -> if (past(t.str("plamTime"))) Status.OVERDUE else Status.TODO
                "3", "4" -> Status.DONE; "5" -> Status.VOID
                else -> null
            }
        }
    }
    val open = listOf(Status.TODO, Status.OVERDUE, Status.DELAYED, Status.DISAGREED)
    fun reviewsOf(type: String, taskId: String?) =
        rows("taskReviews").filter { it.str("type") == type && it.str("taskId") == taskId }.sortedBy { it.str("applyTime") }
    /** A task (TaskForwardEntity) in list state [state]; [app] is the application it shows (a refused one). */
    fun taskRow(type: String, t: JsonObject, state: Int, id: String, app: JsonObject?) = JsonObject().apply {
        val plan = when (type) { "1", "3", "4" -> t.str("planTime"); "2" -> t.str("completeTime"); else -> t.str("plamTime") } ?: ""
        addProperty("id", id); addProperty("taskId", t.str("id")); addProperty("code", t.str("code") ?: "")
        addProperty("name", t.str("name") ?: t.str("content") ?: ""); addProperty("type", type.toInt())
        addProperty("type1", t.str("type")?.toIntOrNull() ?: 0); addProperty("repairType", if (type == "2") t.str("type")?.toIntOrNull() ?: 0 else 0)
        addProperty("time", plan); addProperty("time1", plan); addProperty("planTime", plan)
        addProperty("insertTime", shown(t.str("insertTime") ?: t.str("time")) ?: "")
        addProperty("state", state)
        addProperty("apply", if (reviewsOf(type, t.str("id")).any { it.get("state").asInt == 0 } || t.str("apply") == "1") "1" else "0")
        addProperty("comment", app?.str("applyDirections")); addProperty("user", app?.str("nowUser")); addProperty("nowUserId", app?.str("nowUserId"))
        add("list", app?.getAsJsonArray("list")?.deepCopy())
    }
    /** An application to forward (TaskForwardEntity): 0 pending, 1 agreed, 3 withdrawn. */
    fun applicationRow(a: JsonObject) = JsonObject().apply {
        val plan = a.str("planTime")?.takeIf { it.isNotEmpty() } ?: a.str("planTime1") ?: ""
        listOf("id", "taskId", "code", "name", "nowUserId").forEach { addProperty(it, a.str(it) ?: "") }
        addProperty("type", a.get("type").asInt); addProperty("type1", 0); addProperty("repairType", 0)
        addProperty("time", plan); addProperty("time1", plan); addProperty("planTime", plan); addProperty("insertTime", a.str("applyTime"))
        addProperty("state", a.get("state").asInt); addProperty("apply", if (a.get("state").asInt == 0) "1" else "0")
        addProperty("comment", a.str("applyDirections")); addProperty("user", a.str("nowUser"))
        // while pending, the reviewer still to answer closes the records
        add("list", a.getAsJsonArray("list").deepCopy().apply {
            if (a.get("state").asInt == 0) add(JsonObject().apply {
                addProperty("name", a.str("reviewUser")); addProperty("date", ""); addProperty("status", -1); addProperty("category", 1)
            })
        })
    }
    /** The caller's tasks of the projects asked, each with its status and the applications on it, newest first. */
    fun tasks(call: Call): List<Triple<String, JsonObject, Status>> = TASKS.flatMap { (type, table) ->
        rows(table).filter { it.str("propertyId") in projects(call) }.mapNotNull { t -> statusOf(type, t, me(call))?.let { Triple(type, t, it) } }
    }
    /** Rows of the type (comma list) and name or code asked, in the state asked, newest first, paged. */
    fun listed(call: Call, rows: List<JsonObject>): List<JsonObject> {
        val types = call["type"]?.split(",")
        return page(call, rows.filter { r ->
            (types == null || r.str("type") in types) && (call["state"] == null || r.str("state") == call["state"]) &&
                (call["name"] == null || listOf("name", "code").any { r.str(it)!!.contains(call["name"]!!) })
        }.sortedByDescending { it.str("insertTime") })
    }

    /** The forward list: open tasks (4 to do, 5 delayed, 6 overdue, 2 refused), and applications to forward (0, 1, 3). */
    fun forwardRows(call: Call): List<JsonObject> {
        val mine = rows("taskReviews").filter { it.str("category") == "1" && it.str("applyUserId") == me(call) && it.str("propertyId") in projects(call) }
        val applications = mine.filter { it.get("state").asInt in listOf(0, 1, 3) }.map { applicationRow(it) }
        val todo = tasks(call).filter { it.third in open }.mapNotNull { (type, t, status) ->
            val last = mine.filter { it.str("type") == type && it.str("taskId") == t.str("id") }.maxByOrNull { it.str("applyTime")!! }
            when {
                last?.get("state")?.asInt == 0 -> null
                last?.get("state")?.asInt == 2 -> taskRow(type, t, 2, t.str("id")!!, last)
                else -> taskRow(type, t, mapOf(Status.TODO to 4, Status.DELAYED to 5, Status.OVERDUE to 6, Status.DISAGREED to 2)[status]!!, t.str("id")!!, null)
            }
        }
        return applications + todo
    }
    route("api/queryTaskReview") { call -> listed(call, forwardRows(call)) }
    route("api/queryTaskAssignmentNum") { call ->
        val counts = forwardRows(call).groupingBy { it.get("state").asInt }.eachCount()
        mapOf("upcoming" to (counts[4] ?: 0), "underReview" to (counts[0] ?: 0), "agree" to (counts[1] ?: 0),
            "refuse" to (counts[2] ?: 0), "revoke" to (counts[3] ?: 0))
    }

    /** My tasks: 1 to do, 2 overdue, 3 delayed, 4 refused, 5 done, 6 void, 7 forwarded; keyed by type and task. */
    fun myTasks(call: Call): List<JsonObject> = tasks(call).map { (type, t, status) ->
        val last = reviewsOf(type, t.str("id")).lastOrNull { it.str("applyUserId") == me(call) }
        val refused = status in open && last?.get("state")?.asInt == 2
        taskRow(type, t, if (refused) 4 else status.ordinal + 1, type + "-" + t.str("id"), if (refused) last else null)
    }
    route("api/queryMyTask") { call -> listed(call, myTasks(call)) }
    route("api/queryMyTaskNum") { call -> mapOf("upcoming" to myTasks(call).count { it.get("state").asInt == 1 }) }
}
