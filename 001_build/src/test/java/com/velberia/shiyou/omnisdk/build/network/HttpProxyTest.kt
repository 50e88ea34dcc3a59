/*
 * Runs HttpProxy against a loopback TestServer, or against a bare socket for the cut-off download,
 * and checks the query it sends and how it maps replies. The sign is expected to be the md5 of the
 * parameters in name order, each written as name=value;, with the key included. The key itself
 * never appears in the query. Error statuses come back as results with no data. A download either
 * writes the file, gives false, or throws when the body is truncated.
 */
package com.velberia.shiyou.omnisdk.build.network

import com.velberia.shiyou.omnisdk.build.TestServer
import com.velberia.shiyou.omnisdk.build.common.md5
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class HttpProxyTest {

    @TempDir
    lateinit var dir: File

    private val list = "/omni/build/app/release/list"
    private val config = "/omni/build/app/release/config"

    /**
     * Only the first recorded request is read. The query is compared as a set, so parameter order
     * does not matter.
     */
    private fun query(server: TestServer) = server.requests[0].query.split("&").toSet()

    @Test
    fun `plan list is asked with app_id, region and sign, and without the key`() {
        val body = """{"code":0,"message":"ok","data":[{"id":3,"name":"p","activate":"1","description":"d"}]}"""
        TestServer(mapOf(list to (200 to body.toByteArray()))).use { server ->
            val result = HttpProxy.getPlanList(false, "7", "K")!!

            assertEquals(3, result.result!![0].id)
            // false for oversea gives region=domestic, both in the query and inside the signed
            // text.
            assertEquals(setOf("app_id=7", "region=domestic", "sign=${"app_id=7;key=K;region=domestic;".md5()}"), query(server))
        }
    }

    @Test
    fun `plan channels are asked with the plan id and the oversea region`() {
        val body = """{"code":0,"message":"ok","data":[]}"""
        TestServer(mapOf(config to (200 to body.toByteArray()))).use { server ->
            HttpProxy.getPlanChannelList(true, "7", 12, "K")

            val sign = "app_id=7;key=K;region=oversea;release_version_id=12;".md5()
            assertEquals(setOf("app_id=7", "region=oversea", "release_version_id=12", "sign=$sign"), query(server))
        }
    }

    @Test
    fun `an error status gives a result with no data, carrying the status`() {
        TestServer(mapOf(list to (500 to "boom".toByteArray()))).use { server ->
            val planResult = HttpProxy.getPlanList(false, "7", "K")!!
            assertNull(planResult.result)
            assertEquals(500, planResult.code)
            assertEquals("Internal Server Error", planResult.message)
            // One call made five requests, because the failing 500 reply was repeated. The result
            // keeps the status code, and its message is the reason phrase rather than the body.
            assertEquals(5, server.requests.size)

            // This server has no answer for the config path, so TestServer replies 404 and the
            // result carries that code with no data.
            val channelResult = HttpProxy.getPlanChannelList(false, "7", 1, "K")!!
            assertEquals(404, channelResult.code)
            assertNull(channelResult.result)
        }
    }

    @Test
    fun `downloadFile writes the file, or gives false`() {
        TestServer(mapOf("/res/a.txt" to (200 to "hello".toByteArray()))).use { server ->
            val saved = File(dir, "a.txt")
            assertTrue(runBlocking { HttpProxy.downloadFile("${server.url}/res/a.txt", saved.path) })
            assertEquals("hello", saved.readText())

            // A 404 gives false and leaves no file at the target path.
            assertFalse(runBlocking { HttpProxy.downloadFile("${server.url}/res/none.txt", File(dir, "b").path) })
            assertFalse(File(dir, "b").exists())
        }
    }

    @Test
    fun `a download cut short throws instead of reporting success`() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            thread(isDaemon = true) {
                // The reply promises 100 bytes, sends 5 and closes. downloadFile must surface this
                // as an IOException instead of returning true.
                server.accept().use { it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nhello".toByteArray()) }
            }
            assertThrows(IOException::class.java) {
                runBlocking { HttpProxy.downloadFile("http://localhost:${server.localPort}/a.txt", File(dir, "a.txt").path) }
            }
        }
    }
}
