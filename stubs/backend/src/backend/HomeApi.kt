// Backend stand-in: endpoints of home and personal (M2-M14): offline cache lists, to-do counts, messages,
// notices, profile updates and the houses an employee may see. Data: seed/home.json.
package backend

import com.google.gson.JsonObject

fun BackendServer.homeApi() {
    fun devicesOf(propertyId: String) = (rows("scanDevices") + rows("recordsDevices")).filter { it.str("propertyId") == propertyId }
    fun checksOf(propertyId: String) = devicesOf(propertyId).map { it.str("id") }.let { ids ->
        rows("homeDeviceChecks").filter { it.str("driverId") in ids }
    }
    /** Patrol tasks still to do (1 待办, 2 延期待办) of the caller in the project (the patrol area's tasks, seed/patrol.json). */
    fun patrolsToDo(call: Call) = rows("patrolTasks").filter {
        it.str("userId") == call.employee.str("id") && it.str("propertyId") == call.need("propertyId") &&
            it.str("state") in listOf("1", "2")
    }
    /** The caller's open to-do items of the project (repairs, inspections, approvals... by kind). */
    fun todosOf(call: Call) = rows("homeTodos").filter {
        it.str("userId") == call.employee.str("id") && it.str("propertyId") == call.need("propertyId")
    }
    fun messagesOf(call: Call) = rows("homeMessages").filter { it.str("userId") == call.employee.str("id") }

    route("api/queryOffLine") { call -> devicesOf(call.need("propertyId")) }
    route("api/queryOffDeviceMaintenance") { call -> checksOf(call.need("propertyId")) }
    route("api/queryOffDeviceMaintenanceInfo") { call ->
        val ids = checksOf(call.need("propertyId")).map { it.str("id") }
        rows("homeCheckDetails").filter { it.str("taskId") in ids }
    }
    route("api/queryAllToDoTask") { call -> patrolsToDo(call).map { it.copy().apply { remove("userId"); remove("propertyId") } } }
    route("api/getUpcomingTasksNum") { call -> todosOf(call).size + patrolsToDo(call).size }
    // Count and latest time of each kind, in the names TaskNumEntity reads (<kind>Num, <kind>Time).
    route("api/getEachTasksNum") { call ->
        val times = todosOf(call).groupBy({ it.str("kind")!! }, { it.str("time")!! }) +
            ("patrol" to patrolsToDo(call).map { it.str("planTime")!! })
        JsonObject().apply {
            listOf("qualityInspection", "repair", "approval", "patrol", "qualityRectification", "visits", "complaints").forEach {
                addProperty(it + "Num", times[it]?.size ?: 0)
                addProperty(it + "Time", times[it]?.maxOrNull())
            }
        }
    }
    route("api/queryUserNewInformation") { call ->
        mapOf("read" to messagesOf(call).count { it.get("read").asInt == 0 })
    }
    // Newest first; the messages listed are read from then on.
    route("api/queryUserInformationList") { call ->
        page(call, messagesOf(call).sortedByDescending { it.str("insertTime") }).map {
            it.addProperty("read", 1)
            it.copy().apply { remove("userId"); remove("read") }
        }
    }
    route("api/queryReleaseInformation") { call -> page(call, rows("homeNotices").sortedByDescending { it.str("insertTime") }) }
    // One or more of the profile fields; each is checked as the profile screens send it.
    route("api/updateUserInfo") { call ->
        val fields = listOf("name", "sex", "birthday", "signature", "avatarImg").filter { call.fields.containsKey(it) }
        if (fields.isEmpty()) throw ApiError(500, "没有要修改的信息")
        fields.forEach {
            val value = call.fields[it]!!
            when (it) {
                "name" -> if (value.isBlank() || value.length > 10) throw ApiError(500, "姓名须为1-10个字")
                "sex" -> if (value !in listOf("1", "2")) throw ApiError(500, "性别不正确")
                "birthday" -> if (!value.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) throw ApiError(500, "生日格式不正确")
                "signature" -> if (value.length > 50) throw ApiError(500, "简介不能超过50个字")
                "avatarImg" -> if (!value.startsWith(url + "files/") || uploads[value.substringAfterLast('/')] == null)
                    throw ApiError(500, "头像未上传")
            }
            call.employee.addProperty(it, value)
        }
        "修改成功"
    }
    // The houses of the caller's projects, named by their place in the house tree.
    route("api/queryAccessibleHouses") { call ->
        val places = rows("places").associateBy { it.str("id") }
        val projects = propertiesOf(call).associateBy { it.str("id") }
        rows("places").filter { it.str("dataType") == "6" }.mapNotNull { house ->
            val path = generateSequence(house) { places[it.str("pid")] }.toList().reversed()
            projects[path.first().str("pid")]?.let { project ->
                mapOf("id" to house.str("id"), "name" to project.str("name") + path.joinToString("") { it.str("name")!! })
            }
        }.let { page(call, it) }
    }
}
