// Stand-in for the IntelliJ Platform's external system classes (the IDE can't be had here).
package com.intellij.openapi.externalSystem.model

class ProjectSystemId(val id: String)

class ExternalProjectInfo(private val externalProjectPath: String) {
    fun getExternalProjectPath() = externalProjectPath
}
