// Stand-in for the IntelliJ Platform's JB* components (the IDE can't be had here): the plain Swing
// ones.
package com.intellij.ui.components

import java.awt.Component
import javax.swing.JCheckBox
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.ListModel

class JBScrollPane : JScrollPane {
    constructor() : super()
    constructor(view: Component) : super(view)
    constructor(view: Component, vsbPolicy: Int, hsbPolicy: Int) : super(view, vsbPolicy, hsbPolicy)
}

class JBCheckBox(text: String) : JCheckBox(text)

class JBList<E>(model: ListModel<E>) : JList<E>(model)
