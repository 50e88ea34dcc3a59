// Stand-in for the IntelliJ Gradle plugin's classes (the IDE can't be had here).
package org.jetbrains.plugins.gradle.util

import com.intellij.openapi.externalSystem.model.ProjectSystemId

object GradleConstants {
    @JvmField
    val SYSTEM_ID = ProjectSystemId("GRADLE")
}
