// Backend stand-in: start and account endpoints (version, log in, SMS code, reset password, pages, IM token).
package backend

import com.google.gson.JsonObject

/** The record the app stores as its user: the employee without the password. */
fun userOf(employee: JsonObject): JsonObject = employee.copy().apply { remove("password") }

fun BackendServer.accountApi() {
    val authCodes = HashMap<String, String>()

    route("base/getNewVersion") { call ->
        rows("versions").filter { it.str("type") == call["type"] }.maxByOrNull { it.str("versionCode") ?: "" }
            ?: throw ApiError(500, "暂无版本信息")
    }
    route("base/auth") { call ->
        val employee = rows("employees").firstOrNull { it.str("username") == call["username"] }
            ?: throw ApiError(500, "账号不存在")
        if (employee.str("password") != call["password"]) throw ApiError(500, "密码错误")
        val token = newId() + newId()
        tokens[token] = employee
        Answer(mapOf("user" to userOf(employee), "effectiveTime" to employee.str("effectiveTime"),
            "property" to employee.str("organization")), str = token)
    }
    route("base/getAuthCode") { call ->
        val phone = call.need("phone")
        rows("employees").firstOrNull { it.str("phone") == phone } ?: throw ApiError(500, "该手机号未注册")
        // The code "sent by SMS" is kept and only it is accepted later; a test reads it from smsSent.
        val code = (100000..999999).random().toString()
        authCodes[phone] = code
        db.getAsJsonObject("smsSent")?.addProperty(phone, code) ?: db.add("smsSent", JsonObject().apply { addProperty(phone, code) })
        "验证码已发送"
    }
    route("base/forgetPassword") { call ->
        val employee = rows("employees").firstOrNull { it.str("username") == call["username"] || it.str("phone") == call["username"] }
            ?: throw ApiError(500, "账号不存在")
        val phone = employee.str("phone")
        if (call["authCode"] == null || authCodes[phone] != call["authCode"]) throw ApiError(500, "验证码错误")
        authCodes.remove(phone)
        employee.addProperty("password", call.need("password"))
        "密码已重置"
    }
    route("base/getData") { call ->
        db.getAsJsonObject("pages").str(call.need("dict")) ?: throw ApiError(500, "内容不存在")
    }
    route("api/getToken") { call ->
        mapOf("token" to "im-" + call.employee.str("id") + "-" + newId())
    }
    route("api/updatePassword") { call ->
        if (call.employee.str("password") != call["oldpw"]) throw ApiError(500, "原密码错误")
        call.employee.addProperty("password", call.need("newpw"))
        "修改成功"
    }
}
