// The backend's stand-in: a small replacement for the app's REST backend, written from the app's
// own calls (NovelApi and its DTOs). It serves HTTP on 127.0.0.1 with state kept in memory.
package com.valterix.novel.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.valterix.novel.core.network.ErrorEnvelope
import com.valterix.novel.core.network.NovelJson
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlinx.serialization.encodeToString

/** An HTTP answer: [body] null sends no body. */
class Answer(val status: Int, val body: ByteArray?, val type: String = "application/json; charset=utf-8")

/** An error answer in the `{"error":{"code","message"}}` envelope; [code] is a wire name ApiCall knows. */
class ApiFail(val status: Int, val code: String, message: String) : RuntimeException(message)

inline fun <reified T> ok(value: T) = Answer(200, NovelJson.encodeToString(value).toByteArray())

/** A success without a body (200, not 204: Retrofit reads an empty 200 as Unit, a 204 as a null body). */
val EMPTY = Answer(200, null)

fun notFound(what: String) = ApiFail(404, "TARGET_UNAVAILABLE", "${what}不存在或已删除")
fun invalid(message: String) = ApiFail(422, "VALIDATION_FAILED", message)
fun forbidden(message: String = "没有执行该操作的权限") = ApiFail(403, "FORBIDDEN", message)

/** One request as the handlers see it: path parameters, query, body and the caller. */
class Call(
    val state: StubState,
    val baseUrl: String,
    private val pathParams: Map<String, String>,
    private val query: Map<String, List<String>>,
    private val headers: Map<String, String>,
    val bodyBytes: ByteArray,
) {
    fun p(name: String): String = pathParams.getValue(name)
    fun q(name: String): String? = query[name]?.firstOrNull()?.takeIf { it.isNotEmpty() }

    /** A repeated (or comma-joined) query parameter. */
    fun qs(name: String): List<String> = query[name].orEmpty().flatMap { it.split(',') }.filter { it.isNotBlank() }
    fun qInt(name: String, default: Int): Int = q(name)?.let { it.toIntOrNull() ?: throw invalid("参数 $name 无效") } ?: default
    fun header(name: String): String? = headers[name.lowercase()]

    inline fun <reified T> body(): T = runCatching { NovelJson.decodeFromString<T>(bodyBytes.decodeToString()) }
        .getOrElse { throw invalid("请求内容无法解析") }

    /** The signed-in caller, or null without a valid bearer token. */
    val viewer: User? by lazy {
        header("Authorization")?.removePrefix("Bearer ")?.trim()?.let { state.tokens[it] }?.let { state.users[it] }
    }

    fun user(): User = viewer ?: throw ApiFail(401, "AUTH_REQUIRED", "请先登录")

    /** A caller whose account is activated (first check-in done) and not suspended. */
    fun activeUser(): User = user().also {
        when (it.status) {
            "PENDING_ACTIVATION" -> throw ApiFail(403, "ACTIVATION_REQUIRED", "请先完成首次签到以激活账号")
            "SUSPENDED" -> throw forbidden("账号已被停用")
        }
    }

    fun moderator(): User = activeUser().also { if (!it.moderator) throw forbidden() }

    /** Runs [block] once per (caller, [key]); a repeat of the key gets the first answer again. */
    fun once(key: String?, block: () -> Answer): Answer {
        if (key.isNullOrBlank()) return block()
        val callerKey = "${viewer?.publicId}|$key"
        state.idempotent[callerKey]?.let { return it }
        return block().also { if (it.status < 300) state.idempotent[callerKey] = it }
    }
}

/** Offset paging: the cursor is the offset of the page's first item; null past the end. */
fun <T> pageOf(list: List<T>, cursor: String?, size: Int): Pair<List<T>, String?> {
    val from = cursor?.let { it.toIntOrNull()?.takeIf { offset -> offset >= 0 } ?: throw invalid("游标无效") } ?: 0
    val to = minOf(list.size, from + size.coerceAtLeast(1))
    return (if (from < to) list.subList(from, to).toList() else emptyList()) to (if (to < list.size) to.toString() else null)
}

