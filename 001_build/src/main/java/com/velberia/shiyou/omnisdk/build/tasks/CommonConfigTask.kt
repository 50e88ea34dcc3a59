/*
 * Applies per-channel and per-plugin build settings to an Android flavor and mirrors each setting
 * as DSL text into a sink. registerChannelGradle and registerPluginGradle select settings by name
 * and call the private helpers. Each helper first writes its DSL lines to writer, then applies the
 * same setting to productFlavor or android. Names that match no branch change nothing.
 */
package com.velberia.shiyou.omnisdk.build.tasks

import com.android.build.gradle.AppExtension
import com.android.build.gradle.internal.dsl.ProductFlavor
import com.velberia.shiyou.omnisdk.build.common.ChannelName
import com.velberia.shiyou.omnisdk.build.common.PluginName
import com.velberia.shiyou.omnisdk.build.common.compareVersion
import com.velberia.shiyou.omnisdk.build.utils.writeln
import okio.BufferedSink

/**
 * writer, productFlavor and android are each optional. When one is null, only that output is
 * skipped, so the class can produce text only, apply settings only, or do both.
 */
class CommonConfigTask(
    private val rootPath: String,
    private val omniMap: Map<String, String>,
    val android: AppExtension?,
    private val productFlavor: ProductFlavor?,
    private val writer: BufferedSink?
) {
    // 渠道配置
    fun registerChannelGradle(channelName: String, channelVersion: String = "0") {
        // The when has no else, so an unknown channel name leaves both the flavor and the written
        // text untouched.
        when (channelName) {
            ChannelName.bytedance -> {
                setTargetSdkVersion(28)
                pickFirst(
                    "okhttp3/internal/publicsuffix/publicsuffixes.gz",
                    "**/libc++_shared.so",
                    "**/libweibosdkcore.so"
                )
            }

            ChannelName.baidu2 -> {
                setTargetSdkVersion(28)
            }

            ChannelName.juefeng -> {
                setTargetSdkVersion(26)
            }
            // 联想---------------------------------------------------------
            ChannelName.lenovo -> {
                pickFirst("lib/*/lib39285EFA.so")
            }

            ChannelName.miaole -> {
                setTargetSdkVersion(28)
            }
            // Xsolla
            ChannelName.xsolla -> {
                // Each resValue is added only when its key is present in omniMap. A missing
                // redirectScheme or redirectHost is skipped without writing text.
                val redirectScheme = omniMap["redirectScheme"]
                redirectScheme?.apply {
                    resValue("string", "xsolla_payments_redirect_scheme", this)
                }
                val redirectHost = omniMap["redirectHost"]
                redirectHost?.apply {
                    resValue("string", "xsolla_payments_redirect_host", this)
                }
            }

            ChannelName.kuaikan -> setTargetSdkVersion(29)

            // UC---------------------------------------------------------
            ChannelName.uc -> {
                // The target is set to 26 only when compareVersion returns true. Otherwise the
                // flavor keeps whatever target it already had.
                if (compareVersion(channelVersion, "9.6.1.1")) {
                    setTargetSdkVersion(26)
                }
            }

            ChannelName.huya -> {
                setTargetSdkVersion(28)
            }

            ChannelName.pphd -> setTargetSdkVersion(26)
            // 百度---------------------------------------------------------
            ChannelName.baidu -> setTargetSdkVersion(31)
            // 3DM---------------------------------------------------------
            ChannelName.cn3dm -> setTargetSdkVersion(26)
            // 多酷---------------------------------------------------------
            ChannelName.duoku -> setTargetSdkVersion(26)
            // 4399---------------------------------------------------------
            ChannelName.m4399 -> setTargetSdkVersion(30)
            // 360---------------------------------------------------------
            ChannelName.qihoo -> {
                setTargetSdkVersion(28)
                pickFirst("lib/*/libsecsdk.so")
                // doNotStrip
                doNotStrip("*/arm64-v8a/*.so")
                // Each doNotStrip call writes its own packagingOptions block, so this branch
                // produces seven separate blocks in the text.
                doNotStrip("*/armeabi/*.so")
                doNotStrip("*/armeabi-v7a/*.so")
                doNotStrip("*/x86/*.so")
                doNotStrip("*/x86_64/*.so")
                doNotStrip("*/mips/*.so")
                doNotStrip("*/mips64/*.so")
            }

            ChannelName.sunit -> {
                // Only the sunit branch and the vk plugin branch write this heading comment before
                // their settings.
                writeComment(channelName)
                // Without a flavor, the literal "${applicationId}" placeholder is used. With
                // "com.x", account_type becomes "com.x.type".
                val applicationId = productFlavor?.applicationId ?: "\${applicationId}"
                resValue("string", "account_type", "$applicationId.type")
                resValue("string", "content_authority", "$applicationId.provider")
            }

            ChannelName.yofun -> {
                setTargetSdkVersion(29)
            }
            // 酷派---------------------------------------------------------
            ChannelName.coolpad -> {
                // The arguments here are in the opposite order from the uc, douyinzb and kuaishou
                // checks. A true result sets min 23 and false sets 26, and target 30 is set in
                // both cases.
                if (compareVersion("1.0.6", channelVersion)) {
                    setMinSdkVersion(23)
                } else {
                    setMinSdkVersion(26)
                }
                setTargetSdkVersion(30)
            }
            // 抖音直播---------------------------------------------------------
            ChannelName.douyinzb -> {
                // 抖音直播 2.1.6.2版本以上需要target 28
                if (compareVersion(channelVersion, "2.1.6.2")) {
                    setTargetSdkVersion(28)
                }
                pickFirst(
                    "okhttp3/internal/publicsuffix/publicsuffixes.gz",
                    "**/libc++_shared.so",
                    "**/libweibosdkcore.so"
                )
            }

            ChannelName.douyincloud -> setTargetSdkVersion(28)

            // Both kuaishou names share this branch and the same version threshold.
            ChannelName.kuaishou2, ChannelName.kuaishou -> {
                if (compareVersion(channelVersion, "1.4.2.183")) {
                    setTargetSdkVersion(29)
                }
            }
        }
    }

    // 插件配置
    fun registerPluginGradle(pluginName: String) {
        when (pluginName) {
            PluginName.vk -> {
                // If vkAppId is absent, the string template renders null as the text "null".
                // Unlike the xsolla keys, the resource is therefore still written rather than
                // skipped.
                val vkAppId = omniMap["vkAppId"]
                writeComment(pluginName)
                resValue("integer", "com_vk_sdk_AppId", "$vkAppId")
            }
        }
    }

    private fun writeComment(channelName: String) {
        // Every written line starts with three tabs so it sits at one fixed nesting depth in the
        // generated text. Entries inside packagingOptions go one tab deeper.
        writer?.writeln("\t\t\t// ${channelName}配置")
    }

    private fun setMinSdkVersion(minSdkVersion: Int) {
        writer?.writeln("\t\t\tminSdkVersion $minSdkVersion")
        productFlavor?.setMinSdkVersion(minSdkVersion)
    }

    private fun setTargetSdkVersion(targetSdkVersion: Int) {
        writer?.writeln("\t\t\ttargetSdkVersion $targetSdkVersion")
        productFlavor?.setTargetSdkVersion(targetSdkVersion)
    }

    private fun resValue(types: String, name: String, value: String) {
        // All three arguments are quoted in the text, and the flavor receives the same values
        // through named parameters.
        writer?.writeln("\t\t\tresValue(\"$types\", \"$name\", \"$value\")")
        productFlavor?.resValue(
            type = types,
            name = name,
            value = value
        )
    }

    /**
     * Writes one packagingOptions block listing every pattern, then adds the same patterns to
     * android's packaging options. With android null, only the text is produced.
     */
    private fun pickFirst(vararg res: String) {
        writer?.writeln("\t\t\tpackagingOptions {")
        for (item in res) {
            writer?.writeln("\t\t\t\tpickFirst \"$item\"")
        }
        writer?.writeln("\t\t\t}")
        android?.packagingOptions { options ->
            for (item in res) {
                options.pickFirst(item)
            }
        }
    }

    /**
     * Follows the same pattern as pickFirst, but writes and applies exclude entries instead.
     */
    private fun exclude(vararg res: String) {
        writer?.writeln("\t\t\tpackagingOptions {")
        for (item in res) {
            writer?.writeln("\t\t\t\texclude \"$item\"")
        }
        writer?.writeln("\t\t\t}")
        android?.packagingOptions { options ->
            for (item in res) {
                options.exclude(item)
            }
        }
    }

    /**
     * Follows the same pattern as pickFirst, but writes and applies doNotStrip entries. Each call
     * produces its own block.
     */
    private fun doNotStrip(vararg res: String) {
        writer?.writeln("\t\t\tpackagingOptions {")
        for (item in res) {
            writer?.writeln("\t\t\t\tdoNotStrip \"$item\"")
        }
        writer?.writeln("\t\t\t}")
        android?.packagingOptions { options ->
            for (item in res) {
                options.doNotStrip(item)
            }
        }
    }

    // 写入 release 关闭混淆的配置
    private fun doNotMinifyEnabled() {
        // Unlike the other helpers, this only writes text and changes neither productFlavor nor
        // android.
        writer?.writeln("\t\t\tbuildTypes {")
        writer?.writeln("\t\t\t\trelease {")
        writer?.writeln("\t\t\t\t\tminifyEnabled false")
        writer?.writeln("\t\t\t\t}")
        writer?.writeln("\t\t\t}")
    }
}
