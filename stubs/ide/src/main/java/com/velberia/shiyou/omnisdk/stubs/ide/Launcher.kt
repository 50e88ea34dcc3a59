// Stand-in host for the plugin (Android Studio can't be had here): a short launcher doing the host's
// part and no more. It reads META-INF/plugin.xml from the plugin, opens a window for the game
// project folder given as argument, shows each registered tool window's content on its side and
// each registered action group as a menu.
package com.velberia.shiyou.omnisdk.stubs.ide

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.content.ContentManager
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Font
import java.io.File
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.border.EmptyBorder
import javax.swing.event.MenuEvent
import javax.swing.event.MenuListener
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

private fun Element.children(tag: String): List<Element> =
    getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

fun main(args: Array<String>) {
    val loader = Thread.currentThread().contextClassLoader
    val basePath = File(args.firstOrNull() ?: ".").canonicalPath
    val project = object : Project {
        override val basePath = basePath
        override fun toString() = "Project($basePath)"
    }
    val plugin = loader.getResourceAsStream("META-INF/plugin.xml")!!.use {
        DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(it).documentElement
    }
    fun <T> create(className: String) = loader.loadClass(className).getDeclaredConstructor().newInstance() as T

    SwingUtilities.invokeAndWait {
        val root = JPanel(BorderLayout())
        // The data context of every component below: actions find the project here.
        root.putClientProperty(Project::class.java, project)
        root.add(JLabel("<html><b>${File(basePath).name}</b><br>$basePath<br><br>" +
                File(basePath).list().orEmpty().sorted().joinToString("<br>") + "</html>").apply {
            verticalAlignment = JLabel.TOP
            border = EmptyBorder(8, 8, 8, 8)
        }, BorderLayout.CENTER)

        val menuBar = JMenuBar()
        plugin.children("group").forEach { group ->
            val actions = group.children("action").map { element ->
                create<AnAction>(element.getAttribute("class")).apply {
                    if (templatePresentation.text == null) templatePresentation.text = element.getAttribute("text")
                }
            }
            menuBar.add(JMenu(group.getAttribute("text")).apply {
                addMenuListener(object : MenuListener {
                    override fun menuSelected(e: MenuEvent) {
                        removeAll()
                        actions.forEach { action ->
                            val event = AnActionEvent(project, action.templatePresentation.copy()).also { action.update(it) }
                            add(event.presentation.text).addActionListener { action.actionPerformed(event) }
                        }
                    }
                    override fun menuDeselected(e: MenuEvent) {}
                    override fun menuCanceled(e: MenuEvent) {}
                })
            })
        }

        plugin.children("toolWindow").forEach { element ->
            val panel = JPanel(BorderLayout()).apply { preferredSize = Dimension(460, 0) }
            panel.add(JLabel(element.getAttribute("id")).apply {
                font = font.deriveFont(Font.BOLD)
                border = EmptyBorder(4, 6, 4, 6)
            }, BorderLayout.NORTH)
            val window = object : ToolWindow {
                override val contentManager = ContentManager()
            }
            // Each added content goes into the panel's center, so a later one covers an earlier
            // one instead of showing as a tab as in the IDE.
            window.contentManager.addContentListener { panel.add(it.component, BorderLayout.CENTER) }
            // The factory runs at once at startup, while the IDE calls createToolWindowContent
            // only when the tool window is first shown.
            create<ToolWindowFactory>(element.getAttribute("factoryClass")).createToolWindowContent(project, window)
            val side = when (element.getAttribute("anchor")) {
                "left" -> BorderLayout.WEST
                "bottom" -> BorderLayout.SOUTH
                else -> BorderLayout.EAST
            }
            // Tool windows on the same side share one BorderLayout slot, so the last one read
            // replaces the others.
            root.add(panel, side)
        }

        JFrame("${plugin.children("name").firstOrNull()?.textContent} — ${File(basePath).name}").apply {
            contentPane = root
            jMenuBar = menuBar
            defaultCloseOperation = JFrame.EXIT_ON_CLOSE
            size = Dimension(1200, 760)
            isVisible = true
        }
    }
}
