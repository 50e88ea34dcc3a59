/*
 * Generates channel-specific Java source during the build. runner dispatches on the channel name,
 * and for ChannelName.bili, biliRunner creates a wxapi directory under the package path and writes
 * a WXPayEntryActivity class there that extends BaseWXEntryActivity.
 */
package com.velberia.shiyou.omnisdk.build.tasks

import com.velberia.shiyou.omnisdk.build.common.ChannelName
import com.velberia.shiyou.omnisdk.build.utils.isExistsOrCreate
import com.velberia.shiyou.omnisdk.build.utils.isExistsPath
import com.velberia.shiyou.omnisdk.build.utils.writeLine
import com.velberia.shiyou.omnisdk.build.utils.writeln
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import java.io.File

object ChannelsTask {
    private const val tag = "BiliTask"

    fun runner(channel: String, channelVersion: String, packageName: String, channelPath: String) {
        // The when has no else, so any channel other than ChannelName.bili returns without
        // creating or writing anything.
        when (channel) {
            ChannelName.bili -> {
                biliRunner(channelVersion, channelPath, packageName)
            }
        }
    }

    // bilibili配置: 在包名下生成 wxapi/WXPayEntryActivity.java
    private fun biliRunner(channelVersion: String, channelPath: String, packageName: String) {
        // Dots become slashes, so packageName "com.a.b" with channelPath "src/x" gives
        // "src/x/main/java/com/a/b/wxapi".
        val javaPath = "$channelPath/main/java/${packageName.replace(".", "/")}/wxapi"
        "$javaPath/".isExistsPath() // 创建路径
        LogUtils.d(tag, "packageName: $packageName")
        LogUtils.d(tag, "channelPath: $channelPath")
        LogUtils.d(tag, "javaPath: $javaPath")
        val file = File("$javaPath/WXPayEntryActivity.java")
        file.isExistsOrCreate(true)
        // use closes the writer when the block ends, even if a write throws.
        file.writeLine().use {
            // This package declaration must match the wxapi directory computed above.
            it.writeln("package $packageName.wxapi;")
            it.writeln("")
            it.writeln("import com.gsc.cashier_h5.BaseWXEntryActivity;")
            it.writeln("")
            it.writeln("public class WXPayEntryActivity extends BaseWXEntryActivity { }")
            it.writeln("")
        }
    }
}
