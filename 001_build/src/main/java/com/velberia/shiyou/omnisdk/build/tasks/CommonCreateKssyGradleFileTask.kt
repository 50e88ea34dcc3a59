/*
 * Generates the Gradle scripts that wire a multi-channel Android build from the channel list and
 * the shiyou directory under rootPath. runner() first gathers plugin names and (channel, version)
 * pairs into ordered sets, then writes a root repositories script, an app-level script, a
 * library-level script, two buildscript scripts and a signing script. The app-level script is
 * written before the library-level one because writeAndroidSourceSets fills jniList, which
 * writeDependencies reads. Each output file except the signing script is deleted and rewritten on
 * every run; the signing script is rewritten only when its version stamp is missing or older.
 */
package com.velberia.shiyou.omnisdk.build.tasks

import com.velberia.shiyou.omnisdk.build.common.ChannelName
import com.velberia.shiyou.omnisdk.build.common.PluginName
import com.velberia.shiyou.omnisdk.build.common.configFileName
import com.velberia.shiyou.omnisdk.build.common.getOmniMap
import com.velberia.shiyou.omnisdk.build.common.getProjectModel
import com.velberia.shiyou.omnisdk.build.common.isSupportV4Channel
import com.velberia.shiyou.omnisdk.build.common.keyManifestNames
import com.velberia.shiyou.omnisdk.build.common.resourcesOmniRootPath
import com.velberia.shiyou.omnisdk.build.common.resourcesPluginOmniRootPath
import com.velberia.shiyou.omnisdk.build.common.shiyouDir
import com.velberia.shiyou.omnisdk.build.common.signingVersion
import com.velberia.shiyou.omnisdk.build.entity.PlanChannel
import com.velberia.shiyou.omnisdk.build.utils.isExistsOrCreate
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import com.velberia.shiyou.omnisdk.build.utils.writeLine
import com.velberia.shiyou.omnisdk.build.utils.writeln
import java.io.File
import okio.BufferedSink
import org.gradle.api.GradleException
import org.gradle.util.VersionNumber

/**
 * Holds per-run state in jniList, plugins and channels, so one instance is meant for a single
 * runner() call; a second call would append duplicate jniList entries.
 */
