// Stand-in for the app's backend server (https://app.backend.example:8343/ and the report host), which can't
// be had here: a small HTTP server on 127.0.0.1 with seed data from stubs/backend/seed/*.json and real logic.
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** An answer other than 200: the envelope carries this status and message. */
class ApiError(val status: Int, message: String) : Exception(message)

/** One received request: path, form/multipart fields, uploaded files (field name -> bytes) and the caller. */
class Call(val path: String, val fields: Map<String, String>, val files: Map<String, ByteArray>, val user: JsonObject?) {
    operator fun get(name: String): String? = fields[name]?.takeIf { it.isNotEmpty() }
    fun need(name: String): String = get(name) ?: throw ApiError(400, "缺少参数$name")
    val employee: JsonObject get() = user ?: throw ApiError(600, "请先登录")
}

/** The envelope the app reads: status, msg, data and str. */
class Answer(val data: Any?, val msg: String = "success", val str: String? = null)

class BackendServer(seed: File = File("stubs/backend/seed")) {

    /** All state: the seed files' collections (one file per area, merged), changed in place by the actions. */
    val db = JsonObject().apply {
        seed.listFiles { f -> f.name.endsWith(".json") }!!.sorted().forEach { file ->
            JsonParser.parseString(file.readText()).asJsonObject.entrySet().forEach { (k, v) -> add(k, v) }
        }
    }
    val gson: Gson = GsonBuilder().serializeNulls().create()
    /** token -> employee record */
    val tokens = HashMap<String, JsonObject>()
    /** Every call received, for a test to check what the app sent. */
    val received = CopyOnWriteArrayList<Call>()
    /** Uploaded files by name, served back under files/<name>. */
    val uploads = HashMap<String, ByteArray>()

    private val routes = HashMap<String, (Call) -> Any?>()
    private val open = HashSet<String>()
    private lateinit var server: HttpServer

    /** Base URL of the running server, ending with "/". */
    lateinit var url: String
        private set

    init {
        // one file per area: the endpoints that its jobs call
        accountApi()
        coreApi()
        homeApi()
        chatApi()
        scanApi()
        repairApi()
        patrolApi()
        qualityApi()
        dispatchApi()
        complainApi()
        recordsApi()
    }

    /** A route that needs a token (every api/ call) or not (base/ calls). */
    fun route(path: String, handler: (Call) -> Any?) {
        routes[path] = handler
        if (!path.startsWith("api/")) open.add(path)
    }

    /** Starts on a free port, or again on [port] after stop() (the same state, as after an outage). */
    fun start(port: Int = 0): BackendServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                reply(exchange, 500, "text/plain", (e.message ?: "error").toByteArray())
            }
        }
        server.start()
        url = "http://127.0.0.1:${server.address.port}/"
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        if (path.startsWith("files/")) {
            val body = uploads[path.removePrefix("files/")]
            if (body == null) reply(exchange, 404, "text/plain", ByteArray(0)) else reply(exchange, 200, "application/octet-stream", body)
            return
        }
        val fields = HashMap<String, String>()
        val files = HashMap<String, ByteArray>()
        exchange.requestURI.rawQuery?.let { parseForm(it, fields) }
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        when {
            type.startsWith("application/x-www-form-urlencoded") -> parseForm(String(body), fields)
            type.startsWith("multipart/") -> parseMultipart(body, type.substringAfter("boundary=").trim('"'), fields, files)
            type.startsWith("application/json") && body.isNotEmpty() ->
                JsonParser.parseString(String(body)).asJsonObject.entrySet().forEach { (k, v) -> fields[k] = if (v.isJsonPrimitive) v.asString else v.toString() }
        }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val call = Call(path, fields, files, tokens[token])
        received.add(call)
        val envelope = JsonObject()
        val handler = routes[path]
        if (handler == null) {
            envelope.addProperty("status", 404)
            envelope.addProperty("msg", "无此接口：$path")
        } else if (path !in open && call.user == null) {
            envelope.addProperty("status", 600)
            envelope.addProperty("msg", "token无效")
        } else {
            try {
                val result = handler(call)
                val answer = result as? Answer ?: Answer(result)
                envelope.addProperty("status", 200)
                envelope.addProperty("msg", answer.msg)
                envelope.add("data", gson.toJsonTree(answer.data))
                answer.str?.let { envelope.addProperty("str", it) }
            } catch (e: ApiError) {
                envelope.addProperty("status", e.status)
                envelope.addProperty("msg", e.message)
            }
        }
        reply(exchange, 200, "application/json;charset=utf-8", gson.toJson(envelope).toByteArray())
    }

    private fun reply(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun parseForm(text: String, into: MutableMap<String, String>) {
        text.split('&').filter { it.isNotEmpty() }.forEach {
            into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun parseMultipart(body: ByteArray, boundary: String, fields: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val text = String(body, Charsets.ISO_8859_1)
        text.split("--$boundary").forEach { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            if (head.isEmpty()) return@forEach
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            if (head.contains("filename=")) files[name] = content else fields[name] = String(content, Charsets.UTF_8)
        }
    }

    // ---- helpers for the endpoint files ----

    fun table(name: String): JsonArray = db.getAsJsonArray(name) ?: JsonArray().also { db.add(name, it) }

    fun rows(name: String): List<JsonObject> = table(name).map { it.asJsonObject }

    fun find(name: String, id: String?): JsonObject =
        rows(name).firstOrNull { it.str("id") == id } ?: throw ApiError(500, "记录不存在")

    /** The page pageNum (from 1) of size rows, as the lists ask with pageNum/pageSize (or page/size). */
    fun <T> page(call: Call, list: List<T>): List<T> {
        val num = (call["pageNum"] ?: call["page"])?.toIntOrNull() ?: return list
        val size = (call["pageSize"] ?: call["size"])?.toIntOrNull() ?: 10
        return list.drop((num - 1) * size).take(size)
    }

    fun newId(): String = UUID.randomUUID().toString().substring(0, 8)
}

fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

fun JsonObject.copy(): JsonObject = deepCopy()

fun JsonElement.obj(): JsonObject = asJsonObject
