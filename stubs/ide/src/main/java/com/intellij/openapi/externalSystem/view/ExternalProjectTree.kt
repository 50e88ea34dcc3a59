// Stand-in for the IntelliJ Platform's external system classes (the IDE can't be had here).
package com.intellij.openapi.externalSystem.view

import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.SimpleTree

class ExternalProjectTree(val project: Project) : SimpleTree()
