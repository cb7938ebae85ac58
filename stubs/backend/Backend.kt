// Stand-in for the product's backend services (config, catalog, user management, OAuth, the player SDK's
// platform endpoints …), which cannot be reached from here. One small HTTP server on 127.0.0.1: each part
// registers its routes (see the *Routes.kt files beside this one); answers come from the JSON files in
// stubs/backend/data and from the state the requests build up (watchlist, bookmarks, activation …).
package backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class Request(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: String) {
    /** Form fields (application/x-www-form-urlencoded) or query parameters. */
    val form: Map<String, String> by lazy { query + parseQuery(body) }
    fun json(): JsonElement = JsonParser.parseString(body.ifBlank { "{}" })
    fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, true) }?.value
}

/** [bytesPerSecond] > 0 sends the body throttled, in slices every 50 ms (a slow network); [bytes] is a binary body (media). */
class Response(val status: Int, val body: String, val contentType: String = "application/json", var bytesPerSecond: Int = 0,
               var bytes: ByteArray = body.toByteArray())

typealias Route = (Request, List<String>) -> Response

class Backend(private val dataDir: File = File(System.getProperty("backend.data", "stubs/backend/data"))) {
    private val routes = mutableListOf<Triple<String, Regex, Route>>()
    /** State kept between requests (per server). */
    val state = ConcurrentHashMap<String, Any>()
    val gson = Gson()
    private var server: HttpServer? = null

    /** `pattern` is a regex on the path; its groups are handed to the route. */
    fun route(method: String, pattern: String, route: Route) = apply { routes += Triple(method, Regex(pattern), route) }

    fun data(name: String): JsonElement = JsonParser.parseString(File(dataDir, name).readText())

    fun json(value: Any?, status: Int = 200) = Response(status, if (value is JsonElement) value.toString() else gson.toJson(value))

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(port: Int = 0): Backend {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        s.start()
        server = s
        return this
    }

    fun stop() { server?.stop(0); server = null }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val req = Request(ex.requestMethod, path, parseQuery(ex.requestURI.rawQuery),
            ex.requestHeaders.mapValues { it.value.firstOrNull().orEmpty() }, ex.requestBody.readBytes().decodeToString())
        val resp = routes.firstNotNullOfOrNull { (m, re, r) ->
            if (m != "*" && m != req.method) null else re.matchEntire(path)?.let { r(req, it.groupValues.drop(1)) }
        } ?: Response(404, """{"error":"no route for ${req.method} $path"}""")
        val bytes = resp.bytes
        ex.responseHeaders.add("Content-Type", resp.contentType)
        ex.sendResponseHeaders(resp.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        val slice = if (resp.bytesPerSecond > 0) maxOf(1, resp.bytesPerSecond / 20) else maxOf(1, bytes.size)
        ex.responseBody.use { out ->
            for (i in bytes.indices step slice) {
                out.write(bytes, i, minOf(slice, bytes.size - i))
                if (resp.bytesPerSecond > 0) { out.flush(); Thread.sleep(50) }
            }
        }
    }
}

fun parseQuery(q: String?): Map<String, String> =
    q.orEmpty().split('&').filter { '=' in it }.associate {
        val (k, v) = it.split('=', limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }
