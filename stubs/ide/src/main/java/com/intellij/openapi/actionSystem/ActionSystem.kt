// Stand-in for the IntelliJ Platform's action system (the IDE can't be had here): only the classes
// and members the plugin calls, on plain Swing.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import java.awt.Component
import java.awt.FlowLayout
import java.awt.Insets
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JSeparator
import javax.swing.SwingConstants
import javax.swing.SwingUtilities

/**
 * No enabled or visible flag exists here, so update can change only the text, description and
 * icon, while the platform's Presentation can also disable or hide an action.
 */
class Presentation(var text: String? = null, var description: String? = null, var icon: Icon? = null) {
    fun copy() = Presentation(text, description, icon)
}

/**
 * The project comes from the component the action is used on: the host puts it as the client
 * property Project::class.java on an ancestor.
 */
class AnActionEvent(val project: Project?, val presentation: Presentation) {
    companion object {
        fun createFromComponent(component: Component?, presentation: Presentation): AnActionEvent {
            var c = component
            while (c != null) {
                ((c as? JComponent)?.getClientProperty(Project::class.java) as? Project)?.let { return AnActionEvent(it, presentation) }
                c = c.parent
            }
            return AnActionEvent(null, presentation)
        }
    }
}

interface ShortcutSet

class CustomShortcutSet(val text: String) : ShortcutSet {
    companion object {
        @JvmStatic
        fun fromString(text: String) = CustomShortcutSet(text)
    }
}

abstract class AnAction(text: String? = null, description: String? = null, icon: Icon? = null) {
    val templatePresentation = Presentation(text, description, icon)
    val templateText: String? get() = templatePresentation.text
    var shortcutSet: ShortcutSet? = null

    open fun update(e: AnActionEvent) {}

    abstract fun actionPerformed(e: AnActionEvent)
}

open class DefaultActionGroup : AnAction() {
    val children = mutableListOf<AnAction?>()
    var isPopup = false

    fun add(action: AnAction) {
        children.add(action)
    }

    fun addAll(vararg actions: AnAction) {
        children.addAll(actions)
    }

    /**
     * A null child stands for a separator.
     */
    fun addSeparator() {
        children.add(null)
    }

    override fun actionPerformed(e: AnActionEvent) {}

    companion object {
        @JvmStatic
        fun createPopupGroup(name: () -> String) = DefaultActionGroup().apply {
            templatePresentation.text = name()
            isPopup = true
        }
    }
}

/**
 * Buttons that call update before showing and actionPerformed on a click; popup groups open as
 * menus.
 */
class ActionToolbar(private val group: DefaultActionGroup, horizontal: Boolean) {
    var targetComponent: JComponent? = null
    val component: JComponent = JPanel(FlowLayout(FlowLayout.LEFT, 2, 2))
    private val buttons = mutableListOf<Pair<JButton, AnAction>>()

    init {
        group.children.forEach { action ->
            if (action == null) {
                component.add(JSeparator(if (horizontal) SwingConstants.VERTICAL else SwingConstants.HORIZONTAL))
            } else {
                val button = JButton().apply { margin = Insets(2, 2, 2, 2) }
                button.addActionListener { perform(action, button) }
                buttons.add(button to action)
                component.add(button)
            }
        }
        // Presentations are refreshed only here, once after the toolbar is built, and again after
        // each action that is not a popup group runs; the platform's toolbar also refreshes on its
        // own as the IDE's state changes.
        SwingUtilities.invokeLater { updateActions() }
    }

    fun updateActions() = buttons.forEach { (button, action) ->
        val presentation = event(action).presentation
        button.icon = presentation.icon
        button.text = if (presentation.icon == null) presentation.text else null
        button.toolTipText = presentation.text
    }

    private fun event(action: AnAction) = AnActionEvent.createFromComponent(targetComponent ?: component, action.templatePresentation.copy())
        .also { action.update(it) }

    private fun perform(action: AnAction, button: JButton) {
        if (action is DefaultActionGroup && action.isPopup) {
            val menu = JPopupMenu()
            action.children.forEach { child ->
                if (child == null) menu.addSeparator() else {
                    val presentation = event(child).presentation
                    menu.add(presentation.text).apply { icon = presentation.icon }.addActionListener { perform(child, button) }
                }
            }
            menu.show(button, 0, button.height)
        } else {
            action.actionPerformed(event(action))
            updateActions()
        }
    }
}

class ActionManager {
    fun createActionToolbar(place: String, group: DefaultActionGroup, horizontal: Boolean) = ActionToolbar(group, horizontal)

    companion object {
        private val instance = ActionManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
