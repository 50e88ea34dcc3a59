// Stand-in for the IntelliJ Platform's icons (the IDE can't be had here): plain icons, a letter in
// a box.
package com.intellij.icons

import java.awt.Color
import java.awt.Component
import java.awt.Font
import java.awt.Graphics
import javax.swing.Icon

class PlainIcon(private val letter: String, private val color: Color = Color(0x3574F0)) : Icon {
    override fun getIconWidth() = 16
    override fun getIconHeight() = 16

    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
        g.color = color
        g.drawRect(x, y, 15, 15)
        g.font = Font(Font.DIALOG, Font.BOLD, 11)
        g.drawString(letter, x + 4, y + 12)
    }
}

/**
 * Only these few icons exist here; the platform's AllIcons has many more in each group.
 */
object AllIcons {
    object Actions {
        @JvmField val Collapseall: Icon = PlainIcon("-")
        @JvmField val Expandall: Icon = PlainIcon("+")
        @JvmField val Refresh: Icon = PlainIcon("R")
        @JvmField val CheckOut: Icon = PlainIcon("P")
    }

    object CodeWithMe {
        @JvmField val Users: Icon = PlainIcon("U")
    }

    object General {
        @JvmField val GearPlain: Icon = PlainIcon("S")
    }

    object Nodes {
        @JvmField val Class: Icon = PlainIcon("C")
    }

    object Toolwindows {
        @JvmField val Documentation: Icon = PlainIcon("D")
    }
}
