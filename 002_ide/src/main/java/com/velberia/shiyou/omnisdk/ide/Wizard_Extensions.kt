/*
 * Opens ModelWizard dialogs and wraps wizard step panels in scroll panes. Each function looks up
 * the matching Android Studio wizard class by name at runtime and uses the styled builder or panel
 * when it loads. When the lookup fails, it falls back to a plain ModelWizardDialog or a bare
 * panel. Both scroll panes scroll vertically only and have no border.
 */
package com.velberia.shiyou.omnisdk.ide

import com.android.tools.idea.ui.wizard.StudioWizardDialogBuilder
import com.android.tools.idea.ui.wizard.StudioWizardStepPanel
import com.android.tools.idea.wizard.model.ModelWizard
import com.android.tools.idea.wizard.model.ModelWizardDialog
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBScrollPane
import javax.swing.BorderFactory
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants

@Suppress("LocalVariableName")
fun showWizardDialog(project: Project, wizard: ModelWizard, title: String) {
    // Stays null when Class.forName throws; every Exception from the lookup is swallowed, and that
    // null selects the fallback dialog.
    var styleClass: Class<*>? = null
    try {
        val STUDIO_WIZARD_DIALOG_BUILDER =
            "com.android.tools.idea.ui.wizard.StudioWizardDialogBuilder"
        styleClass = Class.forName(STUDIO_WIZARD_DIALOG_BUILDER)
    } catch (e: Exception) {
        // class not available in this IDE; fall back to ModelWizardDialog
    }
    if (styleClass == null) {
        // The fallback dialog is IDE-modal and can always be cancelled; the null arguments leave
        // the optional help URL and parent component unset.
        ModelWizardDialog(
            wizard, title,
            null, project,
            null, DialogWrapper.IdeModalityType.IDE,
            ModelWizardDialog.CancellationPolicy.ALWAYS_CAN_CANCEL
        ).show()
    } else {
        StudioWizardDialogBuilder(wizard, title).build().show()
    }
}

@Suppress("LocalVariableName")
fun wrappedWithVScroll(innerPanel: JPanel): JBScrollPane {
    var styleClass: Class<*>? = null
    try {
        val STUDIO_WIZARD_STEP_PANEL = "com.android.tools.idea.ui.wizard.StudioWizardStepPanel"
        styleClass = Class.forName(STUDIO_WIZARD_STEP_PANEL)
    } catch (e: Exception) {
        // class not available in this IDE; wrap the plain panel
    }
    // The same class-name probe decides whether the inner panel is wrapped in
    // StudioWizardStepPanel before scrolling.
    val sp = if (styleClass == null) {
        JBScrollPane(
            innerPanel,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        )
    } else {
        JBScrollPane(
            StudioWizardStepPanel(innerPanel),
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        )
    }
    // An empty border removes the scroll pane's default frame around the step content.
    sp.border = BorderFactory.createEmptyBorder()
    return sp
}
