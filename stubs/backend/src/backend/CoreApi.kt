// Backend stand-in: endpoints several areas share (projects, the house tree, owners by house, dictionaries,
// permissions, uploads). Data: seed/core.json.
package backend

import com.google.gson.JsonObject

/** Projects the calling employee works in. */
fun BackendServer.propertiesOf(call: Call): List<JsonObject> =
    rows("properties").filter { p -> p.getAsJsonArray("employees").any { it.asString == call.employee.str("id") } }
        .map { it.copy().apply { remove("employees") } }

fun BackendServer.coreApi() {
    route("api/getDatasByUserId") { call -> propertiesOf(call) }
    route("api/getInitProperty") { call ->
        // The nearest of the employee's projects to "lng,lat".
        val (lng, lat) = call.need("lonLat").split(",").map { it.trim().toDouble() }
        propertiesOf(call).minByOrNull {
            val dx = it.str("longitude")!!.toDouble() - lng
            val dy = it.str("latitude")!!.toDouble() - lat
            dx * dx + dy * dy
        } ?: throw ApiError(500, "附近没有您的项目")
    }
    route("api/queryUserApp") { call -> db.getAsJsonObject("permissions").getAsJsonArray(call.employee.str("id")) }
    // One level of the house tree: the children of pid (project -> area -> building -> unit -> floor -> house).
    route("api/getAllData") { call -> rows("places").filter { it.str("pid") == call.need("pid") } }
    route("api/getDataByPid") { call -> rows("dictionary").filter { it.str("pid") == call.need("pid") } }
    route("api/getDataByHousesId") { call ->
        rows("owners").firstOrNull { it.str("housesId") == call.need("housesId") } ?: throw ApiError(500, "该房屋暂无业主")
    }
    // Stores the multipart file part and answers its URL, which the server then serves back.
    route("base/uploadFile") { call ->
        val bytes = call.files.values.firstOrNull() ?: throw ApiError(500, "没有文件")
        val name = newId() + "-" + (call["type"] ?: "0")
        uploads[name] = bytes
        url + "files/" + name
    }
}
