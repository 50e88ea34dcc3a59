// Stand-in for Android Studio's observable values (Android Studio can't be had here): the text of a label
// or a text component, as an observable value.
package com.android.tools.idea.observable.ui

import com.android.tools.idea.observable.core.ObservableValue
import com.android.tools.idea.observable.core.SettableValue
import javax.swing.JLabel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

class TextProperty private constructor(
    private val getter: () -> String,
    private val setter: (String) -> Unit,
    private val listen: (() -> Unit) -> Unit
) : ObservableValue<String>, SettableValue<String> {

    constructor(label: JLabel) : this({ label.text.orEmpty() }, { label.text = it }, { listener ->
        label.addPropertyChangeListener("text") { listener() }
    })

    constructor(field: JTextComponent) : this({ field.text }, { field.text = it }, { listener ->
        field.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent) = listener()
            override fun removeUpdate(e: DocumentEvent) = listener()
            override fun changedUpdate(e: DocumentEvent) = listener()
        })
    })

    override fun get() = getter()

    override fun set(value: String) = setter(value)

    override fun addListener(listener: () -> Unit) = listen(listener)
}
