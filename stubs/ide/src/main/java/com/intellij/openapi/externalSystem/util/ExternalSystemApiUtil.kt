// Stand-in for the IntelliJ Platform's external system classes (the IDE can't be had here).
package com.intellij.openapi.externalSystem.util

import com.intellij.openapi.externalSystem.model.ExternalProjectInfo
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.project.Project

object ExternalSystemApiUtil {
    @JvmStatic
    fun findProjectInfo(project: Project, systemId: ProjectSystemId, externalProjectPath: String): ExternalProjectInfo? =
        ExternalProjectInfo(externalProjectPath)
}
