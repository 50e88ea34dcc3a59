package com.velberia.shiyou.omnisdk.ide.window

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory

/**
 *  右侧的工具栏
 */
class OmniToolWindowFactory : ToolWindowFactory {

    override fun createToolWindowContent(project: Project, window: ToolWindow) {
        val myToolWindow = OmniToolWindow(project)
        val contentFactory = ContentFactory.SERVICE.getInstance()
        val content: Content = contentFactory.createContent(myToolWindow.rootContent, "", false)
        window.contentManager.addContent(content)

        // Hands the window to the process-wide manager so other code can reach it through its
        // project.
        OmniToolWindowManager.instance.init(myToolWindow)
    }

}
