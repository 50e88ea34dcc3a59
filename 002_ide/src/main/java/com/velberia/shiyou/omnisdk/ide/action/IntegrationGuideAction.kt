/*
 * Builds a one-step wizard that starts with account settings for the current project and shows it
 * in a dialog titled AllString.Wizard.guideTitle. The update method sets the menu label.
 */
package com.velberia.shiyou.omnisdk.ide.action

import com.android.tools.idea.wizard.model.ModelWizard
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.velberia.shiyou.omnisdk.ide.AllString
import com.velberia.shiyou.omnisdk.ide.showWizardDialog
import com.velberia.shiyou.omnisdk.ide.steps.WizardStepAccountSetting

open class IntegrationGuideAction : AnAction() {
    override fun actionPerformed(event: AnActionEvent) {
        // event.project!! throws a NullPointerException when the event has no project, so this
        // action needs an open project; the same project goes to the step and the dialog.
        val wizard = ModelWizard.Builder()
            .addStep(WizardStepAccountSetting(event.project!!))
            .build()
        showWizardDialog(event.project!!, wizard, AllString.Wizard.guideTitle)
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.text = AllString.Action.integrationGuide
    }
}
