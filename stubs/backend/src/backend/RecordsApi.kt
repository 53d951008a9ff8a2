// Backend stand-in: endpoints of records and reports (H1-H10): house and owner files, device files and their
// maintenance and repair records, the report list, and the report pages the report host serves. Data: seed/records.json.
package backend

import com.google.gson.JsonObject

fun BackendServer.recordsApi() {
    /** A house's way down the tree, from the project's first level to the house itself. */
    fun pathOf(houseId: String?): List<JsonObject> {
        val places = rows("places").associateBy { it.str("id") }
        return generateSequence(places[houseId]) { places[it.str("pid")] }.toList().reversed()
    }
    fun projectOf(houseId: String?): String? = pathOf(houseId).firstOrNull()?.str("pid")
    fun houseFile(id: String?): JsonObject? = rows("recordsHouses").firstOrNull { it.str("id") == id }
    fun ofHouse(table: String, houseId: String?) = rows(table).filter { it.str("housesId") == houseId }
    fun JsonObject.without(vararg keys: String) = copy().apply { keys.forEach { remove(it) } }

    // House file: the house, its parking codes, residents, repairs and payments.
    route("api/queryHousesInfo") { call ->
        val id = call.need("housesId")
        val house = houseFile(id) ?: throw ApiError(500, "暂无该房屋档案")
        mapOf(
            "housesInfo" to house.without("id").apply { add("parkingSpace", gson.toJsonTree(ofHouse("recordsParking", id).map { it.str("code") })) },
            "householdInfo" to ofHouse("recordsResidents", id).map { it.without("housesId", "ownerId") },
            "repair" to ofHouse("recordsHouseRepairs", id).map { it.without("housesId") },
            "pay" to ofHouse("recordsPayments", id).map { it.without("housesId") }
        )
    }

    // Owners of the project's houses, found by name or phone.
    route("api/queryAllOwner") { call ->
        val project = call.need("propertyId")
        val search = call["search"]
        val list = rows("owners").filter {
            projectOf(it.str("housesId")) == project && (search == null || search in it.str("name")!! || search in it.str("phone")!!)
        }
        page(call, list).map { mapOf("id" to it.str("id"), "name" to it.str("name"), "phone" to it.str("phone")) }
    }

    // Owner file: the owner (as a resident of the house), the house, and the house's parking spaces.
    route("api/queryOwnerInfo") { call ->
        val owner = find("owners", call.need("id"))
        val houseId = owner.str("housesId")
        val self = rows("recordsResidents").firstOrNull { it.str("ownerId") == owner.str("id") }
        val project = rows("properties").firstOrNull { it.str("id") == projectOf(houseId) }?.str("name")
        mapOf(
            "owner" to mapOf("name" to owner.str("name"), "phone" to owner.str("phone"), "sex" to self?.str("sex"),
                "certificate" to self?.str("certificate"), "idCode" to self?.str("idCode")),
            "houses" to listOfNotNull(houseFile(houseId)).map {
                it.without("id", "subsidiaryProperty").apply { addProperty("code", pathOf(houseId).joinToString("") { p -> p.str("name")!! }) }
            },
            "parkingSpace" to ofHouse("recordsParking", houseId).map { mapOf("property" to project, "code" to it.str("code"), "position" to it.str("position")) }
        )
    }

    // Devices: those the scan area seeds and more, with typeId/gradeId and their names; state is kept as its
    // label and asked for by its code.
    fun devices() = rows("scanDevices") + rows("recordsDevices")
    val states = mapOf("0" to "正常", "1" to "维修", "2" to "停机", "3" to "有故障")
    route("api/queryAllDeviceType") { _ -> rows("recordsDeviceTypes") }
    route("api/queryAllDeviceGrade") { _ -> rows("recordsDeviceGrades") }
    route("api/queryDeviceInfo") { call ->
        val state = call["state"]?.let { states[it] ?: throw ApiError(500, "设备状态不正确") }
        val search = call["search"]
        val list = devices().filter {
            it.str("propertyId") == call.need("propertyId") && (call["deviceTypeId"] ?: it.str("typeId")) == it.str("typeId") &&
                (call["deviceGradeId"] ?: it.str("gradeId")) == it.str("gradeId") && (state ?: it.str("state")) == it.str("state") &&
                (search == null || search in it.str("name")!! || search in it.str("code")!!)
        }
        page(call, list.sortedBy { it.str("code") })
    }
    // A device's records of one type (3 maintenance, 2 repair), newest first; their items via api/queryDeviceMaintenanceInfo.
    route("api/queryDeviceMaintenance") { call ->
        val list = rows("recordsDeviceChecks").filter { it.str("driverId") == call.need("deviceId") && it.str("type") == call.need("type") }
        page(call, list.sortedByDescending { it.str("executeTime") }).map { it.without("items") }
    }

    // Reports: the list points at pages of the report host (this server, open like it), each counting
    // the rows of its source collections by one field as they stand now.
    route("api/getReport") { _ ->
        rows("recordsReports").map { mapOf("name" to it.str("name"), "url" to "report/page?id=" + it.str("id"), "isShow" to it.get("isShow").asInt) }
    }
    route("report/page") { call ->
        val report = find("recordsReports", call.need("id"))
        val counts = report.str("source")!!.split("+").flatMap { rows(it) }.groupingBy { it.str(report.str("by")!!) ?: "" }.eachCount()
        "<h3>${report.str("name")}</h3><table>" + counts.entries.joinToString("") { "<tr><td>${it.key}</td><td>${it.value}</td></tr>" } + "</table>"
    }
}
