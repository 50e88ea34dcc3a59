/*
 * Builds a wizard holding only the WizardStepCps step for the current project and shows it in a
 * dialog titled AllString.Wizard.cpsTitle, with the menu label set in update.
 */
package com.velberia.shiyou.omnisdk.ide.action

import com.android.tools.idea.wizard.model.ModelWizard
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.velberia.shiyou.omnisdk.ide.AllString
import com.velberia.shiyou.omnisdk.ide.showWizardDialog
import com.velberia.shiyou.omnisdk.ide.steps.cps.WizardStepCps

open class SingleCpsAction : AnAction() {
    override fun actionPerformed(event: AnActionEvent) {
        // Both event.project!! calls throw when no project is open, so the wizard is never built
        // or shown without one.
        val wizard = ModelWizard.Builder()
            .addStep(WizardStepCps(event.project!!))
            .build()
        showWizardDialog(event.project!!, wizard, AllString.Wizard.cpsTitle)
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.text = AllString.Action.cps
    }
}