class CommonCreateKssyGradleFileTask(
    private val rootPath: String,
    private val channelsData: List<PlanChannel>,
    private val isCn: Boolean = false) {

    private val tag = "CommonKssyGradleFileTask# "
    /**
     * All generated source-set paths point below this directory, so channel folders such as
     * shiyou/<channel>/main must exist here.
     */
    private val shiyouPath = "$rootPath/$shiyouDir"
    private val shiyouFile = File(shiyouPath)
    /**
     * Lazy sequence of the direct children of the shiyou directory, re-walked each time it is
     * iterated; walk() also yields the root, so it is filtered out by name.
     */
    private val shiyouTree = shiyouFile.walk().maxDepth(1).filter { it.name != shiyouDir }

    /**
     * Names of channel folders that have a main/jniLibs directory, filled by
     * writeAndroidSourceSets and read later by writeDependencies to add per-flavor jar
     * dependencies.
     */
    private val jniList = ArrayList<String>()
    /**
     * Insertion-ordered and deduplicated, so a plugin used by several channels gets its repository
     * snippet written only once.
     */
    private val plugins = linkedSetOf<String>()

    /**
     * (channel_name, version)
     */
    private val channels = linkedSetOf<Pair<String, String>>()

    /**
     * Entry point; the numbered steps share the collected sets, so they must run in this order
     * after the collection loop.
     */
    fun runner() {
        // Fails the Gradle build early, before any file is touched, when the channel resource
        // directory is absent.
        if (!shiyouFile.exists()) {
            throw GradleException("shiyou 目录不存在，未配置好渠道信息、资源，请按接入文档相关章节配置。")
        }
        // Only the first channel entry of each model is recorded; a model with an empty channel
        // list throws IndexOutOfBoundsException here.
        channelsData.forEach { model ->
            // 添加插件到集合中
            plugins.addAll(model.channelData.plugin.map { it.plugin_name })
            // 添加渠道信息到集合中
            val channel = model.channelData.channel[0]
            // Pairs are deduplicated as a whole, so the same channel with two different versions
            // yields two flavors with the same name.
            channels.add(channel.channel_name to channel.version)
        }
        // -------------------------------------
        // 1. 写入根文件
        val rootFile = File("$rootPath/kssyOmniChannelsRoot.gradle")
        // delete = true makes each run start from an empty file instead of appending to the
        // previous output.
        rootFile.isExistsOrCreate(delete = true)
        writeRootFile(rootFile)

        // -------------------------------------
        // 2. 写入子工程
        val appFile = File("$rootPath/kssyOmniChannelsApp.gradle")
        appFile.isExistsOrCreate(delete = true)
        // The app script must be produced before the library script below, since
        // writeAndroidSourceSets populates jniList for writeDependencies.
        appFile.writeLine(true).use { writer ->
            writeFileHeader(writer, true)
            writeAppFileAndroid(writer)
        }
        // -------------------------------------
        // 3. 写入工程
        val channelFile = File("$rootPath/kssyOmniChannels.gradle")
        channelFile.isExistsOrCreate(delete = true)
        // The library script declares the same flavor names without application settings, plus all
        // channel dependencies.
        channelFile.writeLine(true).use { writer ->
            writeFileHeader(writer)
            writeChannelsFileAndroid(writer)
            writeDependencies(writer)
        }
        // -------------------------------------
        // 4. 写入 buildScript
        writeBuildscript()
        // -------------------------------------
        // 5. 创建签名版本文件
        createSigningFile()
    }

    /**
     * Writes two small scripts meant to be applied from the consuming project's buildscript block:
     * one adding Maven repositories, one adding the build plugin's classpath.
     */
    private fun writeBuildscript() {
        // 创建 "kssyOmniBuildscriptRepositories.gradle"
        File("$rootPath/kssyOmniBuildscriptRepositories.gradle")
            .let {
                // The repositories are defined as a Groovy closure and then passed to
                // project.buildscript.repositories, so the same block can be reused by name.
                it.isExistsOrCreate(delete = true)
                it.writeLine().use { writer ->
                    writer.writeln("def repos = {")
                    writer.writeln("\t// OmniSDK 仓库")
                    writer.writeln("\tmaven {")
                    writer.writeln("\t\turl \"https://maven.sdk-vendor.example/repository/public/\"")
                    writer.writeln("\t}")
                    writer.writeln("\t// 华为渠道依赖仓库，本配置不影响其他渠道。")
                    writer.writeln("\tmaven {")
                    writer.writeln("\t\turl \"https://developer.huawei.com/repo/\"")
                    // Lets Gradle accept this repository even when it is not served over HTTPS.
                    writer.writeln("\t\tallowInsecureProtocol = true")
                    writer.writeln("\t}")
                    writer.writeln("}")
                    writer.writeln("project.buildscript.repositories(repos)")
                }
            }
        // 创建 "kssyOmniBuildscriptDependencies.gradle"
        File("$rootPath/kssyOmniBuildscriptDependencies.gradle")
            .let {
                it.isExistsOrCreate(delete = true)
                it.writeLine().use { writer ->
                    writer.writeln("project.buildscript.dependencies {")
                    writer.writeln("\t// OmniSDK 编译插件")
                    // A dynamic version, so Gradle resolves the newest 4.1.x plugin available at
                    // build time.
                    writer.writeln("\tclasspath(\"com.velberia.shiyou.omnisdk.build:plugin:4.1.+\")")
                    writer.writeln("}")
                }
            }
    }

    /**
     * Writes an allprojects repositories block: fixed repositories first, then snippets bundled as
     * classpath resources per plugin and per channel, then a final repository.
     */
    private fun writeRootFile(rootFile: File) {
        rootFile.writeLine().use { sink ->
            sink.writeln("// apply project root-level build.gradle\n")
            sink.writeln("allprojects {")
            sink.writeln("\trepositories {")
            sink.writeln("\t\tgoogle()")
            sink.writeln("\t\tmavenCentral()")
            sink.writeln("")
            sink.writeln("\t\t// OmniSDK 仓库")
            sink.writeln("\t\tmaven { url \"https://maven.sdk-vendor.example/repository/public/\" }")
            sink.writeln("")

            // 插件、渠道自带的仓库配置
            plugins.forEach { plugin ->
                javaClass.getResourceAsStream(resourcesPluginOmniRootPath.format(plugin))?.apply {
                    // Each resource line is copied verbatim with two tabs of indentation; a
                    // resource that is not found yields null and is skipped without error.
                    this.reader().readLines().forEach { line ->
                        sink.writeln("\t\t$line")
                    }
                }
            }
            // Uses the same format-and-copy approach as the plugin loop, keyed by channel name
            // with resourcesOmniRootPath.
            channels.forEach { (channel, _) ->
                javaClass.getResourceAsStream(resourcesOmniRootPath.format(channel))?.apply {
                    this.reader().readLines().forEach { line ->
                        sink.writeln("\t\t$line")
                    }
                }
            }
            sink.writeln("")
            // Written last, after every plugin and channel snippet, so Gradle consults it after
            // those repositories.
            sink.writeln("\t\tmaven { url \"https://jitpack.io\"}")
            sink.writeln("\t}")
            sink.writeln("}")
        }
    }

    /**
     * Writes the shared comment header; isAppFile only chooses which build.gradle type the header
     * says the file belongs to.
     */
    private fun writeFileHeader(sink: BufferedSink, isAppFile: Boolean = false) {
        LogUtils.d(tag, "writeFileHeader")
        if (isAppFile) {
            sink.writeln("// apply app-level build.gradle\n")
            sink.writeln("// 声明有 apply plugin: 'com.android.application'\n")
        }else {
            sink.writeln("// apply libs-level build.gradle\n")
            sink.writeln("// 声明有 apply plugin: 'com.android.library'\n")
        }
        sink.writeln("// 1. 本配置文件通过插件自动生成。")
        sink.writeln("// 2. 可以将本文件变更提交代码库，以支持项目服务器编译。")
        sink.writeln("// 3. 如果不了解 Gradle Variants Build，请直接使用默认生成的配置。")
        sink.writeln("")
        sink.writeln("// 切换默认渠道：使用控制面板（默认在左侧下位置: \"Build Variants\"）切换。")
        sink.writeln("")
    }

    /**
     * Produces the app-level android block: defaultConfig with NDK filters, the flavor list with
     * per-channel settings, the source sets, and then any conditional plugin apply outside the
     * android block.
     */
    private fun writeAppFileAndroid(writer: BufferedSink) {
        LogUtils.d(tag, "writeAppFileAndroid")
        writer.writeln("android {")
        // defaultConfig must precede productFlavors so that flavor values such as applicationId
        // override the defaults.
        writerDefaultConfigNdk(writer)
        writer.writeln("\tflavorDimensions \"default\"")
        writer.writeln("\t// 多渠道列表")
        writerAndroidProductFlavors(writer)
        writeAndroidSourceSets(writer)
        writer.writeln("}")
        writer.writeln("")

        // 添加渠道 apply
        writeAddChannelApply(writer)
    }

    /**
     * Library variant of the android block: it declares the same flavor names as the app script so
     * variants match across modules, but with no per-flavor settings.
     */
    private fun writeChannelsFileAndroid(writer: BufferedSink) {
        LogUtils.d(tag, "writeChannelsFileAndroid")
        writer.writeln("android {")
        writer.writeln("\tflavorDimensions \"default\"")
        writer.writeln("\t// 多渠道列表")
        writerAndroidProductFlavorsToLibrary(writer)
        writer.writeln("}")
        writer.writeln("")
    }

    /**
     * Emits defaultConfig restricted to the 64-bit ARM ABI, plus a commented-out splits template
     * for the user to copy into their own app script.
     */
    private fun writerDefaultConfigNdk(writer: BufferedSink) {
        writer.writeln("\tdefaultConfig {")
        writer.writeln("")
        writer.writeln("\t\t// 64位适配Android文档：https://developer.android.com/games/optimize/64-bit")

        writer.writeln("\t\t// 小米应用商店支持 64 位架构适配指南，与官方文档差不多：https://dev.mi.com/distribute/doc/details?pId=1244")
        writer.writeln("\t\t// so参考文章：https://juejin.cn/post/6955358032914022413")
        writer.writeln("")

        writer.writeln("\t\t// 1. 引擎导出时勾选64位")
        writer.writeln("\t\t// 2. 现在大多数渠道商店强制要求64位，因此默认64")
        writer.writeln("\t\tndk {")
        // Only arm64-v8a is active; the second ABI appears solely inside the trailing Groovy
        // comment.
        writer.writeln("\t\t\tabiFilters \"arm64-v8a\" // abiFilters \"arm64-v8a\", \"armeabi-v7a\"")
        writer.writeln("\t\t}")

        writer.writeln("")
        writer.writeln("\t\t// app-level build.gradle：即有`apply plugin: 'com.android.application'`的文件")

        writer.writeln("\t\t// 1. 如果需要增加其他ABI，将下面的splits配置复制到 app-level build.gradle对应的位置。")
        writer.writeln("\t\t// 2. 不要直接修改这里的配置，gradle会自动合并两边的配置")
        writer.writeln("\t\t// 3. ABI拆分不会额外增加编译时间")

        // These lines are written with a leading // so the generated file contains them only as
        // commented-out Groovy.
        writer.writeln("//\t\tsplits {")
        writer.writeln("//\t\t\tabi {")
        writer.writeln("//\t\t\t\tenable true // 是否启用ABI拆分机制，true-开启")
        writer.writeln("//\t\t\t\treset()")
        writer.writeln("//\t\t\t\tinclude \"arm64-v8a\" // 指明哪些ABI要拆分，现在通常就一个64位，比如*64*.apk")
        writer.writeln("//\t\t\t\tuniversalApk true // 是否打包一个通用版本，包含所有的ABI：*universal*.apk")
        writer.writeln("//\t\t\t}")
        writer.writeln("//\t\t}")
        writer.writeln("\t}")
        writer.writeln("")
    }

    /**
     * For each collected channel, opens a flavor block, fills it from the channel's project
     * config, lets CommonConfigTask append channel and plugin entries, then closes the block.
     */
    private fun writerAndroidProductFlavors(writer: BufferedSink) {
        writer.writeln("\tproductFlavors {")
        channels.forEach { (channel, version) ->
            writer.writeln("\t\t$channel {")
            writer.writeln("\t\t\tdimension \"default\"")

            // The config file may be null when
            // shiyou/<channel>/main/assets/shiyou/<configFileName> is absent; it is passed to
            // getProjectModel as is.
            getConfigFile(channel).let { configFile ->
                println("[$tag] configFile: ${configFile?.path}")
                // The model supplies the flavor's applicationId, the omni map used for
                // placeholders, and the plugin list registered below.
                getProjectModel(configFile).let { model ->
                    println("[$tag] model: $model")

                    // 配置 applicationId
                    writer.writeln("\t\t\tapplicationId \"${model.package_name}\"")

                    // 判断 manifestPlaceholders 是否存在（至少一个）
                    val omniMap = getOmniMap(model)
                    // A first pass only decides whether a manifestPlaceholders block is needed, so
                    // no empty block is written when no key matches.
                    var addMP = false // 标记：是否写入 manifestPlaceholders

                    keyManifestNames.forEach { key ->
                        if (omniMap.containsKey(key)) {
                            addMP = true
                        }
                    }
                    // Example: with keyManifestNames [a, b] and an omni map holding only b, the
                    // block contains the single entry b: "<value>".
                    if (addMP) {
                        writer.writeln("\t\t\tmanifestPlaceholders = [")
                        keyManifestNames.forEach { key ->
                            if (omniMap.containsKey(key)) {
                                // Entries follow the order of keyManifestNames, not the map's
                                // order, and each keeps a trailing comma.
                                writer.writeln("\t\t\t\t\t$key: \"${omniMap[key]}\",")
                            }
                        }
                        writer.writeln("\t\t\t]")
                    }
                    // 注册渠道、插件的 gradle
                    CommonConfigTask(writer = writer, rootPath = rootPath, omniMap = omniMap, android = null, productFlavor = null).apply {
                        // Writes into the open flavor block, so it must run before the flavor's
                        // closing brace below.
                        registerChannelGradle(channelName = channel, channelVersion = version)
                        // Plugins here come from this channel's own model, while the root script
                        // used the deduplicated plugins set gathered across all channels.
                        model.plugin.forEach {
                            registerPluginGradle(pluginName = it.plugin_name)
                        }
                    }

                }
            }
            // 结束渠道打包
            writer.writeln("\t\t}")
        }
        writer.writeln("\t}")
    }

    /**
     * Writes one empty flavor block per collected channel, each with only the shared dimension.
     */
    private fun writerAndroidProductFlavorsToLibrary(writer: BufferedSink) {
        writer.writeln("\tproductFlavors {")
        channels.forEach { (channel, _) ->
            writer.writeln("\t\t$channel {")
            writer.writeln("\t\t\tdimension \"default\"")
            writer.writeln("\t\t}")
        }
        writer.writeln("\t}")
        writer.writeln("")
    }

    /**
     * Builds per-flavor sourceSets from the shiyou tree: every non-default child folder containing
     * a main directory becomes a source set named after that folder.
     */
    private fun writeAndroidSourceSets(writer: BufferedSink) {
        writer.writeln("\tsourceSets {")
        writer.writeln("\t\tmain {")
        // 默认、所有资源渠道共享，不要修改。
        writer.writeln("\t\t\t// 默认、所有资源渠道共享，不要修改。")
        writer.writeln("\t\t}")
        writer.writeln("\t\t// 多渠道资源配置，如果有")
        // Escaped \${...} sequences are emitted literally, so ${project.rootDir} and ${name} are
        // resolved by Gradle, where name is the source set's own name and therefore equals the
        // folder name.
        shiyouTree.forEach { src ->
            // 1.深度遍历 default - main
            src.walk().maxDepth(1)
                .filter { src.name != "default" }
                .filter { it.isDirectory && it.name == "main" }
                .forEach { main ->
                    writer.writeln("\t\t${src.name} {")
                    // 2.深度遍历 main - java assets AndroidManifest.xml ...
                    val lastList = main.walk().maxDepth(1)
                        .filter { it.name != main.name }
                    // lastList is a lazy sequence, so this toList, the forEach, the map and the
                    // filter below each re-walk the main directory.
                    LogUtils.d(tag, "writeAndroidSourceSets lastList: ${lastList.toList()}")
                    // Only AndroidManifest.xml among plain files is mapped; any other file
                    // directly under main is ignored.
                    lastList.forEach { last ->
                        LogUtils.d(tag, "writeAndroidSourceSets src: ${src.name}, - ${last.name}")
                        // Example: shiyou/mi/main holding assets and AndroidManifest.xml yields
                        // assets.srcDirs += [...], a manifest.srcFile line, and, since java is
                        // absent, the default java line.
                        when {
                            last.isFile -> {
                                when (last.name) {
                                    "AndroidManifest.xml" -> {
                                        writer.writeln("\t\t\tmanifest.srcFile \"\${project.rootDir}/shiyou/\${name}/main/AndroidManifest.xml\"")
                                    }
                                }
                            }
                            last.isDirectory -> {
                                // Any directory name becomes an srcDirs property name, so a folder
                                // that is not a valid source-set property would make the generated
                                // script fail.
                                writer.writeln("\t\t\t${last.name}.srcDirs += [\"\${project.rootDir}/shiyou/\${name}/main/${last.name}\"]")
                                when (last.name) {
                                    "jniLibs" -> {
                                        // Recording the folder here is what later causes
                                        // writeDependencies to emit a <folder>Implementation
                                        // fileTree line for it.
                                        jniList.add(src.name)
                                    }
                                }
                            }
                        }
                    }
                    // A flavor without its own java folder falls back to the shared default java
                    // sources.
                    if (!lastList.map { it.name }.contains("java")) {
                        writer.writeln("\t\t\tjava.srcDirs += [\"\${project.rootDir}/shiyou/default/main/java\"]")
                    } else {
                        // 2.2 判断是否依赖宿主Application：存在默认的 OmniApplication
                        val javaFile = lastList.filter { it.name == "java" }.first()
                        // 判断依赖库，不存在 OmniApplication ，就添加默认的。
                        val hasApplication = File("${javaFile.path}/com/velberia/shiyou/omnisdk/api/OmniApplication.java").exists()
                        LogUtils.d(tag, "writeAndroidSourceSets javaFile: $javaFile")
                        LogUtils.d(tag, "writeAndroidSourceSets hasApplication: $hasApplication")
                        // The default java sources are added only when the flavor's java folder
                        // lacks OmniApplication.java at that package path.
                        if (!hasApplication) {
                            // 3.把默认的 OmniApplication 指向 default-main-java
                            writer.writeln("\t\t\tjava.srcDirs += [\"\${project.rootDir}/shiyou/default/main/java\"]")
                        }
                    }

                    // Closes the per-flavor source set opened above; the default folder itself
                    // never gets a block.
                    writer.writeln("\t\t}")
                }
        }
        writer.writeln("\t}")
    }

    /**
     * Adds the agconnect plugin only when a flavor named ChannelName.huawei is among the collected
     * channels.
     */
    private fun writeAddChannelApply(writer: BufferedSink) {
        val hasHuawei = channels.map { it.first }.contains(ChannelName.huawei)
        LogUtils.d(tag, "has hasHuawei: $hasHuawei")
        if (hasHuawei) {
            writer.writeln("// 华为渠道编译依赖")
            // The generated check runs at configuration time and applies the plugin only when a
            // requested task name contains "Huawei", so other flavors' builds skip it.
            writer.writeln("if (getGradle().getStartParameter().getTaskRequests().toString().contains(\"Huawei\")) {")
            writer.writeln("\tapply plugin: \"com.huawei.agconnect\"")
            writer.writeln("}")
            writer.writeln("")
        }
    }

    /**
     * Versions are compared part by part, so "1.10.0" sorts above "1.9.0". A channel without the
     * plugin contributes "", which sorts last. An empty channelsData makes [0] throw.
     */
    private fun writeDependencies(writer: BufferedSink) {
        // 获取各插件的最高版本（多渠道）
        val sentryVersion = channelsData.map {
            // Each channel contributes its sentry plugin version or "", and the highest sorts
            // first; index [0] takes it.
            it.channelData.plugin.firstOrNull { plugin-> plugin.plugin_name == PluginName.sentry }?.version ?: ""
        }.sortedByDescending { VersionNumber.parse(it) }[0]
        // 获取SDK版本
        val sdkVersion = channelsData.map { it.channelData.version }.sortedByDescending { VersionNumber.parse(it) }[0]
        // Same highest-version selection for whale; a result of "" means no channel uses it, and
        // the dependency line below is skipped.
        val whaleVersion = channelsData.map {
            it.channelData.plugin.firstOrNull { plugin-> plugin.plugin_name == PluginName.whale }?.version ?: ""
        }.sortedByDescending { VersionNumber.parse(it) }[0]
        val accountVersion = channelsData.map {
            it.channelData.plugin.firstOrNull { plugin-> plugin.plugin_name == PluginName.account }?.version ?: ""
        }.sortedByDescending { VersionNumber.parse(it) }[0]

        // Suffixes appended to a flavor name to form Gradle's per-flavor configurations, for
        // example mi + Implementation gives miImplementation.
        val cImplementation = "Implementation"
        val cApi = "Api"
        writer.writeln("// 渠道依赖配置")
        writer.writeln("dependencies {")
        jniList.forEach {
            // Example: jniList [mi] produces miImplementation fileTree(include: '*.jar', dir:
            // "${project.rootDir}/shiyou/mi/main/jniLibs").
            writer.writeln("\t$it$cImplementation fileTree(include: '*.jar', dir: \"\${project.rootDir}/shiyou/$it/main/jniLibs\")")
        }
        writer.writeln("\t// 封版|发版 前请通过插件更新配置到最新。")
        writer.writeln("\t// OmniSDK API")
        // Written as a Groovy variable inside the dependencies block so that the four core
        // artifacts below share one version string.
        writer.writeln("\tString sdkVersion = \"" + sdkVersion + "\"")
        writer.writeln("\tapi(\"com.velberia.shiyou.omnisdk.component:api:\$sdkVersion\") { force = true }")
        writer.writeln("\tapi(\"com.velberia.shiyou.omnisdk.component:basic:\$sdkVersion\") { force = true }")
        writer.writeln("\tapi(\"com.velberia.shiyou.omnisdk.component:core:\$sdkVersion\") { force = true }")
        writer.writeln("\tapi(\"com.velberia.shiyou.omnisdk.component:project:\$sdkVersion\") { force = true }")
        writer.writeln("")
        // Unlike whale, the account and sentry lines are written regardless of whether the chosen
        // version is empty.
        writer.writeln("\tapi(\"com.velberia.shiyou.omnisdk.plugin:omni-account:$accountVersion\")")
        writer.writeln("\tapi(\"com.velberia.shiyou.omnisdk.plugin:sentry:$sentryVersion\")")
        // isNotBlank also excludes whitespace-only versions, not just the empty string.
        if (whaleVersion.isNotBlank()) {
            writer.writeln("\tapi(\"com.velberia.shiyou.omnisdk.plugin:whale:$whaleVersion\")")
        }
        writer.writeln("")

        // Each channel gets a commented section with its configuration names derived from its
        // first channel entry.
        channelsData.forEach { model ->
            val channelName = model.channelData.channel[0].channel_name
            // Flavor-scoped configuration names, so these dependencies reach only that channel's
            // variant.
            val channelImplementation = "$channelName$cImplementation"
            val channelApi = "$channelName$cApi"
            writer.writeln("\t// $channelName")
            //1.支持V4渠道
            if (isSupportV4Channel(channelName)) {
                // Channels for which isSupportV4Channel returns true also receive jars from the
                // shared default libs folder.
                writer.writeln("\t$channelImplementation fileTree(include: '*.jar', dir: \"\${project.rootDir}/shiyou/default/main/libs\")")
            }
            //2.插件代码: "whale" "account" "sentry" 已在上面统一添加
            model.channelData.plugin.forEach { pluginModel ->
                when (pluginModel.plugin_name) {
                    // These three plugins were already added once as plain api dependencies with
                    // the highest version, so they are skipped per channel.
                    PluginName.account, PluginName.sentry, PluginName.whale -> {}
                    else -> {
                        // The coordinate uses the plugin's artifactId and its version for this
                        // channel, so channels may depend on different plugin versions.
                        val dependencies = "com.velberia.shiyou.omnisdk.plugin:${pluginModel.artifactId}:${pluginModel.version}"
                        // A single channel and artifact pair gets an exclude block for one
                        // transitive module; every other plugin is added without excludes.
                        if (channelName == "jinshan_douyin" && pluginModel.artifactId == "applog"){
                            writer.writeln("\t$channelApi(\"$dependencies\") {\n\t\texclude group: 'com.bytedance.applog', module: 'RangersAppLog-Lite-cn'\n    }")
                        }else{
                            writer.writeln("\t$channelApi(\"$dependencies\")")
                        }
                    }
                }
            }
            //3.渠道代码
            model.channelData.channel.forEach { channelModel ->
                writer.writeln("\t$channelApi(\"com.velberia.shiyou.omnisdk.channel:${channelModel.artifactId}:${channelModel.version}\")")
                // 渠道远程配置，使用 force 强制只使用一个版本
                when (channelModel.channel_name) {
                    // These channel names get forced okhttp and logging-interceptor 3.12.0 for
                    // their own flavor only.
                    ChannelName.douyincloud, ChannelName.leidian -> {
                        writer.writeln("\t$channelImplementation(\"com.squareup.okhttp3:okhttp:3.12.0\") { force = true }")
                        writer.writeln("\t$channelImplementation(\"com.squareup.okhttp3:logging-interceptor:3.12.0\") { force = true }")
                    }
                    // These channels force okhttp 4.4.0 and two lifecycle artifacts, so the
                    // versions differ from the channels above.
                    ChannelName.kuaishou, ChannelName.kuaishou2 -> {
                        writer.writeln("\t$channelImplementation(\"com.squareup.okhttp3:okhttp:4.4.0\") { force = true }")
                        writer.writeln("\t$channelImplementation(\"androidx.lifecycle:lifecycle-extensions:2.2.0\") { force = true }")
                        writer.writeln("\t$channelImplementation(\"androidx.lifecycle:lifecycle-process:2.2.0\") { force = true }")
                    }
                    // Same forced okhttp pair as the first group, plus a forced gson version.
                    ChannelName.douyinzb -> {
                        writer.writeln("\t$channelImplementation(\"com.squareup.okhttp3:okhttp:3.12.0\") { force = true }")
                        writer.writeln("\t$channelImplementation(\"com.squareup.okhttp3:logging-interceptor:3.12.0\") { force = true }")
                        writer.writeln("\t$channelImplementation(\"com.google.code.gson:gson:2.8.6\") { force = true }")
                    }
                }
            }
            writer.writeln("")
        }
        writer.writeln("}")
    }

    /**
     * Removes the legacy V1 signing script and writes kssyOmniSigning.gradle only when no file
     * exists or its version stamp is older than bVersion.
     */
    private fun createSigningFile() {
        // 1. 删除historyV1文件
        File("$rootPath/kssyOmniV1Signing.gradle").let {
            // Deleting the old file keeps its signing setup from being applied alongside the new
            // script.
            if (it.exists()) {
                it.delete()
            }
        }

        // 2. 创建 "kssyOmniSigning.gradle"，已是当前或更新版本时不再重写
        val fileName = "kssyOmniSigning.gradle"
        File("$rootPath/$fileName")
            .run {
                // Stays null when the file is absent, has no version line, or the value after = is
                // not a number; each of those cases causes a rewrite.
                var existingVersion: Long? = null
                if (this.exists()) {
                    // Only the last line containing "// version=" counts, and the text after the
                    // first = is parsed as a Long.
                    existingVersion = this.readLines()
                        .lastOrNull { it.contains("// version=") }
                        ?.let { it.split("=")[1].toLongOrNull() } // 取 20230313
                }
                // Must equal the stamp in signingVersion, written below. Otherwise the file is
                // rewritten on every run, or is never replaced by a newer template.
                val bVersion = 20230313

                // Example: a stored stamp lower than bVersion triggers a rewrite, while an equal
                // or higher stamp leaves the user's file untouched.
                if (existingVersion == null || existingVersion < bVersion) {
                    // 2.1 生成signing.gradle
                    this.isExistsOrCreate(delete = true)
                    // The version stamp is written first, so the parser above finds it on the next
                    // run.
                    this.writeLine(true).use { writer ->
                        writer.writeln(signingVersion)
                        writer.writeln("")
                        writer.writeln("")
                        writer.writeln("// 本配置为Omni根据渠道审核归纳的签名版本要求生成，部分渠道以最新审核标准为准。")
                        writer.writeln("android {")
                        writer.writeln("// 如何使用请阅读接入文档")
                        writer.writeln("\tsigningConfigs {")
                        writer.writeln("\t\tv1 {")
                        writer.writeln("\t\t\t// v1 签名，部分渠道需要二次分包或只允许使用v1签名")
                        // The generated block expects signing_keystoreFile and the other signing_*
                        // properties to be defined by the consuming build; otherwise Groovy fails
                        // with a missing property.
                        writer.writeln("\t\t\tstoreFile signing_keystoreFile")
                        writer.writeln("\t\t\tstorePassword signing_keystorePassword")
                        writer.writeln("\t\t\tkeyAlias signing_keyAlias")
                        writer.writeln("\t\t\tkeyPassword signing_keyPassword")
                        writer.writeln("")
                        writer.writeln("\t\t\tv1SigningEnabled true")
                        writer.writeln("\t\t\tv2SigningEnabled false")
                        writer.writeln("\t\t}")
                        writer.writeln("")
                        writer.writeln("\t\t// v2 即 signingConfigs.release")
                        writer.writeln("")
                        writer.writeln("\t\tv3 {")
                        writer.writeln("\t\t\t// v3 签名，国内目前无要求，海外目前可选")
                        writer.writeln("\t\t\tstoreFile signing_keystoreFile")
                        writer.writeln("\t\t\tstorePassword signing_keystorePassword")
                        writer.writeln("\t\t\tkeyAlias signing_keyAlias")
                        writer.writeln("\t\t\tkeyPassword signing_keyPassword")
                        writer.writeln("\t\t\t")
                        writer.writeln("\t\t\tv1SigningEnabled true")
                        writer.writeln("\t\t\tv2SigningEnabled true")
                        writer.writeln("")
                        writer.writeln("\t\t\tenableV3Signing true")
                        writer.writeln("\t\t}")
                        writer.writeln("")
                        writer.writeln("\t\t// v4 签名，暂时无要求，可以不用理会。")
                        writer.writeln("\t}")
                        writer.writeln("\t// 渠道签名方式统计文档：https://docs.sdk-vendor.example/sheets/signing-channels\\n")
                        writer.writeln("\tproductFlavors.all { flavor ->")
                        // ${'$'} emits a literal dollar sign, so the output contains
                        // ${flavor.name} for Groovy to interpolate at build time.
                        writer.writeln("\t\tprintln(\"flavor-name: ${'$'}{flavor.name}\")")
                        writer.writeln("\t\tswitch (flavor.name) {")
                        // Groovy switch cases fall through, so every flavor listed in the two case
                        // lines below reaches signingConfigs.v1.
                        writer.writeln("\t\t\tcase \"meituo\": case \"pphd\": case \"duoku\": case \"juefeng\": case \"miaole\": case \"huizhi\": case \"gamedog\": case \"xmxia\":")
                        writer.writeln("\t\t\t// 其他渠道(可用v2测试，审核时要求v1分包|打包)")
                        writer.writeln("\t\t\tcase \"yofun\": case \"uc\": case \"mi\": case \"amigo\": case \"nubia\": case \"meizu\": case \"baidu2\": case \"htc\": case \"yuewen\":")
                        writer.writeln("\t\t\t// 特殊渠道(一开始使用什么就什么)")
                        writer.writeln("\t\t\t// case \"coolpad\": //(Demo 直接用默认签名)")
                        // Flavors that match no listed case fall through to default and use
                        // signingConfigs.release.
                        writer.writeln("\t\t\t\tsigningConfig signingConfigs.v1 // use v1(only v1) signature")
                        writer.writeln("\t\t\t\tbreak")
                        writer.writeln("\t\t\tdefault:")
                        writer.writeln("\t\t\t\tsigningConfig signingConfigs.release // use default(v1+v2) signature for all other variants")
                        writer.writeln("\t\t\t\tbreak")
                        writer.writeln("\t\t}")
                        writer.writeln("\t}")
                        writer.writeln("}")
                    }
                }
            }
    }

    /**
     * Looks up the channel's config file in its assets folder and returns null instead of throwing
     * when it is absent.
     */
    private fun getConfigFile(channelName: String): File? {
        val assetsFile = File(
            "$shiyouPath/$channelName/main/assets/shiyou/$configFileName"
        )
        // exists() is true for a directory too, so a directory at this path would also be
        // returned.
        if (assetsFile.exists()) {
            return assetsFile
        }
        return null
    }
}
