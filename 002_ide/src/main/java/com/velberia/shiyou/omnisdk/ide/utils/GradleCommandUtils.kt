/*
 * Runs a Gradle command for a project through the IDE Gradle execute-task action with the Run
 * executor, after choosing a working directory for it.
 */
package com.velberia.shiyou.omnisdk.ide.utils

import com.intellij.execution.ExecutorRegistry
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.wm.ToolWindowId
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import org.jetbrains.plugins.gradle.action.GradleExecuteTaskAction
import org.jetbrains.plugins.gradle.settings.GradleSettings
import org.jetbrains.plugins.gradle.util.GradleConstants

/**
 *  运行 gradle 命令
 */
object GradleCommandUtils {

    private const val tag = "GradleCommandUtils#"

    fun runGradle(project: Project, command: String) {
        LogUtils.d(tag, "runGradle command: $command")
        val executor = ExecutorRegistry.getInstance().getExecutorById(ToolWindowId.RUN)
        // The working directory comes from the external project path recorded for the first linked
        // Gradle project. Failing that it is the guessed project directory, then project.basePath,
        // and the !! throws if all three are null.
        val workDirectory = (GradleSettings.getInstance(project).linkedProjectsSettings
            .firstOrNull()
            ?.let {
                return@let ExternalSystemApiUtil.findProjectInfo(
                    project,
                    GradleConstants.SYSTEM_ID,
                    it.externalProjectPath
                )
                    ?.getExternalProjectPath()
            }
                ?: ProjectUtil.guessProjectDir(project)?.path
                ?: project.basePath)!!

        LogUtils.d(tag, "runGradle workDirectory: $workDirectory")
        GradleExecuteTaskAction.runGradle(
            project,
            executor,
            workDirectory,
            command
        )
    }
}
