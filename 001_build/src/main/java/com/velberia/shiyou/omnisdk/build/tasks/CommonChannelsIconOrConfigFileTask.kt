/*
 * Prepares per-channel build folders under the shiyou directory by filling bundled config
 * templates with each channel's values and then fetching that channel's listed resources. runner
 * walks the channel list once. A when on the channel name picks which placeholder keys to
 * substitute into the template. A second pass over channelResource downloads zips and unpacks them
 * in place, writes cps token files, or saves single files into assets or the app module. isWithin
 * checks paths built from channel and resource names against their base folder, and every download
 * is wrapped in runBlocking, so runner returns only after all downloads have finished.
 */
package com.velberia.shiyou.omnisdk.build.tasks

import com.velberia.shiyou.omnisdk.build.common.ChannelName
import com.velberia.shiyou.omnisdk.build.common.getAppLevelPath
import com.velberia.shiyou.omnisdk.build.common.getOmniMap
import com.velberia.shiyou.omnisdk.build.common.shiyouDir
import com.velberia.shiyou.omnisdk.build.entity.PlanChannel
import com.velberia.shiyou.omnisdk.build.network.HttpProxy
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import com.velberia.shiyou.omnisdk.build.utils.ZipUtils
import com.velberia.shiyou.omnisdk.build.utils.isExistsOrCreate
import com.velberia.shiyou.omnisdk.build.utils.isExistsPath
import com.velberia.shiyou.omnisdk.build.utils.writeLine
import com.velberia.shiyou.omnisdk.build.utils.writeln
import java.io.File
import kotlinx.coroutines.runBlocking

/**
 * All paths are fixed from rootPath at construction and runner keeps no other state, so one
 * instance can process several channel lists.
 */
class CommonChannelsIconOrConfigFileTask(private val rootPath: String) {
    private val tag = "CommonChannelsIconOrConfigFileTask#"
    /**
     * Base folder that every channel folder must resolve beneath before any file for that channel
     * is written.
     */
    private val shiyouPath = "$rootPath/$shiyouDir"
    private val assetsPath = "main/assets"
    private val resPath = "main/res"
    private val oaidFileName = "omni_msa.cert.pem"

    // channel name -> config file template shipped under /channel/<channel>/
    private val channelMap = mapOf(
        ChannelName.huawei to "agconnect-services.json",
        ChannelName.bytedance to "config.json",
        ChannelName.vivo_cn to "supplierconfig.json",
        ChannelName.cn3dm to "xggameinfo.txt",
        ChannelName.yingyongbaoysdk to "ysdkconf.ini",
        ChannelName.wxsph to "ysdkconf.ini",
        ChannelName.douyinzb to "config.json",
        ChannelName.huizhi to "brsdk_config.json",
        ChannelName.xmxia to "brsdk_config.json",
        ChannelName.nalan to "xggameinfo.txt",
    )

