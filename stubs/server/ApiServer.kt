// Stands in for the video service's HTTP API: serves the app's endpoints from data.json, on this machine.
package tv.vhx.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.junit.rules.ExternalResource
import tv.vhx.VHXApplication

/**
 * The service's API on 127.0.0.1 at a port chosen at start. It loads [dataFile] once; routes compute
 * their answers from [data] and the request, and keep what is written in [data] (in memory only).
 *
 * Start: `ApiServer().start()` then [pointApp], or as a JUnit rule (`@get:Rule val server = ApiServer()`),
 * which starts it before each test, points the app at it and stops it after.
 * Routes: each area adds an `ApiServer.xxxRoutes()` function (see Routes.kt) calling [route].
 */
class ApiServer(dataFile: File = File("stubs/server/data.json")) : ExternalResource() {

    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject

    /** The first site in [data] (site 1, the app's). */
    fun site(): JsonObject = data.getAsJsonArray("sites")[0].asJsonObject

    /** The first site's customer [id] (deleted or not). */
    fun customer(id: String): JsonObject = site().getAsJsonArray("customers").objects().first { it["id"].asString == id }

    /** "METHOD /path?query" of every request served, in order. */
    val requests = CopyOnWriteArrayList<String>()

    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: (Call) -> Any?)

    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val url: String get() = "http://127.0.0.1:${server!!.address.port}/"

    init {
        allRoutes.forEach { it(this) }
    }

    /**
     * Serves [method] requests whose path matches [pattern] ("/videos/{id}/up_next"). The handler
     * returns the answer's body (anything Gson writes; null for 204) or throws [HttpError].
     */
    fun route(method: String, pattern: String, handler: (Call) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
        routes += Route(method, Regex(pattern.replace(Regex("\\{\\w+}"), "([^/]+)")), names, handler)
    }

    fun start(port: Int = 0): ApiServer = apply {
        executor = Executors.newCachedThreadPool { Thread(it, "api-server").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            executor = this@ApiServer.executor
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** Makes the started app call this server (its API and its analytics collector). */
    fun pointApp() = apply {
        VHXApplication.preferences.apiBaseUrl = url
        VHXApplication.preferences.collectorBaseUrl = url
    }

    override fun before() {
        start().pointApp()
    }

    override fun after() = stop()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        requests += exchange.requestMethod + " " + path + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        var status = 200
        val body: JsonElement? = try {
            val matches = routes.filter { it.method == exchange.requestMethod }
                .firstNotNullOfOrNull { route -> route.regex.matchEntire(path)?.let { route to it } }
                ?: throw HttpError(404, "No route for ${exchange.requestMethod} $path")
            val (route, match) = matches
            val params = route.names.zip(match.groupValues.drop(1)).toMap()
            val text = exchange.requestBody.readBytes().decodeToString()
            val call = Call(this, params, query(exchange.requestURI.rawQuery), exchange, text.takeIf { it.isNotBlank() }?.let(JsonParser::parseString))
            val result = synchronized(data) { route.handler(call) }
            // Media (Raw, with its content type) is sent as it is.
            if (result is Raw) return send(exchange, 200, result.bytes, result.contentType)
            result?.let { gson.toJsonTree(it) }.also { if (it == null) status = 204 }
        } catch (e: Exception) {
            status = (e as? HttpError)?.status ?: 500
            JsonObject().apply { addProperty("message", e.message) }
        }
        send(exchange, status, body?.toString()?.replace("{base}", url)?.toByteArray(), "application/json")
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray?, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }

    companion object {
        val gson = Gson()
    }
}

class HttpError(val status: Int, message: String) : Exception(message)

/** An answer sent as it is (a playlist, a media segment), not as JSON. */
class Raw(val contentType: String, val bytes: ByteArray)

/** One request: its path [params], [query], [body], and the site and customer its headers name. */
class Call(val server: ApiServer, val params: Map<String, String>, val query: Map<String, String>, val exchange: HttpExchange, val body: JsonElement?) {

    fun id(name: String = "id"): Long = params[name]?.toLongOrNull() ?: throw HttpError(404, "Bad $name")

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** The site named by the X-Site-Id header (or a site_id query parameter). */
    val site: JsonObject by lazy {
        val id = (header("X-Site-Id") ?: query["site_id"])?.toLongOrNull()
        server.data.getAsJsonArray("sites").objects().firstOrNull { it["id"].asLong == id }
            ?: throw HttpError(404, "Unknown site $id")
    }

    /** The signed-in customer the X-User-Id header names, unless unknown or deleted. */
    val customer: JsonObject? by lazy {
        val id = header("X-User-Id")
        site.getAsJsonArray("customers").objects().firstOrNull { it["id"].asString == id && it["deleted"]?.asBoolean != true }
    }

    fun requireCustomer(): JsonObject = customer ?: throw HttpError(401, "Not signed in")

    fun intQuery(name: String, default: Int) = query[name]?.toIntOrNull() ?: default
}

fun JsonArray?.objects(): List<JsonObject> = this?.map { it.asJsonObject }.orEmpty()

fun JsonArray?.longs(): List<Long> = this?.map { it.asLong }.orEmpty()
