// Stand-in for the IntelliJ Platform's openapi.ui classes (the IDE can't be had here): only the
// members the plugin calls, on plain Swing.
package com.intellij.openapi.ui

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Container
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.LayoutManager
import java.awt.Window
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JFileChooser
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.border.EmptyBorder

object Messages {
    /**
     * Prints "title: message" to standard output instead of opening the modal information dialog
     * the platform shows.
     */
    @JvmStatic
    fun showInfoMessage(message: String, title: String) = println("$title: $message")
}

/**
 * init() builds the center panel; show() opens it in a modal dialog above the south panel (OK and
 * Cancel unless overridden).
 */
abstract class DialogWrapper(val project: Project?) {
    enum class IdeModalityType { IDE }

    var title: String = ""
    var exitCode = CANCEL_EXIT_CODE
        private set
    private var centerPanel: JComponent? = null
    private var dialog: JDialog? = null

    protected fun init() {
        centerPanel = createCenterPanel()
    }

    protected abstract fun createCenterPanel(): JComponent?

    protected open fun createSouthPanel(): JComponent = JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
        add(JButton("Cancel").apply { addActionListener { doCancelAction() } })
        add(JButton("OK").apply { addActionListener { doOKAction() } })
    }

    open fun show() {
        // The dialog has no owner window and is centred on the screen, where the platform's
        // DialogWrapper parents it to the project's frame.
        dialog = JDialog(null as Window?, title, java.awt.Dialog.ModalityType.APPLICATION_MODAL).apply {
            contentPane = JPanel(BorderLayout()).apply {
                border = EmptyBorder(8, 8, 8, 8)
                centerPanel?.let { add(it, BorderLayout.CENTER) }
                add(createSouthPanel(), BorderLayout.SOUTH)
            }
            defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE
            minimumSize = Dimension(480, 200)
            pack()
            setLocationRelativeTo(null)
        }
        // Modal: returns when the dialog is closed.
        dialog?.isVisible = true
    }

    protected open fun doOKAction() = close(OK_EXIT_CODE)

    fun clickDefaultButton() = doOKAction()

    open fun doCancelAction() = close(CANCEL_EXIT_CODE)

    fun close(exitCode: Int) {
        this.exitCode = exitCode
        dialog?.dispose()
    }

    companion object {
        const val OK_EXIT_CODE = 0
        const val CANCEL_EXIT_CODE = 1
    }
}

class ComboBox<E> : JComboBox<E>()

/**
 * Children one under another, each as wide as the container.
 */
class VerticalFlowLayout(private val gap: Int = 5) : LayoutManager {
    override fun addLayoutComponent(name: String?, comp: java.awt.Component?) {}
    override fun removeLayoutComponent(comp: java.awt.Component?) {}
    override fun minimumLayoutSize(parent: Container) = preferredLayoutSize(parent)

    override fun preferredLayoutSize(parent: Container): Dimension {
        val visible = parent.components.filter { it.isVisible }
        val insets = parent.insets
        return Dimension(
            (visible.maxOfOrNull { it.preferredSize.width } ?: 0) + insets.left + insets.right,
            visible.sumOf { it.preferredSize.height + gap } + gap + insets.top + insets.bottom
        )
    }

    override fun layoutContainer(parent: Container) {
        val insets = parent.insets
        var y = insets.top + gap
        parent.components.filter { it.isVisible }.forEach {
            it.setBounds(insets.left, y, parent.width - insets.left - insets.right, it.preferredSize.height)
            y += it.preferredSize.height + gap
        }
    }
}

class SimpleToolWindowPanel(private val vertical: Boolean) : JPanel(BorderLayout()) {
    fun setToolbar(toolbar: JComponent) = add(toolbar, if (vertical) BorderLayout.NORTH else BorderLayout.WEST)

    fun setContent(content: JComponent) = add(content, BorderLayout.CENTER)
}

interface TextComponentAccessor<T : JComponent> {
    fun getText(component: T): String
    fun setText(component: T, text: String)

    companion object {
        @JvmField
        val TEXT_FIELD_WHOLE_TEXT = object : TextComponentAccessor<JTextField> {
            override fun getText(component: JTextField): String = component.text
            override fun setText(component: JTextField, text: String) {
                component.text = text
            }
        }
    }
}

/**
 * A text field and a button that opens a file chooser.
 */
class TextFieldWithBrowseButton : JPanel(BorderLayout()) {
    val childComponent = JTextField()
    private val button = JButton("...")

    init {
        add(childComponent, BorderLayout.CENTER)
        add(button, BorderLayout.EAST)
    }

    fun addBrowseFolderListener(
        title: String?,
        description: String?,
        project: Project?,
        descriptor: FileChooserDescriptor,
        accessor: TextComponentAccessor<JTextField>
    ) {
        // The title and the files-or-folders mode are used, but description and project are
        // ignored, and a plain Swing JFileChooser, starting from the field's current text, takes
        // the place of the platform's file chooser.
        button.addActionListener {
            val chooser = JFileChooser(accessor.getText(childComponent)).apply {
                dialogTitle = title
                fileSelectionMode = when {
                    descriptor.chooseFiles && descriptor.chooseFolders -> JFileChooser.FILES_AND_DIRECTORIES
                    descriptor.chooseFolders -> JFileChooser.DIRECTORIES_ONLY
                    else -> JFileChooser.FILES_ONLY
                }
            }
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                accessor.setText(childComponent, chooser.selectedFile.path)
            }
        }
    }
}
