// Stand-in for Android Studio's Studio wizard classes (Android Studio can't be had here).
package com.android.tools.idea.ui.wizard

import com.android.tools.idea.wizard.model.ModelWizard
import com.android.tools.idea.wizard.model.ModelWizardDialog
import com.intellij.openapi.ui.DialogWrapper
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.border.EmptyBorder

class StudioWizardDialogBuilder(private val wizard: ModelWizard, private val title: String) {
    /**
     * Parent, project and help URL are always null here, unlike Android Studio's builder.
     */
    fun build() = ModelWizardDialog(
        wizard, title, null, null, null,
        DialogWrapper.IdeModalityType.IDE, ModelWizardDialog.CancellationPolicy.ALWAYS_CAN_CANCEL
    )
}

class StudioWizardStepPanel(inner: JPanel) : JPanel(BorderLayout()) {
    init {
        border = EmptyBorder(8, 16, 8, 16)
        add(inner, BorderLayout.CENTER)
    }
}
