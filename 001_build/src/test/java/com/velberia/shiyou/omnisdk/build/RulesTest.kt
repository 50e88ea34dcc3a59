/*
 * Pins down helper rules the build code relies on: version comparison, number types when JSON
 * becomes a map, how a failing command is reported, and the secret content round trip. Each test
 * calls one helper directly with literal input and checks exact results. No state is shared
 * between tests.
 */
package com.velberia.shiyou.omnisdk.build

import com.velberia.shiyou.omnisdk.build.common.compareVersion
import com.velberia.shiyou.omnisdk.build.utils.CommandUtils
import com.velberia.shiyou.omnisdk.build.utils.toMap
import com.velberia.shiyou.omnisdk.build.utils.toPlainContent
import com.velberia.shiyou.omnisdk.build.utils.toSecretContent
import java.time.Duration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTimeoutPreemptively
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RulesTest {

    @Test
    fun `compareVersion is true only for a strictly lower version, part by part`() {
        // Parts are compared as numbers, not text. 2 is below 10, so 1.2 is lower than 1.10.
        assertTrue(compareVersion("1.2", "1.10"))
        // Equal versions give false, and so does a higher version on the next line.
        assertFalse(compareVersion("9.6.1.1", "9.6.1.1"))
        assertFalse(compareVersion("2.1.6.3", "2.1.6.2"))
    }

    @Test
    fun `MapDeserializer keeps integral numbers integral`() {
        // 3000000000 is above Int.MAX_VALUE (2147483647), so it must come back as a Long. 1e5 is
        // written with an exponent, so it stays a Double even though its value is whole.
        val map: Map<String, Any?> = """{"a":3,"b":3000000000,"c":3.5,"d":"1","e":[1,{"f":2}],"g":1e5}""".toMap()
        assertEquals(3, map["a"])
        assertEquals(3000000000L, map["b"])
        assertEquals(3.5, map["c"])
        assertEquals("1", map["d"])
        assertEquals(listOf(1, mapOf("f" to 2)), map["e"])
        assertEquals(100000.0, map["g"])
    }

    @Test
    fun `a failing command throws with its stderr, however much it wrote`() {
        // The command writes 300000 bytes to stderr. The 20 second limit makes the test fail
        // rather than hang if run stops reading the streams, and the message must carry all of the
        // stderr text.
        val error = assertTimeoutPreemptively<RuntimeException>(Duration.ofSeconds(20)) {
            assertThrows(RuntimeException::class.java) {
                CommandUtils.run("sh", "-c", "echo out; head -c 300000 /dev/zero | tr '\\0' e >&2; exit 3")
            }
        }
        assertEquals(300000, error.message!!.length)
    }

    @Test
    fun `secret content round trips and a wrong text gives empty`() {
        val plain = """{"appId":"1001","planChannels":"[中文]"}"""
        val secret = plain.toSecretContent()
        assertNotEquals(plain, secret)
        assertEquals(plain, secret.toPlainContent())
        // A string that toSecretContent did not make gives an empty string rather than an
        // exception.
        assertEquals("", "bm90IGVuY3J5cHRlZA==".toPlainContent())
    }
}
