/*
 * Drives CreateShiyouTask.runner over a throwaway game project. It checks the shiyou folders, the
 * downloaded resources and the kssyOmni files the task writes at the project root. Each test first
 * lays out the project with TestPlans.gameProject, because the task reads gradle.properties and
 * the wrapper's Gradle version. Some tests run the task twice over the same root to show what it
 * keeps, rewrites or removes, so the order of calls within a test matters.
 */
package com.velberia.shiyou.omnisdk.build.tasks

import com.velberia.shiyou.omnisdk.build.TestPlans
import com.velberia.shiyou.omnisdk.build.TestServer
import com.velberia.shiyou.omnisdk.build.TestPlans.channel
import com.velberia.shiyou.omnisdk.build.TestPlans.plugin
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class CreateShiyouTaskTest {

    @TempDir
    lateinit var root: File

    /**
     * Four channels, each exercising a rule. The first has manifest values and one plugin. The
     * second has three plugins, one of which no other channel uses. The third is bare. The fourth
     * has sentry at 1.10.0, the highest sentry version in the plan.
     */
    private val plan = "[" + listOf(
        channel("bili", "3.1.0", """{"appId":"bili-id","channel_app_key":"k"}""", plugins = "[${plugin("sentry", "1.0.1")}]"),
        channel("uc", "9.0.0", plugins = "[${plugin("sentry", "1.2.0")},${plugin("whale", "2.0.0")},${plugin("vk", "3.0")}]"),
        channel("lenovo"),
        channel("sunit", plugins = "[${plugin("sentry", "1.10.0")}]")
    ).joinToString(",") + "]"

    /**
     * Every run passes false as the first argument and appId 1001, which later shows up in
     * kssyOmniPlugin.gradle.
     */
    private fun run(planChannels: String) =
        CreateShiyouTask(root.path).runner(false, planChannels, mapOf("appId" to "1001", "planId" to "7"))

    private fun read(path: String) = File(root, path).readText()

    @Test
    fun `runner generates the shiyou folders and the channel gradle files`() {
        TestPlans.gameProject(root)
        run(plan)

        assertTrue(read("shiyou/bili/main/assets/shiyou/project_config.json").contains("\"package_name\":\"com.game.bili\""))
        // cps is created as a file for the channel even though its plan has no cps resource.
        assertTrue(File(root, "shiyou/bili/cps").isFile)
        assertTrue(File(root, "shiyou/lenovo/main/assets/shiyou/omnisdk_build.json").isFile)
        // The wxapi class is placed under the channel's package path, and its package line uses
        // that package name.
        assertTrue(read("shiyou/bili/main/java/com/game/bili/wxapi/WXPayEntryActivity.java")
            .startsWith("package com.game.bili.wxapi;"))
        assertTrue(read("kssyOmniPlugin.gradle").contains("appId = \"1001\""))
        assertTrue(read("kssyOmniChannelsRoot.gradle").contains("allprojects {"))

        val app = read("kssyOmniChannelsApp.gradle")
        // Each key of the channel's project object becomes a manifestPlaceholders entry,
        // tab-indented and followed by a comma.
        assertTrue(app.contains("\t\tbili {\n\t\t\tdimension \"default\"\n\t\t\tapplicationId \"com.game.bili\"\n" +
                "\t\t\tmanifestPlaceholders = [\n\t\t\t\t\tappId: \"bili-id\",\n\t\t\t\t\tchannel_app_key: \"k\",\n\t\t\t]\n\t\t}"))
        // uc below 9.6.1.1 targets sdk 26; the vk plugin writes its resValue
        assertTrue(app.contains("\t\tuc {\n\t\t\tdimension \"default\"\n\t\t\tapplicationId \"com.game.uc\"\n" +
                "\t\t\ttargetSdkVersion 26\n\t\t\t// vk配置\n\t\t\tresValue(\"integer\", \"com_vk_sdk_AppId\", \"null\")\n\t\t}"))
        // ${applicationId} must reach the file literally for Gradle to expand, hence the escaped
        // dollar sign in the Kotlin string.
        assertTrue(app.contains("\t\t\t// sunit配置\n\t\t\tresValue(\"string\", \"account_type\", \"\${applicationId}.type\")\n"))
        // source sets: each channel folder's main children, in the order the file system lists them
        assertTrue(app.contains("\t\t\tassets.srcDirs += [\"\${project.rootDir}/shiyou/\${name}/main/assets\"]"))
        assertTrue(app.contains("\t\t\tjava.srcDirs += [\"\${project.rootDir}/shiyou/\${name}/main/java\"]\n"))

        val channels = read("kssyOmniChannels.gradle")
        // versions compare part by part: sunit's 1.10.0 is above uc's 1.2.0
        assertTrue(channels.contains("\tapi(\"com.velberia.shiyou.omnisdk.plugin:sentry:1.10.0\")"))
        assertTrue(channels.contains("\tapi(\"com.velberia.shiyou.omnisdk.plugin:whale:2.0.0\")"))
        // A plugin that only one channel uses is added to that channel's own Api configuration
        // instead of api.
        assertTrue(channels.contains("\tucApi(\"com.velberia.shiyou.omnisdk.plugin:vk:3.0\")"))
        // The channel SDK goes to <channel>Api with artifact <name>-sdk at the channel's version.
        assertTrue(channels.contains("\tbiliApi(\"com.velberia.shiyou.omnisdk.channel:bili-sdk:3.1.0\")"))
        // A fresh project gets the signing file with the version stamp on its first line.
        assertTrue(read("kssyOmniSigning.gradle").startsWith("// version=20230313"))
    }

    @Test
    fun `signing file is kept when its stamp is current and rewritten when older`() {
        TestPlans.gameProject(root)
        // Here the current stamp sits on the second line, and the file is still kept byte for
        // byte.
        File(root, "kssyOmniSigning.gradle").writeText("// mine\n// version=20230313\n")
        run(plan)
        assertEquals("// mine\n// version=20230313\n", read("kssyOmniSigning.gradle"))

        // An older stamp makes the task overwrite the file with its own content, which holds
        // signingConfigs.
        File(root, "kssyOmniSigning.gradle").writeText("// version=20220101\n")
        run(plan)
        assertTrue(read("kssyOmniSigning.gradle").contains("signingConfigs"))
    }

    @Test
    fun `v4 channel adds the jetifier block which goes again when no channel needs it`() {
        TestPlans.gameProject(root)
        // This channel adds the jetifier ignore line to gradle.properties and a jar fileTree from
        // shiyou/default/main/libs for that channel alone.
        run("[" + channel("yofun") + "]")
        assertTrue(read("gradle.properties").contains("\nandroid.jetifier.ignorelist=android-support-v4-ignore.jar\n"))
        assertTrue(read("kssyOmniChannels.gradle").contains("\tyofunImplementation fileTree(include: '*.jar', dir: \"\${project.rootDir}/shiyou/default/main/libs\")"))

        // The rerun uses channels that do not need the line, so it is removed again and the file
        // returns to its original text apart from trailing blank lines. The folder of a channel no
        // longer in the plan is deleted.
        run(plan)
        assertEquals("org.gradle.jvmargs=-Xmx2g\n", read("gradle.properties").trimEnd() + "\n")
        assertFalse(File(root, "shiyou/yofun").exists())
    }

    @Test
    fun `v4 channel on gradle 6 writes the blacklist key`() {
        // With Gradle 6.7.1 in the wrapper, the task writes the older blacklist key instead of
        // ignorelist.
        TestPlans.gameProject(root, "6.7.1")
        run("[" + channel("nalan") + "]")
        assertTrue(read("gradle.properties").contains("android.jetifier.blacklist=android-support-v4-ignore.jar"))
    }

    @Test
    fun `runner downloads the channel resources and fills the config templates`() {
        TestPlans.gameProject(root)
        // An in-memory zip with one entry, which the server hands out as /res.zip.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use {
                it.putNextEntry(ZipEntry("res/values/strings.xml"))
                it.write("<resources/>".toByteArray())
            }
        }.toByteArray()
        TestServer(mapOf(
            "/res.zip" to (200 to zip),
            "/ag.json" to (200 to "{ag}".toByteArray()),
            "/cert.pem" to (200 to "cert".toByteArray())
        )).use { server ->
            fun res(url: String, type: String, name: String) = """{"url":"${server.url}$url","type":"$type","name":"$name"}"""
            // A zip resource is unpacked into the channel's main folder and a file resource is
            // saved under its name. The two entries whose names climb out with .. must not land
            // outside their folders.
            run("[" + listOf(
                channel("huawei", resources = "[" + listOf(
                    res("/res.zip", "zip", "res.zip"),
                    res("/ag.json", "file", "agconnect-services.json"),
                    res("/cert.pem", "file", "omni_msa.cert.pem"),
                    res("/cert.pem", "file", "../../../escaped.pem"),
                    res("/res.zip", "zip", "../escaped.zip")
                ).joinToString(",") + "]"),
                channel("bili", resources = """[{"url":"","type":"cps","name":"cps_a,cps_b"}]"""),
                channel("douyinzb", project = """{"channel_app_id":"dy-1","sdk_orientation":"1","debug_mode":true}""")
            ).joinToString(",") + "]")
        }

        assertEquals("<resources/>", read("shiyou/huawei/main/res/values/strings.xml"))
        // The downloaded archive is deleted once unpacked.
        assertFalse(File(root, "shiyou/huawei/main/res.zip").exists())
        // This file name is saved into the app module, while the pem file goes to the channel's
        // assets.
        assertEquals("{ag}", read("app/agconnect-services.json"))
        assertEquals("cert", read("shiyou/huawei/main/assets/omni_msa.cert.pem"))
        // Neither escaping name produced a file above its folder.
        assertFalse(File(root, "shiyou/escaped.pem").exists())
        assertFalse(File(root, "shiyou/huawei/escaped.zip").exists())
        // A cps resource has an empty url. Its name lists channels separated by commas, and they
        // are written one per line.
        assertEquals("cps_a\ncps_b\n", read("shiyou/bili/cps"))
        // The channel's project values fill its config.json. sdk_orientation 1 becomes
        // sensorLandscape, and a true boolean is written as the string "true".
        val config = read("shiyou/douyinzb/main/assets/config.json")
        assertTrue(config.contains("\"app_id\": \"dy-1\""))
        assertTrue(config.contains("\"screen_orientation\": \"sensorLandscape\""))
        assertTrue(config.contains("\"debug_mode\": \"true\""))
        // The default folder gets the OmniApplication source shipped in the build resources.
        assertTrue(read("shiyou/default/main/java/com/velberia/shiyou/omnisdk/api/OmniApplication.java").contains("class OmniApplication"))
        // The root build config records release as the build target for this run.
        assertTrue(read("kssyOmniBuildConfig.json").contains("\"buildTarget\": \"release\""))
    }
}
