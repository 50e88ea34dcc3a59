// Stand-in for the IntelliJ Platform's tool window contents (the IDE can't be had here).
package com.intellij.ui.content

import javax.swing.JComponent

class Content(val component: JComponent, val displayName: String, val isLockable: Boolean)

class ContentManager {
    val contents = mutableListOf<Content>()
    private val listeners = mutableListOf<(Content) -> Unit>()

    /**
     * Only additions are reported, and there is no removal or selection, unlike the platform's
     * ContentManager.
     */
    fun addContent(content: Content) {
        contents.add(content)
        listeners.forEach { it(content) }
    }

    fun addContentListener(listener: (Content) -> Unit) {
        listeners.add(listener)
    }
}

interface ContentFactory {
    fun createContent(component: JComponent, displayName: String, isLockable: Boolean): Content

    object SERVICE {
        private val instance = object : ContentFactory {
            override fun createContent(component: JComponent, displayName: String, isLockable: Boolean) =
                Content(component, displayName, isLockable)
        }

        @JvmStatic
        fun getInstance(): ContentFactory = instance
    }
}
