/*
 * Shows a read-only page of integration notes: a heading, a button styled as a link that opens the
 * integration guide in a browser, and several notice lines. The panel is empty after init and gets
 * its content only when showView is called. Each call clears and rebuilds it, so repeated calls do
 * not stack duplicates.
 */
package com.velberia.shiyou.omnisdk.ide.steps

import com.android.tools.adtui.util.FormScalingUtil
import com.android.tools.adtui.validation.ValidatorPanel
import com.android.tools.idea.observable.core.ObservableBool
import com.android.tools.idea.wizard.model.ModelWizardStep
import com.intellij.ide.browsers.BrowserLauncher
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.VerticalFlowLayout
import com.intellij.ui.JBColor
import com.velberia.shiyou.omnisdk.ide.AllString
import java.awt.Font
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.net.URI
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

/**
 * 集成流程说明
 */
class WizardStepIntegrationV2(project: Project, wizardModel: ProjectWizardModel) : ModelWizardStep<ProjectWizardModel>(wizardModel, AllString.Wizard.integrationTitle) {
    private val tag = "WizardStepIntegrationV2# ";
    private val contentPanel = JPanel()


    private val validatorPanel = ValidatorPanel(this, contentPanel)
    private val rootPanel = validatorPanel
    override fun getComponent(): JComponent {
        return rootPanel
    }

    override fun canGoForward(): ObservableBool {
        // Forward follows the ValidatorPanel's error state, the same rule the account page uses.
        return validatorPanel.hasErrors().not()
    }

    init {
        contentPanel.layout = VerticalFlowLayout()
        FormScalingUtil.scaleComponentTree(this.javaClass, contentPanel)
    }

    fun showView() {
        // Clearing first means each call starts from an empty panel, so calling it twice still
        // shows one copy of the notes.
        contentPanel.removeAll();

        // 提示系列
        contentPanel.add(JLabel(AllString.Wizard.integrationMethodTipsText).apply {
            font = Font(null, Font.BOLD, 18)
        })
        // Empty labels act as vertical spacers in the flow layout.
        contentPanel.add(JLabel(""))


        val guideUri = URI("https://sdk.docs.example/docs/index.html#/article/SDK202205171149")
        // Swing renders the HTML text so the anchor looks like a link, but the anchor is not
        // clickable; the ActionListener below opens the page.
        contentPanel.add(JButton().also{ button ->
            button.text = "<html><body>集成流程或变更：请阅读" +
                " <a href=\"${guideUri}\" >\"OmniSDK v2 接入指南\"文档</a></body></html>"

            button.horizontalAlignment = SwingConstants.LEFT
            // With no border or fill painted, the button looks like a plain line of link text.
            button.isBorderPainted = false
            button.isOpaque = false
            button.background = JBColor.WHITE
            button.toolTipText = guideUri.toString()
            button.addActionListener(
                object : ActionListener {
                    override fun actionPerformed(e: ActionEvent?) {
                        // On click, the guide URI opens through the IDE's browser launcher.
                        BrowserLauncher.instance.browse(guideUri)
                    }
                }
            )
        })
        contentPanel.add(JLabel(""))
        contentPanel.add(JLabel("更新1：签名配置方式文件改为 kssyOmniSigning.gradle；具体配置方法请阅读接入文档【签名配置】章节。"))
        contentPanel.add(JLabel(""))
        contentPanel.add(JLabel("事项1：发布计划更新完成，请进行 Gradle Sync 防止缓存造成异常。"))
        contentPanel.add(JLabel("事项2：2023-03：国内部分大渠道开始要求 targetSdk >= 30。"))
        contentPanel.add(JLabel("事项3：kssyOmniSigning.gradle 文件游戏可以更改；如需原始文件，需要删除后再更新发布计划。"))
    }
}