/** A tiny router: method plus a path pattern with `{name}` segments. */
class Router {
    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: Call.() -> Answer)

    private val routes = mutableListOf<Route>()

    fun on(method: String, pattern: String, handler: Call.() -> Answer) {
        val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
        routes += Route(method, Regex("/" + pattern.replace(Regex("\\{\\w+}"), "([^/]+)")), names, handler)
    }

    fun get(pattern: String, handler: Call.() -> Answer) = on("GET", pattern, handler)
    fun post(pattern: String, handler: Call.() -> Answer) = on("POST", pattern, handler)
    fun put(pattern: String, handler: Call.() -> Answer) = on("PUT", pattern, handler)
    fun patch(pattern: String, handler: Call.() -> Answer) = on("PATCH", pattern, handler)
    fun delete(pattern: String, handler: Call.() -> Answer) = on("DELETE", pattern, handler)

    fun find(method: String, path: String): Pair<(Call.() -> Answer), Map<String, String>>? {
        for (route in routes) {
            if (route.method != method) continue
            val match = route.regex.matchEntire(path) ?: continue
            return route.handler to route.names.zip(match.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }).toMap()
        }
        return null
    }
}

/** The stand-in server. Start it with [start]; [baseUrl] ends with a slash, as Retrofit wants. */
class StubBackend private constructor(val state: StubState, port: Int) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val executor = Executors.newFixedThreadPool(4)
    val baseUrl: String = "http://127.0.0.1:${server.address.port}/"
    private val router = Router().apply {
        authRoutes()
        accountRoutes()
        bookRoutes()
        communityRoutes()
        booklistRoutes()
        appRoutes()
    }

    init {
        server.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        server.executor = executor
        server.start()
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes()
        val answer = try {
            val (handler, params) = router.find(exchange.requestMethod, exchange.requestURI.rawPath)
                ?: throw ApiFail(404, "TARGET_UNAVAILABLE", "接口不存在：${exchange.requestMethod} ${exchange.requestURI.path}")
            val headers = exchange.requestHeaders.entries.associate { (name, values) -> name.lowercase() to values.first() }
            val call = Call(state, baseUrl, params, parseQuery(exchange.requestURI.rawQuery), headers, body)
            // One lock keeps the state consistent; the answers are small and quick.
            synchronized(state) { call.handler() }
        } catch (e: ApiFail) {
            errorAnswer(e.status, e.code, e.message.orEmpty())
        } catch (e: Exception) {
            e.printStackTrace()
            errorAnswer(500, "INTERNAL_ERROR", e.toString())
        }
        exchange.responseHeaders.add("Content-Type", answer.type)
        if (answer.body == null) {
            exchange.sendResponseHeaders(answer.status, -1)
        } else {
            exchange.sendResponseHeaders(answer.status, answer.body.size.toLong())
            exchange.responseBody.write(answer.body)
        }
    }

    private fun errorAnswer(status: Int, code: String, message: String) =
        Answer(status, NovelJson.encodeToString(ErrorEnvelope(ErrorEnvelope.ErrorBody(code, message))).toByteArray())

    private fun parseQuery(raw: String?): Map<String, List<String>> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            val i = it.indexOf('=')
            val key = if (i < 0) it else it.substring(0, i)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(if (i < 0) "" else it.substring(i + 1), "UTF-8")
        }.groupBy({ it.first }, { it.second })

    companion object {
        /** The seed read when none is named: `stubs/seed.json` under the working directory. */
        val DEFAULT_SEED = File("stubs/seed.json")

        /** Starts the stand-in on 127.0.0.1:[port] (0 = any free port) with state fresh from [seed]. */
        fun start(port: Int = 0, seed: File = DEFAULT_SEED): StubBackend =
            StubBackend(StubState.load(seed.readText()), port)
    }
}

/** Runs the stand-in alone: `main <port> [seed.json]`; prints its URL and serves until stopped. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val backend = StubBackend.start(port, args.getOrNull(1)?.let(::File) ?: StubBackend.DEFAULT_SEED)
    println("Stand-in backend at ${backend.baseUrl}")
    println("Seeded accounts: " + backend.state.users.values.joinToString { "${it.email}/${it.password}" + if (it.moderator) " (moderator)" else "" })
}