    /**
     * Channels are handled strictly in list order, and within a channel the template step always
     * runs before its resources. Mapped channels without a when branch (huawei, bytedance, cn3dm)
     * get no template and only their resources.
     */
    fun runner(channelsData: List<PlanChannel>) {
        channelsData.forEach { pc ->
            val channel = pc.channelName
            val channelFilePath = "$shiyouPath/$channel"
            // Example: a channel name of "../x" resolves to rootPath/x, outside shiyouPath, so the
            // whole channel is skipped.
            if (!isWithin(shiyouPath, channelFilePath)) {
                LogUtils.d(tag, "skip channel: $channel")
                // This leaves the outer forEach lambda, so the skipped channel's resources are not
                // fetched either.
                return@forEach
            }
            // For a channel absent from channelMap this is the string "null". Such channels reach
            // no template branch, so the value only shows up in the "file" log line.
            val fileName = channelMap[channel].toString()
            when (channel) {
                ChannelName.douyinzb -> {
                    val appIdKey = "channel_app_id" // appid
                    val orientationKey = "sdk_orientation" //横竖屏
                    val debugModeKey = "channel_debug_mode" //debug_mode

                    // Any key missing from this map is written as the text "null", because the
                    // lookups below call toString on a null value.
                    val omniMap = getOmniMap(pc.channelData)
                    val configFile = File("$channelFilePath/$assetsPath/$fileName")
                    configFile.isExistsOrCreate()
                    // When the template is not bundled, getResourceAsStream returns null and the
                    // let block is skipped, so nothing is written into the file created just
                    // above.
                    this::class.java.getResourceAsStream("/channel/$channel/$fileName")?.let { input ->
                        LogUtils.d(tag, "getResourceAsStream")
                        // Lines are copied one by one, and the if/else chain replaces only the
                        // first key found on each line. A line holding two keys keeps the second
                        // one as its placeholder text.
                        configFile.writeLine().use { bufferedSink ->
                            input.reader().forEachLine {
                                if (it.contains(appIdKey)) {
                                    bufferedSink.writeln(it.replace(appIdKey, omniMap[appIdKey].toString()))
                                } else if (it.contains(orientationKey)) {
                                    // Example: "1" becomes sensorLandscape, while any other value,
                                    // including a missing one ("null"), becomes sensorPortrait.
                                    val orientation = omniMap[orientationKey].toString() //landsapce or portrait
                                    val replace = it.replace(
                                        orientationKey,
                                        if (orientation == "1") "sensorLandscape" else "sensorPortrait"
                                    )
                                    bufferedSink.writeln(replace)
                                } else if (it.contains(debugModeKey)) {
                                    // The placeholder is channel_debug_mode, but the value is read
                                    // from the map key debug_mode.
                                    bufferedSink.writeln(it.replace(debugModeKey, omniMap["debug_mode"].toString()))
                                } else {
                                    bufferedSink.writeln(it)
                                }
                            }
                        }
                    }
                }
                // These two channels share the same template file name and the same two keys,
                // differing only in which bundled template is read.
                ChannelName.huizhi,
                ChannelName.xmxia -> {
                    val appIdKey = "channel_app_id" // Appid
                    val appKeyKey = "channel_app_key" // AppKey

                    val omniMap = getOmniMap(pc.channelData)
                    val configFile = File("$channelFilePath/$assetsPath/$fileName")
                    configFile.isExistsOrCreate()
                    this::class.java.getResourceAsStream("/channel/$channel/$fileName")?.let { input ->
                        LogUtils.d(tag, "getResourceAsStream")
                        configFile.writeLine().use { bufferedSink ->
                            input.reader().forEachLine {
                                if (it.contains(appIdKey)) {
                                    bufferedSink.writeln(it.replace(appIdKey, omniMap[appIdKey].toString()))
                                } else if (it.contains(appKeyKey)) {
                                    bufferedSink.writeln(it.replace(appKeyKey, omniMap[appKeyKey].toString()))
                                } else {
                                    bufferedSink.writeln(it)
                                }
                            }
                        }
                    }
                }
                ChannelName.nalan -> {
                    // The keys are tested in this order, so a line containing several of them gets
                    // only the earliest one in this list replaced.
                    val game_idKey = "channel_game_id"
                    val game_nameKey = "channel_game_name"
                    val game_appidKey = "channel_app_id"
                    val access_keyKey = "channel_app_secret"
                    val game_urlKey = "channel_game_url"

                    val omniMap = getOmniMap(pc.channelData)
                    val configFile = File("$channelFilePath/$assetsPath/$fileName")
                    configFile.isExistsOrCreate()
                    this::class.java.getResourceAsStream("/channel/$channel/$fileName")?.let { input ->
                        LogUtils.d(tag, "getResourceAsStream")
                        configFile.writeLine().use { bufferedSink ->
                            input.reader().forEachLine {
                                if (it.contains(game_idKey)) {
                                    bufferedSink.writeln(it.replace(game_idKey, omniMap[game_idKey].toString()))
                                } else if (it.contains(game_nameKey)) {
                                    bufferedSink.writeln(it.replace(game_nameKey, omniMap[game_nameKey].toString()))
                                } else if (it.contains(game_appidKey)) {
                                    bufferedSink.writeln(it.replace(game_appidKey, omniMap[game_appidKey].toString()))
                                } else if (it.contains(access_keyKey)) {
                                    bufferedSink.writeln(it.replace(access_keyKey, omniMap[access_keyKey].toString()))
                                } else if (it.contains(game_urlKey)) {
                                    bufferedSink.writeln(it.replace(game_urlKey, omniMap[game_urlKey].toString()))
                                } else {
                                    bufferedSink.writeln(it)
                                }
                            }
                        }
                    }
                }
                ChannelName.vivo_cn -> {
                    val appIdKey = "channel_app_id"

                    // Unlike the other branches, the target file is created only after the
                    // template is found. A missing template therefore leaves no file behind here.
                    this::class.java.getResourceAsStream("/channel/$channel/$fileName")?.let { input ->
                        val configFile = File("$channelFilePath/$assetsPath/$fileName")
                        configFile.isExistsOrCreate()
                        configFile.writeLine().use { bufferedSink ->
                            input.reader().forEachLine {
                                if (it.contains(appIdKey)) {
                                    // The map is rebuilt for each line that matches, and never
                                    // when no line contains the key.
                                    val omniMap = getOmniMap(pc.channelData)
                                    bufferedSink.writeln(it.replace(appIdKey, omniMap[appIdKey].toString()))
                                } else {
                                    bufferedSink.writeln(it)
                                }
                            }
                        }
                    }
                }
                // Both channels use the same ysdkconf.ini template name and the same four keys.
                ChannelName.wxsph,
                ChannelName.yingyongbaoysdk -> {
                    val qqAppIdKey = "channel_qq_app_id"
                    val wxAppIdKey = "channel_wx_app_id"
                    val payIdKey = "channel_pay_offer_id"
                    val ysdkUrlKey = "channel_ysdk_url"

                    val omniMap = getOmniMap(pc.channelData)
                    val configFile = File("$channelFilePath/$assetsPath/$fileName")
                    configFile.isExistsOrCreate()
                    this::class.java.getResourceAsStream("/channel/$channel/$fileName")?.let { input ->
                        LogUtils.d(tag, "getResourceAsStream: ${pc.channelData}")
                        configFile.writeLine().use { bufferedSink ->
                            input.reader().forEachLine {
                                if (it.contains(qqAppIdKey)) {
                                    bufferedSink.writeln(it.replace(qqAppIdKey, omniMap[qqAppIdKey].toString()))
                                } else if (it.contains(wxAppIdKey)) {
                                    bufferedSink.writeln(it.replace(wxAppIdKey, omniMap[wxAppIdKey].toString()))
                                } else if (it.contains(payIdKey)) {
                                    bufferedSink.writeln(it.replace(payIdKey, omniMap[payIdKey].toString()))
                                } else if (it.contains(ysdkUrlKey)) {
                                    bufferedSink.writeln(it.replace(ysdkUrlKey, omniMap[ysdkUrlKey].toString()))
                                } else {
                                    bufferedSink.writeln(it)
                                }
                            }
                        }
                    }
                }
            }
            // A null resource list skips this step. Each resource's type decides where its content
            // lands.
            pc.channelResource?.forEach {
                LogUtils.d(tag, "resource: $it")
                when (it.type) {
                    "zip" -> {
                        // Zips are saved and unpacked under the channel's main folder, next to
                        // assets and res.
                        val buildFilePath = "$channelFilePath/main"
                        "$buildFilePath/".isExistsPath()
                        val saveFile = "$buildFilePath/${it.name}"
                        // This return leaves only the inner resource lambda, so the remaining
                        // resources of this channel are still processed.
                        if (!isWithin(buildFilePath, saveFile)) {
                            LogUtils.d(tag, "skip resource: ${it.name}")
                            return@forEach
                        }
                        LogUtils.d(tag, "zip-saveFile: $saveFile")
                        // The download is a suspend call, so runBlocking holds this thread until
                        // the file is saved and unpacked.
                        runBlocking {
                            val isDownload = HttpProxy.downloadFile(it.url, saveFile)
                            LogUtils.d(tag, "zip-isDownload: $isDownload")
                            // Unzipping happens only when downloadFile reports success. On failure
                            // the folder is left as it was.
                            if (isDownload) {
                                ZipUtils.unzip(File(saveFile), buildFilePath, true)
                            }
                        }
                    }
                    "cps" -> {
                        LogUtils.d(tag, "cps---: $it")
                        // The resource name carries comma-separated tokens, each written on its
                        // own line. Example: "a,b" gives two lines, and an empty name gives one
                        // empty line.
                        val cpsFile = File("$channelFilePath/cps")
                        cpsFile.writeLine().use { bufferedSink ->
                            it.name.split(",").forEach { token ->
                                bufferedSink.writeln(token)
                            }
                        }
                    }
                    "file" -> {
                        LogUtils.d(tag, "channel: $channel, fileName: $fileName, resource-name: ${it.name}")
                        // For huawei, the agconnect-services.json resource goes to the app module
                        // folder instead of assets. Every other huawei file is placed in assets.
                        if (channel == ChannelName.huawei) {
                            if (it.name == "agconnect-services.json") {
                                val appLevelName = getAppLevelPath(rootPath)
                                LogUtils.d(tag, "app-level name: $appLevelName")
                                // This target is built from getAppLevelPath and is not passed
                                // through isWithin, unlike the assets targets.
                                val saveFile = "$appLevelName/${it.name}" // 放入模块
                                downAndCopy(it.url, saveFile)
                            } else {
                                LogUtils.d(tag, "oaid name: $fileName")
                                val saveFile = "$channelFilePath/$assetsPath/${it.name}" // 放Assets/assets 目录
                                // Example: a resource named "../x" resolves outside the assets
                                // folder and is only logged, not downloaded.
                                if (isWithin("$channelFilePath/$assetsPath", saveFile)) {
                                    downAndCopy(it.url, saveFile)
                                } else {
                                    LogUtils.d(tag, "skip resource: ${it.name}")
                                }
                            }
                        } else {
                            val saveFile = "$channelFilePath/$assetsPath/${it.name}" // 放Assets/assets 目录
                            // Non-huawei channels put every "file" resource into assets after the
                            // same containment check.
                            if (isWithin("$channelFilePath/$assetsPath", saveFile)) {
                                downAndCopy(it.url, saveFile)
                            } else {
                                LogUtils.d(tag, "skip resource: ${it.name}")
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Both paths are made canonical, so ".." segments and symlinks are resolved before comparing.
     * Path.startsWith matches whole name components, so /a/shiyou2 is not inside /a/shiyou.
     */
    private fun isWithin(basePath: String, path: String): Boolean {
        val base = File(basePath).canonicalFile.toPath()
        val target = File(path).canonicalFile.toPath()
        // The base itself is rejected. Example: an empty channel name gives "$shiyouPath/", which
        // resolves to shiyouPath and returns false.
        return target != base && target.startsWith(base)
    }

    /**
     * Blocks until the download finishes and ignores its result, so a failed download is not
     * reported to runner.
     */
    private fun downAndCopy(downUrl: String, savePath: String) {
        runBlocking {
            HttpProxy.downloadFile(downUrl, savePath)
        }
    }
}
