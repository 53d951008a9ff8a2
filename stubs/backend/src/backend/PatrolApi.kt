// Backend stand-in: endpoints of patrol (P1-P7): the calendar, a day's tasks by tab, a task's detail, carrying
// out a station, positions sent while a patrol runs, and applications to forward, delay or cancel a task of any
// type (kept with the approvals in taskReviews). Data: seed/patrol.json, whose dates "{n}" are today + n days.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Task states still to do: 1 待办, 2 延期待办, 3 不同意, 4 超时待办 (then 5 已完成, 6 已作废, 7 已转派). */
private val TO_DO = listOf("1", "2", "3", "4")

/** The states each tab of a day's list (its `state`) shows: 1 to do, 2 delayed, 3 forwarded, 4 void, 5 done. */
private val TABS = mapOf("1" to listOf("1", "3", "4"), "2" to listOf("2"), "3" to listOf("7"), "4" to listOf("6"), "5" to listOf("5"))

/** Where the tasks of each type an application names are kept: patrols, repairs, quality checks, rectifications, complaints. */
val TASKS = mapOf("1" to "patrolTasks", "2" to "repairs", "3" to "qualityTasks", "4" to "qualityRectifications", "8" to "complaints")

/** A withdrawn or answered application frees its task: no longer pending and, for a patrol (type 1), without an application type. */
fun JsonObject.applicationClosed(type: String?) {
    if (has("apply")) addProperty("apply", "0")
    if (type == "1") remove("applyType")
}

private fun day(offset: Int): String =
    SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }.time)

private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

/** Epoch ms of "yyyy-MM-dd HH:mm:ss", null when it isn't one. */
private fun millis(time: String?): Long? =
    runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { isLenient = false }.parse(time!!)!!.time }.getOrNull()

/** A plan time reads "start - end", each "yyyy-MM-dd HH:mm:ss"; its day is the start's. */
private fun JsonObject.planDay() = str("planTime")!!.take(10)

private fun JsonObject.stations() = getAsJsonArray("patrolPositionWarppers").map { it.asJsonObject }

