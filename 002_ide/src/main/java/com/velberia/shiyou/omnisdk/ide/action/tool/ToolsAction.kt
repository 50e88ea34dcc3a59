/*
 * Generic action that also works in dumb mode. Its builder-style setters fill in the description
 * and shortcut and return the same instance, so they can be chained after construction. Performing
 * the action only prints the description.
 */
package com.velberia.shiyou.omnisdk.ide.action.tool

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.project.DumbAwareAction
import javax.swing.Icon

/**
 * 通用ToolsAction
 */
internal open class ToolsAction(name: String?, icon: Icon?) : DumbAwareAction(name, null, icon) {

    override fun actionPerformed(e: AnActionEvent) {
        // Prints null if no builder set a description.
        val text = e.presentation.description
        println(text)
    }


    fun withDefaultDescription(): ToolsAction {
        this.templatePresentation.also {
            // If the template text is null, this yields "null description".
            it.description = templateText + " description"
        }
        return this
    }


    fun withDescription(description: String?): ToolsAction {
        this.templatePresentation.also {
            it.description = description
        }
        return this
    }

    fun withShortCut(shortCut: String): ToolsAction {
        this.shortcutSet = CustomShortcutSet.fromString(shortCut)
        return this
    }
}
