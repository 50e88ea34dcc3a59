/*
 * Checks the account dialog round trip: pressing OK stores the app id and key that AccountUtils
 * reads, and a dialog opened afterwards is filled from what was stored.
 */
package com.velberia.shiyou.omnisdk.ide.ui

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.velberia.shiyou.omnisdk.ide.TestIde
import com.velberia.shiyou.omnisdk.ide.utils.AccountUtils
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AccountSettingDialogTest {

    @Test
    fun `OK saves the pair, and the dialog opens with it`() {
        val event = AnActionEvent(TestIde.project(File(".")), Presentation())
        AccountSettingDialog(event).apply {
            // The surrounding spaces must be trimmed before saving, since the assertion below
            // expects "2002".
            appIdField.text = " 2002 "
            appKeyField.text = "omni-key-2002"
            clickDefaultButton()
        }

        assertEquals("2002" to "omni-key-2002", AccountUtils.getAccountInfo())
        assertEquals("2002", AccountSettingDialog(event).appIdField.text)
    }
}
