// Stand-in for the IntelliJ Gradle plugin's classes (the IDE can't be had here). Gradle and the
// Android SDK are not on these machines: runGradle prints the work dir and the command it would run.
package org.jetbrains.plugins.gradle.action

import com.intellij.execution.Executor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

open class GradleExecuteTaskAction : AnAction("Execute Gradle Task") {
    override fun actionPerformed(e: AnActionEvent) = println("[Gradle]: would ask for a Gradle command in ${e.project?.basePath}")

    companion object {
        @JvmStatic
        fun runGradle(project: Project, executor: Executor?, workDirectory: String, fullCommandLine: String) =
            println("[Gradle]: in $workDirectory run: gradle $fullCommandLine")
    }
}
