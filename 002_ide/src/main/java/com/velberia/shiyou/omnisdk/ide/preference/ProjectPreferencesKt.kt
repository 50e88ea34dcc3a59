@file:JvmName("ProjectPreferencesKt")

package com.velberia.shiyou.omnisdk.ide.preference

/**
 * 快捷工具渠道
 */
const val TOOL_CHANNELS = "$pluginPackage.ToolChannels"
