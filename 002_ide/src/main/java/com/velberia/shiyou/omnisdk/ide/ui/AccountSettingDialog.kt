/*
 * A dialog for editing the saved account. When built, it loads AppId and AppKey through
 * AccountUtils, sets them into two fields, and shows the fields under bold labels in a vertical
 * flow. On OK it saves the trimmed AppId and the key's characters, then closes.
 */
package com.velberia.shiyou.omnisdk.ide.ui

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.VerticalFlowLayout
import com.velberia.shiyou.omnisdk.ide.AllString
import com.velberia.shiyou.omnisdk.ide.utils.AccountUtils
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JPasswordField
import javax.swing.JTextField

/**
 * 发布平台账号设置：游戏 AppId 与 AppKey
 */
class AccountSettingDialog(event: AnActionEvent) : DialogWrapper(event.project) {

    internal val appIdField = JTextField()
    internal val appKeyField = JPasswordField()

    init {
        title = AllString.Wizard.dialogAccountTitle
        // Filled from the saved account; both stay empty when nothing was saved.
        val accountInfo = AccountUtils.getAccountInfo()
        appIdField.text = accountInfo.first
        appKeyField.text = accountInfo.second
        // DialogWrapper.init builds the dialog and calls createCenterPanel. It runs after the
        // title and field texts are set, so the panel shows them.
        init()
    }

    override fun createCenterPanel(): JComponent {
        val panel = JPanel()
        panel.layout = VerticalFlowLayout()
        // Font(null, ...) keeps the default family, so only bold style and size 16 are set.
        panel.add(JLabel(AllString.Wizard.gameAppId).apply { font = Font(null, Font.BOLD, 16) })
        panel.add(appIdField)
        panel.add(JLabel(AllString.Wizard.gameAppKey).apply { font = Font(null, Font.BOLD, 16) })
        panel.add(appKeyField)
        return panel
    }

    override fun doOKAction() {
        // 保存账户信息
        AccountUtils.saveAccountInfo(appIdField.text.trim(), appKeyField.password)
        // Saving happens before super.doOKAction closes the dialog. The key is passed as the
        // password field's char array, and the AppId as a String.
        super.doOKAction()
    }
}
