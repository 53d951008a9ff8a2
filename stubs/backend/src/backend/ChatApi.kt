// Backend stand-in: endpoints of chat, contacts and doors (C1-C10). Data: seed/chat.json (doors) and the shared
// employees, owners and projects.
package backend

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The employee or owner behind an IM id: "u" + employee id, "o" + owner id (ImRongHelper.getRongUserId). */
fun BackendServer.personOf(imId: String): JsonObject? = when (imId.firstOrNull()) {
    'u' -> rows("employees").firstOrNull { it.str("id") == imId.substring(1) }
    'o' -> rows("owners").firstOrNull { it.str("id") == imId.substring(1) }
    else -> null
}

fun BackendServer.chatApi() {
    // Contacts: the other employees grouped by organization, then the owners of the caller's projects.
    // Friend.type: 1 = an employee (IM user), 0 = not (an owner); online = members with a session.
    route("api/queryAllEmployee") { call ->
        val me = call.employee.str("id")
        val online = tokens.values.map { it.str("id") }.toSet()
        fun friend(p: JsonObject, type: Int, img: String?) =
            mapOf("id" to p.str("id"), "name" to p.str("name"), "img" to (img ?: ""), "type" to type)
        val groups = rows("employees").filter { it.str("id") != me }.groupBy { it.str("organization") }.map { (org, list) ->
            mapOf("name" to org, "number" to list.size, "online" to list.count { it.str("id") in online },
                "list" to list.map { friend(it, 1, it.str("avatarImg")) })
        }
        val projects = propertiesOf(call).map { it.str("id") + "-" }
        val owners = rows("owners").filter { o -> projects.any { o.str("housesId")!!.startsWith(it) } }
        groups + mapOf("name" to "业主", "number" to owners.size, "online" to 0, "list" to owners.map { friend(it, 0, it.str("avatar")) })
    }
    // Name and avatar of a chat partner by IM id.
    route("api/queryUserById") { call ->
        val person = personOf(call.need("id")) ?: throw ApiError(500, "用户不存在")
        mapOf("id" to call["id"], "name" to person.str("name"), "avatar" to (person.str("avatarImg") ?: person.str("avatar") ?: ""))
    }
    // Points to an owner (IM id "o..."): a positive whole number, added to the owner's points.
    route("api/giftPoints") { call ->
        val id = call.need("id")
        val owner = personOf(id)?.takeIf { id.startsWith("o") } ?: throw ApiError(500, "只能给业主赠送积分")
        val points = call.need("points").toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError(500, "赠送数量须为正整数")
        owner.addProperty("points", (owner.str("points")?.toInt() ?: 0) + points)
        table("chatGifts").add(gson.toJsonTree(mapOf("from" to call.employee.str("id"), "to" to owner.str("id"), "points" to points)))
        null
    }
    // Doors of a project the employee works in (type = the user type, 2 for employees).
    route("api/queryMyAccessControl") { call ->
        if (call["type"] != "2") throw ApiError(500, "仅员工可查询")
        val propertyId = call.need("propertyId")
        if (propertiesOf(call).none { it.str("id") == propertyId }) throw ApiError(500, "您不在该项目")
        rows("chatDoors").filter { it.str("propertyId") == propertyId }.map { mapOf("id" to it.str("id"), "name" to it.str("name")) }
    }
    // type 1: a QR code for the door, valid for 10 minutes; type 2: the door's Bluetooth codes (none without a module).
    route("api/generateBluetoothCode") { call ->
        val door = find("chatDoors", call.need("id"))
        if (propertiesOf(call).none { it.str("id") == door.str("propertyId") }) throw ApiError(500, "您不在该项目")
        when (call["type"]) {
            "1" -> {
                val now = System.currentTimeMillis()
                val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                val code = "Q" + newId()
                table("chatQrCodes").add(gson.toJsonTree(mapOf("door" to door.str("id"), "code" to code, "by" to call.employee.str("id"))))
                mapOf("community_code" to door.str("community_code"), "room_code" to door.str("room_code"),
                    "door_code" to code, "code_code" to code, "start_date" to fmt.format(Date(now)),
                    "end_date" to fmt.format(Date(now + 600_000)), "state" to 1)
            }
            "2" -> listOfNotNull(door.str("mac")).map {
                mapOf("community_code" to door.str("community_code"), "room_code" to door.str("room_code"), "bluetooth_code" to it)
            }
            else -> throw ApiError(400, "type错误")
        }
    }
}
