// Stand-in for the OmniSDK build console, which can't be had here: answers the release plan list
// and a plan's channels from console/console.json, checking the request's sign as HttpProxy makes
// it, and serves the channel resource files under console/res.
package com.velberia.shiyou.omnisdk.stubs.console

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest

class ConsoleServer(port: Int) {

    private val games: JsonArray = javaClass.getResourceAsStream("/console/console.json")!!.reader(Charsets.UTF_8)
        .use { JsonParser.parseReader(it).asJsonObject.getAsJsonArray("games") }

    val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/omni/build/app/release/list") { answer(it) { game, _ -> plans(game) } }
        createContext("/omni/build/app/release/config") { answer(it) { game, params -> channels(game, params, it) } }
        createContext("/res/") { resource(it) }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun plans(game: JsonObject): JsonArray = JsonArray().apply {
        game.getAsJsonArray("plans").forEach { plan ->
            add(plan.asJsonObject.deepCopy().apply { remove("channels") })
        }
    }

    private fun channels(game: JsonObject, params: Map<String, String>, exchange: HttpExchange): JsonArray? {
        val plan = game.getAsJsonArray("plans").map { it.asJsonObject }
            .firstOrNull { it.get("id").asString == params["release_version_id"] } ?: return null
        val address = "http://" + exchange.requestHeaders.getFirst("Host")
        return plan.getAsJsonArray("channels").deepCopy().onEach { channel ->
            channel.asJsonObject.getAsJsonArray("channel_res")?.forEach { res ->
                val url = res.asJsonObject.get("url").asString
                if (url.startsWith("/")) res.asJsonObject.addProperty("url", address + url)
            }
        }
    }

    /**
     * code 0 with data; 1001 unknown game, 1002 wrong sign, 1003 unknown plan.
     */
    private fun answer(exchange: HttpExchange, data: (JsonObject, Map<String, String>) -> JsonArray?) {
        val params = query(exchange.requestURI.rawQuery)
        val game = games.map { it.asJsonObject }.firstOrNull { it.get("app_id").asString == params["app_id"] }
        val body = JsonObject()
        when {
            game == null -> body.result(1001, "app_id ${params["app_id"]} not found")
            sign(params - "sign", game.get("key").asString) != params["sign"] -> body.result(1002, "sign error")
            else -> data(game, params)?.let { body.result(0, "success").add("data", it) }
                ?: body.result(1003, "release plan ${params["release_version_id"]} not found")
        }
        println("[ConsoleServer]: ${exchange.requestURI} -> ${body.get("code")} ${body.get("message")}")
        send(exchange, 200, Gson().toJson(body).toByteArray())
    }

    private fun resource(exchange: HttpExchange) {
        val name = exchange.requestURI.path.removePrefix("/res/")
        val stream = if (name.contains("..")) null else javaClass.getResourceAsStream("/console/res/$name")
        println("[ConsoleServer]: ${exchange.requestURI} -> ${if (stream == null) 404 else 200}")
        if (stream == null) send(exchange, 404, "not found".toByteArray()) else send(exchange, 200, stream.use { it.readBytes() })
    }

    private fun JsonObject.result(code: Int, message: String) = apply {
        addProperty("code", code)
        addProperty("message", message)
    }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        fun query(rawQuery: String?): Map<String, String> = rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
            .associate { pair ->
                val (k, v) = (pair.split("=", limit = 2) + "").take(2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }

        /**
         * md5 over the sorted "k=v;" pairs of the parameters and key.
         */
        fun sign(params: Map<String, String>, key: String): String {
            val text = (params + ("key" to key)).toSortedMap().map { (k, v) -> "$k=$v;" }.joinToString("")
            return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
        }
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8090
    ConsoleServer(port).start()
    println("[ConsoleServer]: listening on http://localhost:$port")
}
