// Stand-in for the IntelliJ Platform's project classes (the IDE can't be had here).
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import java.io.File
import javax.swing.Icon

/**
 * The host hands the project in; basePath is the game project folder.
 */
interface Project {
    val basePath: String?
}

abstract class DumbAwareAction(text: String?, description: String?, icon: Icon?) : AnAction(text, description, icon)

class VirtualFile(val path: String)

object ProjectUtil {
    @JvmStatic
    fun guessProjectDir(project: Project): VirtualFile? = project.basePath?.let { VirtualFile(File(it).path) }
}
