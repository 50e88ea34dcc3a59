// Stand-in for the IntelliJ Gradle plugin's classes (the IDE can't be had here).
package org.jetbrains.plugins.gradle.settings

import com.intellij.openapi.project.Project
import java.io.File

class GradleProjectSettings(val externalProjectPath: String)

/**
 * The project's folder is a linked Gradle project when it holds a settings script.
 */
class GradleSettings(private val project: Project) {
    val linkedProjectsSettings: Collection<GradleProjectSettings>
        get() = listOfNotNull(project.basePath?.takeIf {
            File(it, "settings.gradle").exists() || File(it, "settings.gradle.kts").exists()
        }?.let { GradleProjectSettings(it) })

    companion object {
        @JvmStatic
        fun getInstance(project: Project) = GradleSettings(project)
    }
}
