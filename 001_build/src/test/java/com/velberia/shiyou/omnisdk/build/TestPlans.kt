/*
 * Produces the plan channel JSON that the parser reads and a minimal game project folder to
 * generate into. channel wraps one channel entry with package com.game.<name>, version 2.1.0 and
 * support 2.0.0. It takes project, resources and plugins as raw JSON fragments, so callers must
 * pass valid JSON. plugin builds one entry for the plugins array.
 */
package com.velberia.shiyou.omnisdk.build

import java.io.File

/**
 * Plan channels as the console sends them, and a game project folder to generate into.
 */
object TestPlans {

    /**
     * trimMargin strips each line up to its leading |, so the template becomes one JSON text with
     * line breaks only between members.
     */
    fun channel(
        name: String,
        version: String = "1.0.0",
        project: String = "{}",
        resources: String = "null",
        plugins: String = "[]"
    ) = """{"channel_name":"$name","channel_res":$resources,"data":{"package_name":"com.game.$name",
        |"version":"2.1.0","support":"2.0.0","plugin":$plugins,
        |"channel":[{"channel_name":"$name","class_name":"C","artifactId":"$name-sdk","description":"","version":"$version"}],
        |"project":$project}}""".trimMargin()

    fun plugin(name: String, version: String) =
        """{"plugin_name":"$name","class_name":"P","artifactId":"$name","description":"","account_type":0,"is_account":false,"version":"$version"}"""

    /**
     * The Gradle version appears only in the wrapper's distribution file name. This lets tests
     * choose between the 7.5 and 6.7.1 behaviours of the task.
     */
    fun gameProject(dir: File, gradleVersion: String = "7.5"): File {
        File(dir, "gradle.properties").writeText("org.gradle.jvmargs=-Xmx2g\n")
        File(dir, "gradle/wrapper").mkdirs()
        File(dir, "gradle/wrapper/gradle-wrapper.properties")
            .writeText("distributionUrl=https\\://services.gradle.example/distributions/gradle-$gradleVersion-bin.zip\n")
        File(dir, "app").mkdirs()
        File(dir, "app/build.gradle").writeText("apply plugin: 'com.android.application'\n")
        return dir
    }
}
