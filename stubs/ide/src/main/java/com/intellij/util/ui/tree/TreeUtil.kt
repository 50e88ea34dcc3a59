// Stand-in for the IntelliJ Platform's TreeUtil (the IDE can't be had here).
package com.intellij.util.ui.tree

import javax.swing.JTree

object TreeUtil {
    @JvmStatic
    fun expandAll(tree: JTree) {
        var row = 0
        while (row < tree.rowCount) tree.expandRow(row++)
    }

    /**
     * Collapses every row deeper than keepSelectionLevel.
     */
    @JvmStatic
    fun collapseAll(tree: JTree, keepSelectionLevel: Int) {
        for (row in tree.rowCount - 1 downTo 0) {
            if (tree.getPathForRow(row).pathCount > keepSelectionLevel + 1) tree.collapseRow(row)
        }
        if (keepSelectionLevel == 0) tree.collapseRow(0)
    }
}