fun BackendServer.patrolApi() {
    db.add("patrolTasks", JsonParser.parseString(Regex("\\{(-?\\d+)\\}").replace(table("patrolTasks").toString()) { day(it.groupValues[1].toInt()) }))
    val me = { call: Call -> call.employee.str("id")!! }
    fun mine(call: Call) = rows("patrolTasks").filter { it.str("userId") == me(call) }
    fun patrol(id: String) = rows("patrolTasks").firstOrNull { it.str("id") == id } ?: throw ApiError(500, "巡逻任务不存在")
    /** The caller's patrol, still to do and with no application pending. */
    fun running(call: Call, id: String): JsonObject {
        val task = patrol(id)
        if (task.str("userId") != me(call)) throw ApiError(500, "您不是该任务的执行人")
        if (task.str("state") !in TO_DO) throw ApiError(500, "该任务已结束")
        if (task.str("apply") == "1") throw ApiError(500, "该任务有申请正在审批中，请等待审批结果")
        return task
    }

    // The calendar: today's count and the plan times (ms) of the tasks still to do, in the project.
    route("api/queryPatrolTaskNum") { call ->
        val tasks = mine(call).filter { it.str("propertyId") == call.need("propertyId") }
        val toDo = tasks.filter { it.str("state") in TO_DO }
        mapOf("all" to tasks.size, "today" to toDo.count { it.planDay() == day(0) },
            "upcoming" to toDo.joinToString(",") { millis(it.str("planTime")!!.take(19)).toString() })
    }
    // Badges of a day's tabs 1-5 (the app sends only the day: every project of the caller).
    route("api/queryPatrolTaskListNum") { call ->
        val tasks = mine(call).filter { it.planDay() == call.need("time") }
        fun count(tab: String) = tasks.count { it.str("state") in TABS[tab]!! }
        mapOf("upcoming" to count("1"), "extension" to count("2"), "transfer" to count("3"), "invalid" to count("4"), "completed" to count("5"))
    }
    route("api/queryPatrolTaskList") { call ->
        val states = call["state"]?.let { TABS[it] ?: throw ApiError(500, "状态不正确") }
        val list = mine(call).filter {
            it.str("propertyId") == call.need("propertyId") && it.planDay() == call.need("time") &&
                (states == null || it.str("state") in states) && it.str("name")!!.contains(call["name"] ?: "")
        }
        page(call, list.sortedBy { it.str("planTime") }).map {
            it.copy().apply { addProperty("time", it.str("planTime")); listOf("patrolPositionWarppers", "userId", "propertyId").forEach { k -> remove(k) } }
        }
    }
    // Any patrol by id (approvers and forwarded tasks open others' too).
    route("api/queryPatrolTaskInfo") { call -> patrol(call.need("id")).copy().apply { remove("userId"); remove("propertyId") } }

    // One station carried out: every check item answered as its type asks, photos uploaded here; the last one ends the task.
    route("api/performPatrol") { call ->
        val task = running(call, call.need("id"))
        val result = runCatching { JsonParser.parseString(call.need("result")).asJsonObject }.getOrNull() ?: throw ApiError(500, "巡逻结果格式不正确")
        val station = task.stations().firstOrNull { it.str("id") == result.str("id") } ?: throw ApiError(500, "该任务没有这个巡逻点")
        if (station.get("state").asInt == 1) throw ApiError(500, "该巡逻点已巡逻")
        val answers = result.getAsJsonArray("checkItem")?.associateBy { it.asJsonObject.str("id") } ?: emptyMap()
        val items = station.getAsJsonArray("checkItems").map { it.asJsonObject.copy() }
        items.forEach { item ->
            val answer = answers[item.str("id")]?.asJsonObject ?: JsonObject()
            val done = when (item.get("resultType").asInt) {
                1 -> item.getAsJsonArray("option").any { it.asJsonObject.str("id") == answer.str("patrolOptionId") }
                2 -> !answer.str("result").isNullOrBlank()
                else -> answer.str("score")?.toIntOrNull() != null
            }
            if (!done) throw ApiError(500, "请填写检查项：${item.str("name")}")
            val images = (answer.str("img") ?: "").split(",").filter { it.isNotEmpty() }
            if (images.any { !it.startsWith(url + "files/") || uploads[it.substringAfterLast('/')] == null }) throw ApiError(500, "图片未上传")
            listOf("patrolOptionId", "result", "score").forEach { item.addProperty(it, answer.str(it) ?: "") }
            // "1" 不合格 when the chosen option's num says so
            item.addProperty("state", item.getAsJsonArray("option")?.firstOrNull { it.asJsonObject.str("id") == answer.str("patrolOptionId") }?.asJsonObject?.str("num") ?: "0")
            item.addProperty("img", images.joinToString(","))
            item.addProperty("imgs", images.joinToString(","))
        }
        val time = result.str("time")?.takeIf { millis(it) != null } ?: now()
        station.add("checkItems", JsonArray().apply { items.forEach { add(it) } })
        station.addProperty("state", 1)
        station.addProperty("content", result.str("content") ?: "")
        station.addProperty("time", time)
        station.add("info", JsonObject().apply {
            add("checkItem", station.get("checkItems")); addProperty("content", station.str("content"))
            addProperty("patrolPositionId", station.str("id")); addProperty("time", time)
        })
        if (task.stations().all { it.get("state").asInt == 1 }) task.addProperty("state", 5)
        null
    }
    // Where the patrolling employee is ("lng,lat"), kept for the task while it runs.
    route("api/uploadPosition") { call ->
        val task = running(call, call.need("patrolTaskId"))
        val lngLat = call.need("lonlat").split(",").map { it.trim().toDoubleOrNull() }
        if (lngLat.size != 2 || null in lngLat) throw ApiError(500, "位置格式不正确")
        table("patrolTracks").add(JsonObject().apply {
            addProperty("patrolTaskId", task.str("id")); addProperty("userId", me(call))
            addProperty("lonlat", lngLat.joinToString(",")); addProperty("time", now())
        })
        null
    }

    // ---- applications (TaskActionActivity), for a task of any type: category 1 forward, 2 delay, 3 cancel.
    fun task(type: String, id: String) = TASKS[type]?.let { t -> rows(t).firstOrNull { it.str("id") == id } } ?: throw ApiError(500, "任务不存在")
    fun staffOf(task: JsonObject) = rows("properties").firstOrNull { it.str("id") == task.str("propertyId") }
        ?.getAsJsonArray("employees")?.map { it.asString } ?: emptyList()
    fun pending(type: String, id: String) =
        rows("taskReviews").firstOrNull { it.str("type") == type && it.str("taskId") == id && it.get("state").asInt == 0 }
    fun name(id: String?) = rows("employees").firstOrNull { it.str("id") == id }?.str("name") ?: ""

    // Who may receive the task: the other employees of its project.
    route("api/queryAllUser") { call ->
        val staff = staffOf(task(call.need("type"), call.need("taskId")))
        rows("employees").filter { it.str("id") in staff && it.str("id") != me(call) }.map { userOf(it) }
    }
    // The application waits for a colleague of the project to approve it; the task shows it pending (apply "1").
    // The forward list sends several tasks at once: taskIds with their types (comma lists).
    route("api/saveTaskReview") { call -> call.need("taskIds").split(",").zip((call["type"] ?: call.need("types")).split(",")).forEach { (taskId, type) ->
        val category = call.need("category").toIntOrNull()?.takeIf { it in 1..3 } ?: throw ApiError(500, "申请类型不正确")
        val task = task(type, taskId)
        val id = task.str("id")!!
        if (type == "1" && task.str("userId") != me(call)) throw ApiError(500, "您不是该任务的执行人")
        if (task.str("apply") == "1" || pending(type, id) != null) throw ApiError(500, "该任务有申请正在审批中，请等待审批结果")
        val reason = call.need("applyDirections")
        val staff = staffOf(task)
        val receiver = if (category == 1) call.need("nowUserId").takeIf { it in staff && it != me(call) } ?: throw ApiError(500, "接收人不正确") else ""
        // a patrol is delayed to a new "start - end" of the same clock time; other tasks to a new time, later than now
        val plan = task.str("planTime") ?: task.str("completeTime") ?: task.str("plamTime") ?: ""
        val extension = if (category != 2) "" else if (type == "1") call.need("extensionTime1").also {
            val (start, end) = it.split(" - ").map(::millis).let { t -> t.getOrNull(0) to t.getOrNull(1) }
            if (start == null || end == null || end <= start || end <= (millis(plan.takeLast(19)) ?: 0)) throw ApiError(500, "延期时间不正确")
        } else call.need("extensionTime").also { if ((millis(it) ?: 0) <= System.currentTimeMillis()) throw ApiError(500, "延期时间不正确") }
        val reviewer = staff.firstOrNull { it != me(call) } ?: throw ApiError(500, "该项目没有审批人")
        table("taskReviews").add(JsonObject().apply {
            addProperty("id", newId()); addProperty("type", type.toInt()); addProperty("category", category); addProperty("taskId", id)
            addProperty("code", task.str("code") ?: id); addProperty("name", task.str("name") ?: task.str("content") ?: "")
            addProperty("propertyId", task.str("propertyId"))
            addProperty("applyUserId", me(call)); addProperty("applyUser", name(me(call)))
            addProperty("reviewUserId", reviewer); addProperty("reviewUser", name(reviewer))
            addProperty("applyTime", now()); addProperty("insertTime", now()); addProperty("applyDirections", reason)
            addProperty("reviewDirections", ""); addProperty("reviewTime", "")
            addProperty(if (type == "1") "planTime1" else "planTime", plan); addProperty(if (type == "1") "planTime" else "planTime1", "")
            addProperty(if (type == "1") "extensionTime1" else "extensionTime", extension); addProperty(if (type == "1") "extensionTime" else "extensionTime1", "")
            addProperty("nowUserId", receiver); addProperty("nowUser", name(receiver))
            addProperty("state", 0)
            add("list", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("name", name(me(call))); addProperty("date", now()); addProperty("status", 0)
                    addProperty("category", category); addProperty("reviewDirections", reason)
                })
            })
        })
        if (task.has("apply")) task.addProperty("apply", "1")
        if (type == "1") task.addProperty("applyType", category)
        }
        null
    }
    // The applicant takes back the pending application of a task.
    route("api/revokeTaskReview") { call ->
        val type = call.need("type")
        val task = task(type, call.need("id"))
        val review = pending(type, task.str("id")!!)
        if (review == null && task.str("apply") != "1") throw ApiError(500, "该任务没有待审批的申请")
        if (review != null && review.str("applyUserId") != me(call) || review == null && type == "1" && task.str("userId") != me(call))
            throw ApiError(500, "只能撤销自己的申请")
        review?.addProperty("state", 3)
        review?.getAsJsonArray("list")?.add(JsonObject().apply {
            addProperty("name", name(me(call))); addProperty("date", now()); addProperty("status", 3)
            addProperty("category", review.get("category").asInt); addProperty("reviewDirections", "")
        })
        task.applicationClosed(type)
        "撤销成功"
    }
}
