package com.velberia.shiyou.omnisdk.build

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI

/**
 * A loopback HTTP server answering each path with a fixed status and body, recording the requests.
 * HttpProxy is pointed at it through the omni.console.url setting.
 */
class TestServer(private val answers: Map<String, Pair<Int, ByteArray>>) : AutoCloseable {

    val requests = mutableListOf<URI>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestURI)
            val (code, body) = answers[exchange.requestURI.path] ?: (404 to ByteArray(0))
            exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    val url = "http://localhost:${server.address.port}"

    init {
        System.setProperty("omni.console.url", url)
    }

    override fun close() {
        server.stop(0)
        System.clearProperty("omni.console.url")
    }
}
