// Stand-in for Android Studio's wizard dialog (Android Studio can't be had here): the current step under its
// title, with Back, Next, Cancel and Finish.
package com.android.tools.idea.wizard.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.net.URL
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.EmptyBorder

/**
 * Parent, help URL, modality and cancellation policy are ignored here, and only the project
 * reaches DialogWrapper; Android Studio's dialog uses them.
 */
class ModelWizardDialog(
    private val wizard: ModelWizard,
    title: String,
    parent: Component?,
    project: Project?,
    helpUrl: URL?,
    modalityType: IdeModalityType,
    cancellationPolicy: CancellationPolicy
) : DialogWrapper(project) {

    /**
     * Only ALWAYS_CAN_CANCEL here; Android Studio also has CAN_CANCEL_UNTIL_CAN_FINISH.
     */
    enum class CancellationPolicy { ALWAYS_CAN_CANCEL }

    private val stepTitle = JLabel().apply {
        font = Font(Font.DIALOG, Font.BOLD, 18)
        border = EmptyBorder(0, 0, 8, 0)
    }
    private val back = JButton("Back").apply { addActionListener { wizard.goBack() } }
    private val next = JButton("Next").apply { addActionListener { wizard.goForward() } }
    private val finish = JButton("Finish").apply { addActionListener { wizard.goForward() } }

    init {
        this.title = title
        wizard.addListener { updateState() }
        init()
        updateState()
    }

    private fun updateState() {
        if (wizard.isFinished) {
            close(OK_EXIT_CODE)
            return
        }
        stepTitle.text = wizard.currentStep.title
        back.isEnabled = wizard.canGoBack()
        next.isEnabled = !wizard.onLastStep && wizard.canGoForward()
        finish.isEnabled = wizard.onLastStep && wizard.canGoForward()
    }

    override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply {
        add(stepTitle, BorderLayout.NORTH)
        add(wizard.contentPanel, BorderLayout.CENTER)
        preferredSize = Dimension(760, 520)
    }

    override fun createSouthPanel(): JComponent = JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
        add(back)
        add(next)
        add(JButton("Cancel").apply { addActionListener { doCancelAction() } })
        add(finish)
    }
}
