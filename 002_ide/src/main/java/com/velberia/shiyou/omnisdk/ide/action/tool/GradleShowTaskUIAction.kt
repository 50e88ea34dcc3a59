/*
 * Reuses the inherited Gradle execute-task behaviour and only restyles how the action looks.
 */
package com.velberia.shiyou.omnisdk.ide.action.tool

import com.intellij.openapi.actionSystem.AnActionEvent
import icons.GradleIcons
import org.jetbrains.plugins.gradle.action.GradleExecuteTaskAction

/**
 * Project Gradle Task UI配置.
 */
internal class GradleShowTaskUIAction : GradleExecuteTaskAction() {


    override fun update(e: AnActionEvent) {
        // The parent update runs first, so the icon and text set afterwards override its
        // presentation.
        super.update(e)

        e.presentation.also {
            it.icon = GradleIcons.Gradle
            it.text = "Execute Gradle Execute"
        }
    }
}
