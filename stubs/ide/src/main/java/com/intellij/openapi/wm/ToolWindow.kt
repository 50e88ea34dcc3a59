// Stand-in for the IntelliJ Platform's tool window classes (the IDE can't be had here).
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.ui.content.ContentManager

/**
 * The host hands a tool window to the factory; its contents are shown by the host.
 */
interface ToolWindow {
    val contentManager: ContentManager
}

interface ToolWindowFactory {
    fun createToolWindowContent(project: Project, window: ToolWindow)
}

object ToolWindowId {
    const val RUN = "Run"
}
