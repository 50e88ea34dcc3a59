/*
 * Keeps per-project settings in the project's own PropertiesComponent, including the tool-channel
 * list as JSON text.
 */
package com.velberia.shiyou.omnisdk.ide.preference

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.velberia.shiyou.omnisdk.ide.preference.accessor.PreferenceAccessorImpl

/**
 * 当前项目Preference
 */
class ProjectPreferences(val project: Project) {

    private val preferenceAccessor = PreferenceAccessorImpl(PropertiesComponent.getInstance(project))


    // 保存planId中渠道ID列表
    fun putToolChannels(json: String) {
        // Stored as given, without parsing. Reading an unset key returns an empty string, not
        // JSON.
        preferenceAccessor.putString(TOOL_CHANNELS, json)
    }

    // 获取planId中渠道ID列表
    fun getToolChannels(): String =
        preferenceAccessor.getString(TOOL_CHANNELS, "")
}
