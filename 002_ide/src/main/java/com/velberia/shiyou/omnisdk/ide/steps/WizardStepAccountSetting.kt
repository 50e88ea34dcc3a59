/*
 * Builds the wizard page where the user enters a game app id and key and picks a distribution
 * region, and writes each input into the shared ProjectWizardModel through bindings. Stored
 * account data from AccountUtils pre-fills the two text fields. Each model property also gets a
 * validator, and the ValidatorPanel's error state decides whether the user can move forward. The
 * region combo is not bound directly: its selection is copied into a hidden label, and the label's
 * text is bound to model.region. A WizardStepPlans step built over the same model is returned as
 * the dependent step, and its showView runs when this page proceeds.
 */
package com.velberia.shiyou.omnisdk.ide.steps

import com.android.tools.adtui.util.FormScalingUtil
import com.android.tools.adtui.validation.Validator
import com.android.tools.adtui.validation.ValidatorPanel
import com.android.tools.idea.observable.BindingsManager
import com.android.tools.idea.observable.ui.TextProperty
import com.android.tools.idea.observable.core.ObservableBool
import com.android.tools.idea.wizard.model.ModelWizardStep
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.VerticalFlowLayout
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import com.velberia.shiyou.omnisdk.ide.AllString
import com.velberia.shiyou.omnisdk.ide.wrappedWithVScroll
import com.velberia.shiyou.omnisdk.ide.utils.AccountUtils
import com.velberia.shiyou.omnisdk.ide.utils.MyWizardUtils
import java.awt.Font
import java.awt.event.ItemListener
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JPasswordField
import javax.swing.JTextField

/**
 * 发布平台账号
 */
class WizardStepAccountSetting(project: Project) :
    ModelWizardStep<ProjectWizardModel>(
        ProjectWizardModel(
            project
        ), AllString.Wizard.accountTitle, ImageIcon()
    ) {
    private val tag = "WizardStepAccountSetting";
    private val contentPanel = JPanel()
    private val bindings = BindingsManager()
    /**
     * Shows validation messages for the properties registered in init alongside contentPanel; its
     * hasErrors state feeds canGoForward.
     */
    private val validatorPanel = ValidatorPanel(this, contentPanel)
    /**
     * The wizard displays this scrollable wrapper, so a tall form can still be reached.
     */
    private val rootPanel = wrappedWithVScroll(validatorPanel)
    /**
     * A val without an initializer, so the end of init must assign it; the step uses this step's
     * model, so values entered here are visible to it.
     */
    private val nextView:WizardStepPlans

    override fun getComponent(): JComponent {
        return rootPanel
    }

    /**
     * Forward stays disabled while any registered validator reports an error, for example while
     * the app id field is empty.
     */
    override fun canGoForward(): ObservableBool {
        return validatorPanel.hasErrors().not()
    }

    override fun onProceeding() {
        super.onProceeding()

        LogUtils.d(tag, "onProceeding nextView" )
        // Rebuilds the following page each time the user leaves this one, after the base class
        // handling has run.
        nextView.showView();
    }

    // 子项
    override fun createDependentSteps(): MutableCollection<out ModelWizardStep<*>> {
        // The only dependent step is nextView, which the wizard places after this page.
        val result: MutableCollection<ModelWizardStep<*>> = ArrayList()

        result.add(nextView)

        return result
    }

    init {
        contentPanel.layout = VerticalFlowLayout()


        FormScalingUtil.scaleComponentTree(this.javaClass, contentPanel)

        // 获取帐号信息
        val accountInfo = AccountUtils.getAccountInfo()

        // 游戏id/渠道id
        run {
            val workspace = JPanel()
            workspace.layout = VerticalFlowLayout()
            val label = JLabel(AllString.Wizard.gameAppId)
            label.setFont(Font(null, Font.BOLD, 16))
            workspace.add(label)
            val appIdField = JTextField()
            if (accountInfo.first.isNotEmpty()) {
                appIdField.text = accountInfo.first;
            }

            // Keeps model.projectId in step with the field's text as the user types.
            bindings.bind(
                model.projectId,
                TextProperty(appIdField)
            )
            // This runs when model.projectId changes, checks the field's current text for
            // emptiness and uses the app id caption in any message.
            validatorPanel.registerValidator(
                model.projectId,
                Validator {
                    MyWizardUtils.validateEmpty(
                        AllString.Wizard.gameAppId,
                        appIdField.text
                    )
                })

            workspace.add(appIdField)
            contentPanel.add(workspace)
        }

        // 游戏雪花key/渠道安全key
        run {
            val workspace = JPanel()
            workspace.layout = VerticalFlowLayout()
            val label = JLabel(AllString.Wizard.gameAppKey)
            label.setFont(Font(null, Font.BOLD, 16))
            workspace.add(label)
            // A password field hides the key on screen.
            val keyField = JPasswordField()
            if (accountInfo.second.isNotEmpty()) {
                keyField.text = accountInfo.second;
            }

            bindings.bind(
                model.keySign,
                TextProperty(keyField)
            )
            validatorPanel.registerValidator(
                model.keySign,
                Validator {
                    // password returns a char array, which is turned into a String for the empty
                    // check.
                    MyWizardUtils.validateEmpty(
                        AllString.Wizard.gameAppKey,
                        String(keyField.password)
                    )
                })

            workspace.add(keyField)
            contentPanel.add(workspace)
        }


        // The placeholder item is added first, so it is the initial selection; the hidden label
        // below starts with the same text, so label and combo agree before any event fires.
        val regionCombo = ComboBox<String>();
        regionCombo.addItem(AllString.Wizard.defaultComboText);
        regionCombo.addItem(AllString.Wizard.china);
        regionCombo.addItem(AllString.Wizard.global);
        // An invisible label holds the selected text, because model.region is bound through a
        // TextProperty rather than to the combo.
        val showLabel = JLabel()
        showLabel.setFont(Font(null, Font.BOLD, 16))
        showLabel.isVisible = false;
        showLabel.text = AllString.Wizard.defaultComboText;
        bindings.bind(model.region, TextProperty(showLabel))
        // Compares the label text with the placeholder text and names the region caption in its
        // message.
        validatorPanel.registerValidator(model.region, Validator {
            MyWizardUtils.validateString(
                showLabel.text,
                AllString.Wizard.defaultComboText,
                AllString.Wizard.distributionText
            )
        } )
        regionCombo.addItemListener(ItemListener {
            // The listener ignores the state change. JComboBox fires DESELECTED for the old item
            // before SELECTED for the new one, so the label ends on the new choice. For example,
            // switching from the placeholder to the china entry first writes the placeholder and
            // then the china text.
            ev -> showLabel.text = ev.item.toString()
            LogUtils.d(tag, "regionCombo: " + ev.item.toString() )
        })

        // 发布区域 name
        run {
            val workspace = JPanel()
            workspace.layout = VerticalFlowLayout()
            val label = JLabel(AllString.Wizard.distributionText)
            label.setFont(Font(null, Font.BOLD, 16))
            workspace.add(label)
            workspace.add(regionCombo)
            workspace.add(showLabel);
            contentPanel.add(workspace)

        }

        // Created last, so the step is built from this step's model and project.
        nextView = WizardStepPlans(project, model);
    }


    companion object {
        const val MAX_MODULE_NAME_LENGTH = 30
    }
}
