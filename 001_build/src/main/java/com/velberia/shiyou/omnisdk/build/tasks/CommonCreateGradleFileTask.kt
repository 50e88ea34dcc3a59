/*
 * Writes two Gradle script fragments for an Omni build from a ProjectModel: an app-level file with
 * a dependencies block, and a root-level file with an allprojects repositories block. Both files
 * are rewritten on each writerFile call. Fixed text is copied from classpath resources chosen by
 * the first channel's name, and for the root file also by each plugin name. Generated lines from
 * the model's version, plugins and channels are added around that text. Missing resources are
 * skipped without error.
 */
package com.velberia.shiyou.omnisdk.build.tasks

import com.velberia.shiyou.omnisdk.build.common.ChannelName
import com.velberia.shiyou.omnisdk.build.common.resourcesOmniPath
import com.velberia.shiyou.omnisdk.build.common.resourcesOmniRootPath
import com.velberia.shiyou.omnisdk.build.common.resourcesPluginOmniRootPath
import com.velberia.shiyou.omnisdk.build.entity.ProjectModel
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import com.velberia.shiyou.omnisdk.build.utils.isExistsOrCreate
import java.io.File

/**
 * Omni打包时，动态生成的gradle文件
 */

@Deprecated(message = "不在生成单独的文件==>CommonCreateKssyGradleFileTask")
class CommonCreateGradleFileTask {

    /**
     * Prefix put before every log message from this task.
     */
    private val tag = "CommonCreateGradleFileTask# "

    fun writerFile(
        // 生成的文件
        tempOmniFile: File,
        // 生成的根目录文件
        tempOmniRootFile: File,
        model: ProjectModel
    ) {
        LogUtils.d(tag, "start task")

        // Only the first channel chooses the resource files, so model.channel must not be empty or
        // this index throws; later channels still get dependency lines below.
        val channelName = model.channel[0].channel_name

        tempOmniFile.isExistsOrCreate(true)
        tempOmniRootFile.isExistsOrCreate(true)

        // getResourceAsStream returns null when nothing exists at the formatted path, and the safe
        // calls below turn that into an empty fixed section.
        val kssyOmniStream = javaClass.getResourceAsStream(resourcesOmniPath.format(channelName))
        val kssyOmniRootStream = javaClass.getResourceAsStream(resourcesOmniRootPath.format(channelName))

        // printWriter overwrites any earlier content, and use closes the writer even if a write
        // throws.
        tempOmniFile.printWriter().use { out ->
            out.println("// apply app-level build.gradle\n")
            out.println("// 脚本生成文件，格式禁止修改")

            // 固定文件生成
            kssyOmniStream?.reader()?.forEachLine { line ->
                out.println(line)
            }

            // 生成project自己的依赖
            out.println("// OmniSDK 依赖\n")
            out.println("dependencies {")
            out.println("\t// OmniSDK API 依赖")
            out.println("\tString apiVersion = \"${model.version}\"")
            // The backslash stops Kotlin interpolation, so the script holds a literal $apiVersion
            // that Gradle resolves from the line above; with model.version 1.2.0 the artifact
            // becomes api:1.2.0.
            out.println("\tapi(\"com.velberia.shiyou.omnisdk.component:api:\$apiVersion\")")
            out.println("")
            out.println("\t// ${model.channel[0].channel_name}")
            // All plugins are written before any channel, each with its own artifactId and
            // version.
            model.plugin.forEach { plugin ->
                out.println("\timplementation(\"com.velberia.shiyou.omnisdk.plugin:${plugin.artifactId}:${plugin.version}\")")
            }
            model.channel.forEach { channel ->
                out.println("\timplementation(\"com.velberia.shiyou.omnisdk.channel:${channel.artifactId}:${channel.version}\")")
                // Listed channels add forced library versions right after their own line, and
                // other channels add nothing more; a channel listed twice gets its lines twice.
                when (channel.channel_name) {
                    ChannelName.leidian, ChannelName.douyincloud -> {
                        out.println("\timplementation(\"com.squareup.okhttp3:okhttp:3.12.0\") {")
                        out.println("\t\tforce = true }")
                        out.println("\timplementation(\"com.squareup.okhttp3:logging-interceptor:3.12.0\") {")
                        out.println("\t\tforce = true }")

                    }
                    ChannelName.kuaishou2, ChannelName.kuaishou -> {
                        out.println("\timplementation(\"com.squareup.okhttp3:okhttp:4.4.0\") {")
                        out.println("\t\tforce = true }")

                        out.println("\timplementation(\"androidx.lifecycle:lifecycle-extensions:2.2.0\") {")
                        out.println("\t\tforce = true }")
                        out.println("\timplementation(\"androidx.lifecycle:lifecycle-process:2.2.0\") {")
                        out.println("\t\tforce = true }")

                    }
                    ChannelName.douyinzb -> {
                        out.println("\timplementation(\"com.squareup.okhttp3:okhttp:3.12.0\") {")
                        out.println("\t\tforce = true }")
                        out.println("\timplementation(\"com.squareup.okhttp3:logging-interceptor:3.12.0\") {")
                        out.println("\t\tforce = true }")
                        out.println("\timplementation(\"com.google.code.gson:gson:2.8.6\") {")
                        out.println("\t\tforce = true }")
                    }
                    else -> {

                    }
                }
            }
            out.println("}")
        }

        // Resource lines in this file get two tabs so they sit inside the repositories block
        // opened above.
        tempOmniRootFile.printWriter().use { out ->
            out.println("// apply root-level build.gradle")
            out.println("// 脚本生成文件，格式禁止修改\n")
            out.println("allprojects {")
            out.println("\trepositories {")
            out.println("\t\t//OmniSDK 仓库")
            out.println("\t\tmaven { url \"https://maven.vendor.example/repository/public/\" }")
            out.println("\n")

            // 固定文件生成
            kssyOmniRootStream?.reader()?.forEachLine { line ->
                out.println("\t\t$line")
            }

            model.plugin.map { it.plugin_name }.forEach {
                val kssyPluginOmniRootStream = javaClass.getResourceAsStream(resourcesPluginOmniRootPath.format(it))

                // forEachLine returns Unit, so the elvis fires only when the stream is null, which
                // just skips that plugin.
                kssyPluginOmniRootStream?.reader()?.forEachLine { line ->
                    out.println("\t\t$line")
                } ?: return@forEach
            }

            // The closing lines come last so every copied resource line lands inside
            // allprojects.repositories.
            out.println("\t\tmaven { url 'https://jitpack.io' }")
            out.println("\t}")
            out.println("}")
        }

        LogUtils.d(tag, "start end")
    }
}
