// Stand-in for the IntelliJ Platform's trees (the IDE can't be had here): a plain JTree.
package com.intellij.ui.treeStructure

import javax.swing.JTree

open class SimpleTree : JTree()
