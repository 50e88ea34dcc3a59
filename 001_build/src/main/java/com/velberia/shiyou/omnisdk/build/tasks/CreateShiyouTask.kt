/*
 * Builds the generated SDK layout under the project root from a JSON list of plan channels; runner
 * is the only public entry point. It wipes and recreates the shiyou directory, then writes a
 * default directory (application class, an optional v4 jar and matching gradle.properties edits),
 * the root plugin script with account settings and the root build config. Each channel then gets
 * its own directory with a JSON config, an optional application class and a cps folder, and is
 * handed to ChannelsTask. Icon and config files and the library reference file come from two
 * further task classes, and the shell script is deleted last.
 */
package com.velberia.shiyou.omnisdk.build.tasks

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.build.common.ChannelName
import com.velberia.shiyou.omnisdk.build.common.applicationFileName
import com.velberia.shiyou.omnisdk.build.common.buildFileName
import com.velberia.shiyou.omnisdk.build.common.buildVersion
import com.velberia.shiyou.omnisdk.build.common.compareVersion
import com.velberia.shiyou.omnisdk.build.common.configFileName
import com.velberia.shiyou.omnisdk.build.common.isSupportV4Channel
import com.velberia.shiyou.omnisdk.build.common.omniBuildConfig
import com.velberia.shiyou.omnisdk.build.common.omniPluginFileName
import com.velberia.shiyou.omnisdk.build.common.resourcesOmniApplicationPath
import com.velberia.shiyou.omnisdk.build.common.shiyouDir
import com.velberia.shiyou.omnisdk.build.common.supportV4IgnoreJar
import com.velberia.shiyou.omnisdk.build.common.supportV4IgnoreJarPath
import com.velberia.shiyou.omnisdk.build.entity.PlanChannel
import com.velberia.shiyou.omnisdk.build.utils.isExistsOrCreate
import com.velberia.shiyou.omnisdk.build.utils.isExistsPath
import com.velberia.shiyou.omnisdk.build.utils.readContent
import com.velberia.shiyou.omnisdk.build.utils.toJson
import com.velberia.shiyou.omnisdk.build.utils.writeContent
import com.velberia.shiyou.omnisdk.build.utils.writeLine
import com.velberia.shiyou.omnisdk.build.utils.writeln
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import com.velberia.shiyou.omnisdk.build.utils.logDebug
import java.io.File
import java.io.FileInputStream
import java.util.Properties

/**
 * Holds no state between calls beyond paths derived from rootPath, so runner can be called again
 * on the same instance and rebuilds the tree from scratch.
 */
class CreateShiyouTask(private val rootPath: String) {

    private val tag = "CreateShiyouTask#"
    private val shiyouPath = "$rootPath/$shiyouDir"
    /**
     * Relative to a channel or default directory; used for both the default and per-channel
     * application class.
     */
    private val javaPath = "main/java/com/velberia/shiyou/omnisdk/api"
    private val assetsPath: String = "main/assets"
    private val resPath: String = "main/res"

    /**
     *
     * @param isOversea Boolean
     * @param planChannels String
     * @param accountInfo Map<String, String>
     */
    fun runner(isOversea: Boolean, planChannels: String, accountInfo: Map<String, String> = emptyMap()) {

        // 记录开始时间
        val startTime = System.currentTimeMillis()

        LogUtils.d(tag, "isOversea: $isOversea")
        LogUtils.d(tag, "planChannels: $planChannels")

        // 处理 planChannels
        val typeToken = object : TypeToken<List<PlanChannel>>() {}.type
        // A TypeToken is needed because the generic List type is erased at runtime and Gson could
        // not otherwise build PlanChannel elements.
        val channelsData = Gson().fromJson<List<PlanChannel>>(planChannels, typeToken)

        // 清理历史数据
        File(shiyouPath).deleteRecursively()
        // 创建根目录
        LogUtils.d(tag, "shiyouPath: $shiyouPath")
        shiyouPath.isExistsPath()

        // 是否需要 v4 插件支持
        val isSupportV4 = channelsData.any { isSupportV4Channel(it.channelName) }

        // 创建默认目录
        createDefaultDir(isOversea, isSupportV4)
        // 读取文件流写入到根插件 kssyOmniPlugin.gradle
        createFileWithStreamPlugin(omniPluginFileName, rootPath, accountInfo)
        // 读取文件流写入到根配置文件 kssyOmniBuildConfig.json
        createFileWithStream(omniBuildConfig, rootPath, true)

        // 删除 kssyOmniSDKDocs.md
        val docsFile = File("$rootPath/kssyOmniSDKDocs.md")
        docsFile.delete()

        // 创建渠道目录
        createChannelsDir(channelsData, isOversea)
        // 创建图标和配置文件
        val channelsIconOrConfigFileTask = CommonChannelsIconOrConfigFileTask(rootPath)
        channelsIconOrConfigFileTask.runner(channelsData)
        // 创建渠道库引用文件
        val kssyGradleFileTask = CommonCreateKssyGradleFileTask(rootPath, channelsData, !isOversea)
        kssyGradleFileTask.runner()

        // 删除脚本
        deleteShell()

        // 记录结束时间
        val endTime = System.currentTimeMillis()
        "Create Shiyou file use time: ${endTime - startTime}".logDebug(tag)
    }

