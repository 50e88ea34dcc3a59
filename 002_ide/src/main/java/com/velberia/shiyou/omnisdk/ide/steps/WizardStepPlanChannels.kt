/*
 * Wizard step that fetches the channel list for a chosen game plan over HTTP, shows the channel
 * names in a scrollable list and writes the list as JSON into model.planChannels. showView must
 * run before the user can go on, because a validator on model.planChannels keeps Next disabled
 * while that value is empty. When the step proceeds, it fills the following integration step,
 * which is held as its only dependent step.
 */
package com.velberia.shiyou.omnisdk.ide.steps

import com.android.tools.adtui.util.FormScalingUtil
import com.android.tools.adtui.validation.Validator
import com.android.tools.adtui.validation.ValidatorPanel
import com.android.tools.idea.observable.BindingsManager
import com.android.tools.idea.observable.core.ObservableBool
import com.android.tools.idea.observable.ui.TextProperty
import com.android.tools.idea.wizard.model.ModelWizardStep
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.VerticalFlowLayout
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.velberia.shiyou.omnisdk.build.entity.PlanChannel
import com.velberia.shiyou.omnisdk.build.network.HttpProxy
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import com.velberia.shiyou.omnisdk.build.utils.toJson
import com.velberia.shiyou.omnisdk.ide.AllString
import com.velberia.shiyou.omnisdk.ide.isOversea
import com.velberia.shiyou.omnisdk.ide.utils.MyWizardUtils
import java.awt.Dimension
import java.awt.Font
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel

class WizardStepPlanChannels (
    project: Project,
    wizardModel: ProjectWizardModel
) : ModelWizardStep<ProjectWizardModel>(wizardModel, AllString.Wizard.planChannelsTitle) {
    /**
     * Prefix for every log line this step writes.
     */
    private val tag = "WizardStepPlanChannels# "

    // 内容面板
    private val contentPanel = JPanel()

    // 绑定
    private val bindings = BindingsManager()

    // 验证器面板
    private val validatorPanel = ValidatorPanel(this, contentPanel)

    // 根面板
    private val rootPanel = validatorPanel

    init {
        contentPanel.layout = VerticalFlowLayout()

        FormScalingUtil.scaleComponentTree(this::class.java, contentPanel)
        // Next stays off until a fetched channel list is bound to model.planChannels.
        validatorPanel.registerValidator(model.planChannels, Validator { value ->
            MyWizardUtils.validateEmpty(AllString.Wizard.planChannelsTitle, value)
        })
    }

    // 下一步
    private val nextView = WizardStepIntegrationV2(project, wizardModel)

    /**
     * 显示当前面板
     * @param planId Int 游戏方案ID
     */
    fun showView(planId: Int) {
        // Clearing here lets showView run again for another plan without stacking the old content
        // under the new.
        contentPanel.removeAll()
        // The earlier plan's label no longer feeds model.planChannels.
        bindings.releaseAll()
        val projectId = model.projectId.toString()
        val keySign = model.keySign.toString()
        val region = model.region.toString()
        // The response is used right away, so showView waits for this request to finish.
        val responseResult = HttpProxy.getPlanChannelList(isOversea(region), projectId, planId, keySign)
        LogUtils.d(tag, "showPlanView: responseResult: $responseResult")
        // A null response fails this check too, and its message then shows null for both code and
        // message.
        if (responseResult?.code == 0 && responseResult.result != null) {
            val channelList = responseResult.result as List<PlanChannel>
            LogUtils.d(tag, "channelList: $channelList")
            val channelNameList = DefaultListModel<String>()
            // Names keep the server's order, and duplicates stay in the list.
            channelList.map { it.channelName }.forEach { channelName ->
                channelNameList.addElement(channelName)
            }
            val componentList = JPanel().apply {
                layout = VerticalFlowLayout()
                add(JBList(channelNameList).apply {
                    setCellRenderer(object : ColoredListCellRenderer<String>() {
                        override fun customizeCellRenderer(
                            list: JList<out String>,
                            value: String,
                            index: Int,
                            selected: Boolean,
                            hasFocus: Boolean
                        ) {
                            // The text is read from channelList by row index instead of from
                            // value. For example, row 2 shows the third PlanChannel's name. This
                            // matches only because channelNameList was filled in the same order.
                            append("渠道: ${channelList[index].channelName}")
                        }
                    })
                })
            }
            val scroll = JBScrollPane().apply {
                // Fixed preferred size of 300 by 180, so long lists scroll instead of growing the
                // wizard.
                preferredSize = Dimension(300, 180)
            }
            val tipLabel = JLabel(AllString.Wizard.planChannelsSubs).apply {
                font = Font("Dialog", Font.BOLD, 16)
            }
            scroll.setViewportView(componentList)
            // This local panel is separate from the rootPanel field, which is the validator panel
            // returned by getComponent.
            val rootPanel = JPanel().apply {
                layout = VerticalFlowLayout()
                add(tipLabel)
                add(scroll)
            }
            contentPanel.add(rootPanel)

            // 将渠道列表以 JSON 绑定到模型
            val channelText = JLabel().apply {
                text = channelList.toJson()
            }
            bindings.bind(model.planChannels, TextProperty(channelText))

        } else {
            // Shows the error in place of the list and drops an earlier plan's channels, so Next
            // stays off. The step stays on screen so the user can go back and retry.
            model.planChannels.set("")
            val message = "Error code: ${responseResult?.code}, message: ${responseResult?.message}" + " \n 通常是网络问题：返回上一步，重试。"
            contentPanel.add(JLabel(message).apply {
                font = Font(null, Font.BOLD, 16)
            })
        }
    }

    override fun getComponent(): JComponent {
        return rootPanel
    }

    /**
     * Forward is allowed only while the validator reports no error, meaning model.planChannels is
     * non-empty.
     */
    override fun canGoForward(): ObservableBool = validatorPanel.hasErrors().not()

    /**
     * The next step is filled here, before the wizard moves on to show it.
     */
    override fun onProceeding() {
        super.onProceeding()
        LogUtils.d(tag, "onProceeding nextView")
        nextView.showView()
    }

    /**
     * The same nextView instance, created once with this step, is returned every time.
     */
    override fun createDependentSteps(): Collection<ModelWizardStep<*>> {
        return arrayListOf(nextView)
    }
}
