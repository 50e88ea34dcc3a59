/*
 * Stands in for what the IDE host provides in the tests. It offers a Project that only reports
 * basePath, and a tool window built through OmniToolWindowFactory and then fetched back from
 * OmniToolWindowManager. It also walks Swing components recursively, and printed captures what a
 * block writes to System.out.
 */
package com.velberia.shiyou.omnisdk.ide

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.ContentManager
import com.velberia.shiyou.omnisdk.ide.window.OmniToolWindow
import com.velberia.shiyou.omnisdk.ide.window.OmniToolWindowFactory
import com.velberia.shiyou.omnisdk.ide.window.OmniToolWindowManager
import java.awt.Component
import java.awt.Container
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/**
 * What the host does for the plugin in these tests: a project, the tool window through its factory,
 * and a look into the components.
 */
object TestIde {

    fun project(dir: File) = object : Project {
        override val basePath = dir.path
    }

    fun toolWindow(project: Project): OmniToolWindow {
        OmniToolWindowFactory().createToolWindowContent(project, object : ToolWindow {
            override val contentManager = ContentManager()
        })
        // The manager returns a window only if the factory call registered one for this project;
        // otherwise !! fails the test.
        return OmniToolWindowManager.instance.getToolWindow(project)!!
    }

    /**
     * Depth first with the parent before its children. A component that is not a Container
     * contributes only itself.
     */
    fun Component.all(): List<Component> = listOf(this) + ((this as? Container)?.components.orEmpty().flatMap { it.all() })

    inline fun <reified T> Component.find(): List<T> = all().filterIsInstance<T>()

    fun printed(block: () -> Unit): String {
        val out = System.out
        val bytes = ByteArrayOutputStream()
        // Autoflush is on, so every println reaches bytes before they are read.
        System.setOut(PrintStream(bytes, true))
        try {
            block()
        } finally {
            // System.out is restored even when block throws.
            System.setOut(out)
        }
        return bytes.toString()
    }
}
