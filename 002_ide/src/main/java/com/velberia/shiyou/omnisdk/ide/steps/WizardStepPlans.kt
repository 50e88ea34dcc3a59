/*
 * Shows a wizard step that fetches the plan list for the project, region and key sign held in the
 * shared ProjectWizardModel and lets the user pick one plan id. showView rebuilds the panel each
 * time it is called: it makes the HTTP request, fills a list, and binds an id label to
 * model.planId. Picking a row writes the id into selectId and the label; the label change updates
 * model.planId, which re-runs the validator that gates canGoForward. On proceeding, selectId is
 * handed to the single WizardStepPlanChannels step that this step declares as its dependent.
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
import com.intellij.ui.ListSpeedSearch
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.velberia.shiyou.omnisdk.build.network.HttpProxy
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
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

import org.jdesktop.swingx.HorizontalLayout

class WizardStepPlans(project: Project, wizardModel: ProjectWizardModel) : ModelWizardStep<ProjectWizardModel>(wizardModel, AllString.Wizard.plansTitle) {

    private val tag = "WizardStepPlans# "

    private val validatorPanel: ValidatorPanel
    private val rootPanel: JPanel
    private val contentPanel = JPanel()
    private val bindings = BindingsManager()
    /**
     * Id of the last picked plan; showView resets it to 0, so a previous visit's choice never
     * carries over into a fresh list.
     */
    private var selectId = 0
    /**
     * Built once in init and reused: the same instance is returned by createDependentSteps and
     * receives selectId in onProceeding.
     */
    private val nextView: WizardStepPlanChannels

    init {
        contentPanel.layout = VerticalFlowLayout()

        // Obtains a validatorPanel which works together with model.planId to color potentially problematic field.
        validatorPanel = ValidatorPanel(this, contentPanel)
        rootPanel = validatorPanel

        // Scales the components in this class according to screen scale factor
        FormScalingUtil.scaleComponentTree(this.javaClass, contentPanel)
        nextView = WizardStepPlanChannels(project, wizardModel)

        // Registered once: the validated value is ignored; the check runs on selectId, so it only
        // refreshes when model.planId changes.
        validatorPanel.registerValidator(model.planId, Validator { value ->
            MyWizardUtils.validatePlanId(selectId)
        })
    }


    /**
     * Clears contentPanel and rebuilds it completely, so repeated calls replace the old list
     * rather than stacking a second copy.
     */
    fun showView() {
        selectId = 0
        contentPanel.removeAll()

        val showIdLabel = JLabel()
        showIdLabel.font = Font(null, Font.BOLD, 16)

        val projectId = model.projectId.toString()
        val keySign = model.keySign.toString()
        val region = model.region.toString()
        // The request runs synchronously inside showView, so the panel is built only after the
        // response (or null) is returned.
        val responseResult = HttpProxy.getPlanList(isOversea(region), projectId, keySign)
        LogUtils.d(tag, "showPlanView: responseResult: $responseResult")
        // Any of three failures leads to the error branch: a null response, a non-zero code, or a
        // null result; a null response prints "null" for both code and message.
        if (responseResult != null && responseResult.code == 0 && responseResult.result != null) {
            val result = responseResult.result!!
            // Highest id first, e.g. ids 3, 7, 5 are listed as 7, 5, 3.
            val planList = result.sortedByDescending { it.id }
            LogUtils.d(tag, "showPlanView: planList: $planList")
            val planIdList = DefaultListModel<Int>()
            planList.map { it.id }.forEach { planIdList.addElement(it) }

            val contentPlan = JPanel()
            contentPlan.layout = VerticalFlowLayout()

            val jList = JBList(planIdList)
            jList.font = Font(null, Font.BOLD, 14)
            jList.cellRenderer = object : ColoredListCellRenderer<Int>() {
                override fun customizeCellRenderer(list: JList<out Int>, value: Int, index: Int, selected: Boolean, hasFocus: Boolean) {
                    // planList[index] matches the row because planIdList was filled from planList
                    // in the same sorted order.
                    append("ID-$value, ${planList[index].name}: ${planList[index].description}")
                }
            }
            jList.addListSelectionListener {
                val selectedIndices = jList.selectedIndices
                val listModel = jList.model
                // If several rows are selected, each one overwrites selectId in turn, so the last
                // selected index wins.
                for (index in selectedIndices) {
                    val elementAt = listModel.getElementAt(index)
                    selectId = elementAt as Int
                    // Changing the label text is what pushes the value into model.planId through
                    // the binding made in addTips, which in turn triggers the validator.
                    showIdLabel.text = " $selectId"
                    println("选中: $index = $selectId")
                }
            }
            ListSpeedSearch(jList)

            contentPlan.add(jList)

            val scroll = JBScrollPane()
            scroll.preferredSize = Dimension(300, 200)
            scroll.setViewportView(contentPlan)

            contentPanel.add(scroll)
        } else {
            val message = "Error code: ${responseResult?.code}, message: ${responseResult?.message} \n 通常是网络问题：返回上一步，重试。"
            val label = JLabel(message)
            label.font = Font(null, Font.BOLD, 16)
            contentPanel.add(label)
            
            // The error path still adds the id label, and forward stays gated on selectId.
            addTips(showIdLabel, true)
            return
        }

        addTips(showIdLabel)
    }

    private fun addTips(showIdLabel: JLabel, isError: Boolean = false) {
        val contentTips = JPanel()
        contentTips.layout = HorizontalLayout()
        if (!isError) {
            val labelTips = JLabel(AllString.Wizard.plansTips)
            labelTips.font = Font(null, Font.BOLD, 16)
            contentTips.add(labelTips)
        }

        // Only the newest label feeds model.planId; the earlier visits' bindings are released.
        bindings.releaseAll()
        // The label is the source and model.planId the target, so the model follows whatever text
        // the label shows.
        bindings.bind(model.planId, TextProperty(showIdLabel))
        contentTips.add(showIdLabel)
        contentPanel.add(contentTips)
    }

    override fun getComponent(): JComponent {
        return rootPanel
    }

    override fun canGoForward(): ObservableBool {
        // Forward is enabled only while the planId validator, which checks selectId, reports no
        // error.
        return validatorPanel.hasErrors().not()
    }

    override fun onProceeding() {
        super.onProceeding()
        LogUtils.d(tag, "onProceeding nextView")
        // Passes the raw selectId rather than model.planId, so the next step gets the int picked
        // from the list.
        nextView.showView(selectId)
    }

    override fun createDependentSteps(): MutableCollection<out ModelWizardStep<*>> {
        return arrayListOf(nextView)
    }
}
