/*
 * Parses one channel that has a plugin into PlanChannel through fromJson, then checks the text
 * writerFile puts in the omni and root Gradle files. The omni file is seeded with old content, and
 * its text must start with the generated header, so it is replaced rather than appended to.
 */
package com.velberia.shiyou.omnisdk.build.tasks

import com.velberia.shiyou.omnisdk.build.TestPlans
import com.velberia.shiyou.omnisdk.build.entity.PlanChannel
import com.velberia.shiyou.omnisdk.build.utils.fromJson
import java.io.File
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@Suppress("DEPRECATION")
class CommonCreateGradleFileTaskTest {

    @TempDir
    lateinit var dir: File

    @Test
    fun `writerFile writes the dependencies and the root repositories`() {
        // channelData is the data object of the channel entry: api version 2.1.0, the sentry
        // plugin at 1.0.1, and the channel artifact <name>-sdk at 1.5.0.
        val model = "[${TestPlans.channel("kuaishou", "1.5.0", plugins = "[${TestPlans.plugin("sentry", "1.0.1")}]")}]"
            .fromJson<List<PlanChannel>>()[0].channelData
        val omni = File(dir, "kssyOmni.gradle").apply { writeText("old") }
        val root = File(dir, "kssyOmniRoot.gradle")

        CommonCreateGradleFileTask().writerFile(omni, root, model)

        val text = omni.readText()
        assertTrue(text.startsWith("// apply app-level build.gradle"))
        assertTrue(text.contains("\tString apiVersion = \"2.1.0\"\n"))
        assertTrue(text.contains("\timplementation(\"com.velberia.shiyou.omnisdk.plugin:sentry:1.0.1\")\n"))
        // The forced okhttp line must directly follow the channel line, so this checks order as
        // well as content.
        assertTrue(text.contains("\timplementation(\"com.velberia.shiyou.omnisdk.channel:kuaishou-sdk:1.5.0\")\n" +
                "\timplementation(\"com.squareup.okhttp3:okhttp:4.4.0\") {\n\t\tforce = true }"))
        assertTrue(root.readText().contains("\t\tmaven { url 'https://jitpack.io' }\n\t}\n}"))
    }
}
