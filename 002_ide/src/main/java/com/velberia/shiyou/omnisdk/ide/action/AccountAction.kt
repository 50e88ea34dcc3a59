/*
 * Opens the account settings dialog when the IDE action fires, and update sets its menu label from
 * AllString.Action.account.
 */
package com.velberia.shiyou.omnisdk.ide.action

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.velberia.shiyou.omnisdk.ide.AllString
import com.velberia.shiyou.omnisdk.ide.ui.AccountSettingDialog

open class AccountAction : AnAction() {
    override fun actionPerformed(event: AnActionEvent) {
        AccountSettingDialog(event).show()
    }

    override fun update(e: AnActionEvent) {
        // The label is set after the superclass update, so this text replaces any presentation
        // text that call leaves.
        super.update(e)
        e.presentation.text = AllString.Action.account
    }
}
