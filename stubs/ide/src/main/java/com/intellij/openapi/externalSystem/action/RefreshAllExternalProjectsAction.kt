// Stand-in for the IntelliJ Platform's external system classes (the IDE can't be had here). Gradle is
// not on these machines, so the sync prints what it would do.
package com.intellij.openapi.externalSystem.action

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

open class RefreshAllExternalProjectsAction : AnAction("Refresh All External Projects") {
    override fun actionPerformed(e: AnActionEvent) = println("[Gradle]: would sync ${e.project?.basePath}")
}