    /**
     * 删除 kssyGameChannels.shell
     */
    private fun deleteShell() {
        val file = File("$rootPath/kssyGameChannels.shell")
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * 读取文件流写入到预编译插件
     * @param fileName String
     * @param filePath String
     * @param accountInfo Map<String, String>
     */
    private fun createFileWithStreamPlugin(fileName: String, filePath: String, accountInfo: Map<String, String> = emptyMap()) {
        // The file is assembled in three ordered parts: buildVersion first, then the bundled
        // resource appended, then the AccountConfig block appended.
        val file = File(filePath + "/" + fileName)
        // 新建文件
        file.isExistsOrCreate(true)
        file.writeLine(buildVersion)
        LogUtils.d(tag, "accountInfo: $accountInfo")

        val fileStream = javaClass.getResourceAsStream("/$fileName")
        if (null != fileStream) {
            // 获取文件流，追加写入
            file.writeContent(fileStream, true)
        }

        // 账号配置
        val appId = "appId"
        val appKey = "appKey"
        val oversea = "oversea"
        val planId = "planId"

        file.writeLine(true).use {
            it.writeln("")
            it.writeln("AccountConfig {")
            it.writeln("\t// 联系SDK获取")
            // A key missing from accountInfo is rendered by the string template as the text null;
            // with the default empty map the script gets appId = "null" and likewise for the other
            // values.
            it.writeln("\tappId = \"${accountInfo[appId]}\"")
            it.writeln("\tappKey = \"${accountInfo[appKey]}\"")
            it.writeln("\toversea = \"${accountInfo[oversea]}\" // 发行地区。值：true-海外，false-国内")
            it.writeln("\t// 以上三个值通常是固定不变的")
            it.writeln("\t")
            it.writeln("\t// 发布计划 id")
            // The generated script lets a setPlanId project property, e.g. passed as -PsetPlanId
            // on the command line, override the planId written here.
            it.writeln("\tif (project.hasProperty(\"setPlanId\")) {")
            it.writeln("\t\tplanId = setPlanId")
            it.writeln("\t} else {")
            it.writeln("\t\tplanId = \"${accountInfo[planId]}\" // 当前发布计划Id")
            it.writeln("\t}")
            it.writeln("")
            it.writeln("}")
        }

    }

    private fun createFileWithStream(fileName: String, filePath: String, existsSkipping: Boolean = false) {
        val file = File(filePath + "/" + fileName)

        // Only skips when the caller asked for it; otherwise an existing file is reused and its
        // content written from the resource.
        if (file.exists() && existsSkipping) {
            return
        }

        file.createNewFile()

        // When no resource of that name is bundled, the file is left as created, without content.
        val fileStream = javaClass.getResourceAsStream("/$fileName")
        if (null != fileStream) {
            // 获取文件流，开始写入
            file.writeContent(fileStream)
        }

    }


    /**
     * 创建渠道目录
     * @param channelsData List<PlanChannel>
     * @param isOversea Boolean
     */
    private fun createChannelsDir(channelsData: List<PlanChannel>, isOversea: Boolean = false) {
        // 创建渠道
        channelsData.forEach {
            val channel = it.channelName
            val channelPath = "${shiyouPath}/$channel"
            LogUtils.d(tag, "createChannelsDir channelPath: $channelPath")
            "${channelPath}/".isExistsPath()

            // channel/main/assets/shiyou
            val assetsPath = "${channelPath}/${assetsPath}/shiyou"
            "${assetsPath}/".isExistsPath()
            val jsonFile = File("${assetsPath}/$configFileName")
            jsonFile.isExistsOrCreate()
            // 填充数据
            jsonFile.writeContent(it.channelData.toJson())

            // 这里处理一些单独的参数
            // 仅 联想、独立 是否服务端回调需要参数
            if (enableServerParameters(channel)) {
                LogUtils.d(tag, "enable server parameters: $channel")
                File("${assetsPath}/$buildFileName").isExistsOrCreate()
            }

            // 创建 OmniApplication
            // 有对应资源时，创建文件并填充数据
            val channelApplicationStream = javaClass.getResourceAsStream(
                String.format(resourcesOmniApplicationPath, channel)
            )
            if (null != channelApplicationStream) {
                // 路径
                "${channelPath}/${javaPath}/".isExistsPath()
                val applicationFile = File("${channelPath}/${javaPath}/$applicationFileName")
                applicationFile.isExistsOrCreate()
                applicationFile.writeContent(channelApplicationStream)
            }


            // 创建 channel/cps
            val cps = File("${channelPath}/cps")
            cps.isExistsOrCreate(true)

            // 创建 channel
            ChannelsTask.runner(channel, it.channelData.channel[0].version, it.channelData.package_name, channelPath)
        }

    }

    /**
     * 某些渠道，需要配置单独的参数，如: 服务端校验回调
     * @param channel String
     * @return Boolean
     */
    private fun enableServerParameters(channel: String): Boolean {
        // Only these two channels get the extra build file next to their config.
        return channel == ChannelName.lenovo || channel == ChannelName.website
    }

    private fun createDefaultDir(isOversea: Boolean = false, isSupportV4: Boolean = false) {
        // 创建默认目录
        "$shiyouPath/default".isExistsPath()

        // 创建application类
        val defaultApplicationStream = javaClass.getResourceAsStream("/$applicationFileName")

        if (null != defaultApplicationStream) {
            // 路径
            val defaultPath = "$shiyouPath/default/$javaPath"
            "${defaultPath}/".isExistsPath()

            val defaultFile = File("${defaultPath}/$applicationFileName")
            defaultFile.isExistsOrCreate()
            defaultFile.writeContent(defaultApplicationStream)
        }

        LogUtils.d(tag, "isSupportV4: $isSupportV4")

        // 添加 v4 支持
        if (isSupportV4) {
            // 支持 v4 的插件
            val supportV4Jar = javaClass.getResourceAsStream("/$supportV4IgnoreJar")
            if (null != supportV4Jar) {
                // 路径
                val libsPath = "$shiyouPath/$supportV4IgnoreJarPath"
                "${libsPath}/".isExistsPath()
                val defaultFile = File("${libsPath}/$supportV4IgnoreJar")
                defaultFile.isExistsOrCreate()
                defaultFile.writeContent(supportV4Jar)
            }
            // 在 gradle.properties 中写入 跳过的设置
            // 根据 gradle 版本选择 ignorelist 或 blacklist
            val wrapperPropertiesFile = File("${rootPath}/gradle/wrapper/gradle-wrapper.properties")
            val properties = Properties()
            // The wrapper properties file must exist when v4 support is needed; FileInputStream
            // throws if it is missing.
            FileInputStream(wrapperPropertiesFile).use { properties.load(it) }
            // The version is the second hyphen-separated piece of distributionUrl; a value ending
            // in gradle-7.5-bin.zip gives "7.5".
            val gradleVersion = properties["distributionUrl"].toString()
                .split("-")
                .get(1)

            // isVersion7 is the negation of compareVersion against "7"; when true the ignorelist
            // key is written, otherwise the blacklist key.
            val isVersion7 = !compareVersion(gradleVersion, "7")
            LogUtils.d(tag, "gradleVersion: $gradleVersion, isVersion7: $isVersion7")

            val content = if (isVersion7) "android.jetifier.ignorelist=$supportV4IgnoreJar" else "android.jetifier.blacklist=$supportV4IgnoreJar"

            val gradleFile = File("${rootPath}/gradle.properties")
            val fileContent = gradleFile.readContent()

            // 判断是否存在 这里直接字符串判断
            if (fileContent.contains(supportV4IgnoreJar)) {
                // When the jar is already mentioned, only the key name is switched to suit the
                // current Gradle version; the swap runs over the whole file text, not just the
                // OmniSDK line.
                val replaceContent = if (isVersion7) fileContent.replace("blacklist", "ignorelist") else fileContent.replace("ignorelist", "blacklist")
                gradleFile.writeContent(replaceContent)
            } else {
                // Appends a marked block whose start and end markers are what the non-v4 branch
                // later searches for to remove it.
                gradleFile.writeLine(true).use {
                    it.writeUtf8("\n\n# OmniSDK Configuration starts")
                    it.writeUtf8("\n$content")
                    it.writeUtf8("\n# OmniSDK Configuration end\n")
                }
            }
        } else {
            val gradleFile = File("${rootPath}/gradle.properties")
            val contentLines = gradleFile.readLines()
            LogUtils.d(tag, "contains: ${contentLines.toString().contains(supportV4IgnoreJar)}")
            // List.toString joins all lines into one string, so this checks whether any line
            // mentions the jar.
            if (contentLines.toString().contains(supportV4IgnoreJar)) {
                // printWriter truncates gradle.properties and the kept lines are written back,
                // dropping both marker lines and any line naming the jar; other lines keep their
                // order.
                gradleFile.printWriter().use { out ->
                    contentLines.forEach {
                        if (it.contains("OmniSDK Configuration starts") || it.contains("OmniSDK Configuration end") || it.contains(supportV4IgnoreJar)) {
                            return@forEach
                        }
                        out.println(it)
                    }
                }
            }
        }
    }

}
