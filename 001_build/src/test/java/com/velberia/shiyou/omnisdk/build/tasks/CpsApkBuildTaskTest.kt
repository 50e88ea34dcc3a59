/*
 * Feeds CpsApkBuildTask.runner a signed test APK and a cps list, then reads the channel back with
 * the vasdolly reader. A v1 plus v2 base gets the channel in its APK signing block, and a v1-only
 * base gets it in its zip comment. Both must still pass signature verification. Each cps line is
 * either a channel name or channel,file name, and that choice decides the output file name.
 */
package com.velberia.shiyou.omnisdk.build.tasks

import com.tencent.vasdolly.reader.ChannelReader
import com.tencent.vasdolly.verify.VerifyApk
import com.velberia.shiyou.omnisdk.build.TestApks
import java.io.File
import org.gradle.api.GradleException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class CpsApkBuildTaskTest {

    @TempDir
    lateinit var dir: File

    /**
     * Two lines. The first gives only a channel, so its output name is derived from the base name.
     * The second names its output file mi_release.apk after the comma.
     */
    private fun cpsFile() = File(dir, "cps.txt").apply { writeText("huawei\nxiaomi,mi_release\n") }

    @Test
    fun `v1 and v2 signed base apk gets the channel in its signing block and stays verified`() {
        val baseApk = TestApks.signed(dir, "app-base-release.apk", v2 = true)
        val output = File(dir, "out").apply { mkdirs() }

        CpsApkBuildTask().runner(baseApk, cpsFile(), output)

        // For a base named app-base-release.apk, the channel takes the place of base in the
        // derived name.
        assertEquals(setOf("app-huawei-release.apk", "mi_release.apk"), output.list()!!.toSet())
        val huawei = File(output, "app-huawei-release.apk")
        assertTrue(ChannelReader.verifyChannelByV2(huawei, "huawei"))
        assertTrue(ChannelReader.verifyChannelByV2(File(output, "mi_release.apk"), "xiaomi"))
        assertTrue(VerifyApk.verifyV2Signature(huawei))
        // The base APK is read but not changed. Only the copies carry the channel.
        assertFalse(ChannelReader.verifyChannelByV2(baseApk, "huawei"))
    }

    @Test
    fun `v1 only base apk gets the channel in its zip comment and stays verified`() {
        val baseApk = TestApks.signed(dir, "app-release.apk", v2 = false)
        val output = File(dir, "out").apply { mkdirs() }

        CpsApkBuildTask().runner(baseApk, cpsFile(), output)

        // When the base name has no base part, the derived name is cps-<channel>-<base name>.
        val huawei = File(output, "cps-huawei-app-release.apk")
        assertEquals("huawei", ChannelReader.getChannelByV1(huawei))
        assertEquals("xiaomi", ChannelReader.getChannelByV1(File(output, "mi_release.apk")))
        assertTrue(VerifyApk.verifyV1Signature(huawei))
    }

    @Test
    fun `v1 base apk that already has a channel writes nothing`() {
        val baseApk = TestApks.signed(dir, "app-release.apk", v2 = false)
        com.tencent.vasdolly.writer.ChannelWriter.addChannelByV1(baseApk, "old")
        val output = File(dir, "out").apply { mkdirs() }

        CpsApkBuildTask().runner(baseApk, cpsFile(), output)

        // A base that already holds a v1 channel is skipped for every cps line, so the output
        // folder stays empty.
        assertEquals(0, output.list()!!.size)
    }

    @Test
    fun `unsigned base apk fails the build`() {
        val baseApk = TestApks.unsigned(dir, "app-release.apk")
        assertThrows<GradleException> {
            // An unsigned base raises GradleException instead of producing copies.
            CpsApkBuildTask().runner(baseApk, cpsFile(), dir)
        }
    }
}
