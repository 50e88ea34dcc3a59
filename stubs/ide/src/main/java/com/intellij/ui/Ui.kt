// Stand-in for the IntelliJ Platform's com.intellij.ui classes (the IDE can't be had here): plain
// Swing.
package com.intellij.ui

import java.awt.Color
import java.awt.Component
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer
import javax.swing.border.Border

class JBColor(color: Color) : Color(color.rgb) {
    companion object {
        @JvmField
        val WHITE = JBColor(Color.WHITE)
    }
}

object SideBorder {
    const val LEFT = 1
    const val TOP = 2
    const val RIGHT = 4
    const val BOTTOM = 8
}

object IdeBorderFactory {
    @JvmStatic
    fun createBorder(borders: Int): Border = BorderFactory.createMatteBorder(
        if (borders and SideBorder.TOP != 0) 1 else 0, if (borders and SideBorder.LEFT != 0) 1 else 0,
        if (borders and SideBorder.BOTTOM != 0) 1 else 0, if (borders and SideBorder.RIGHT != 0) 1 else 0,
        Color.GRAY
    )
}

/**
 * A label whose text is what customizeCellRenderer appends.
 */
abstract class ColoredListCellRenderer<T> : JLabel(), ListCellRenderer<T> {
    protected abstract fun customizeCellRenderer(list: JList<out T>, value: T, index: Int, selected: Boolean, hasFocus: Boolean)

    fun append(fragment: String) {
        text += fragment
    }

    override fun getListCellRendererComponent(list: JList<out T>, value: T, index: Int, selected: Boolean, hasFocus: Boolean): Component {
        text = ""
        isOpaque = true
        background = if (selected) list.selectionBackground else list.background
        foreground = if (selected) list.selectionForeground else list.foreground
        customizeCellRenderer(list, value, index, selected, hasFocus)
        return this
    }
}

/**
 * Typing selects the first row whose text starts with what was typed.
 */
class ListSpeedSearch<T>(list: JList<T>) {
    /**
     * Matching here is a case-sensitive prefix of each row's toString, and the typed text grows
     * until Escape clears it; the platform's speed search matches more loosely and shows what was
     * typed.
     */
    init {
        var typed = ""
        list.addKeyListener(object : KeyAdapter() {
            override fun keyTyped(e: KeyEvent) {
                typed = if (e.keyChar == '\u001b') "" else typed + e.keyChar
                (0 until list.model.size).firstOrNull { list.model.getElementAt(it).toString().startsWith(typed) }
                    ?.let { list.selectedIndex = it }
            }
        })
    }
}
