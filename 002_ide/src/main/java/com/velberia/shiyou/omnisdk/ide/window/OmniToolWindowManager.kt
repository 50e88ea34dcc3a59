package com.velberia.shiyou.omnisdk.ide.window

import com.intellij.openapi.project.Project

/**
 * Process-wide holder for each project's tool window. getToolWindow(project) returns null until
 * init() has run for that project.
 */
class OmniToolWindowManager private constructor() {
    private val omniToolWindows = mutableMapOf<Project, OmniToolWindow>()

    fun init(myToolWindow: OmniToolWindow) {
        omniToolWindows[myToolWindow.project] = myToolWindow
    }

    fun getToolWindow(project: Project): OmniToolWindow? {
        return omniToolWindows[project]
    }

    private object SingletonHolder {
        val holder = OmniToolWindowManager()
    }

    companion object {
        private const val TAG = "ToolWindowsManager# "
        val instance = SingletonHolder.holder
    }


}
