/*
 * Builds the wizard page that collects the base APK, the CPS file and the output folder for a
 * CpsWizardModel. The init block assembles the Swing tree and binds each text field to a model
 * property through bindings. It also registers validators on the two file inputs with
 * validatorPanel. canGoForward follows validatorPanel's error state, so the wizard can only move
 * on once both file paths validate. getComponent hands the wizard the scroll pane that wraps the
 * whole form.
 */
package com.velberia.shiyou.omnisdk.ide.steps.cps

import com.android.tools.adtui.util.FormScalingUtil
import com.android.tools.adtui.validation.Validator
import com.android.tools.adtui.validation.ValidatorPanel
import com.android.tools.idea.observable.BindingsManager
import com.android.tools.idea.observable.core.ObservableBool
import com.android.tools.idea.observable.ui.TextProperty
import com.android.tools.idea.wizard.model.ModelWizardStep
import com.intellij.ide.browsers.BrowserLauncher
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.VerticalFlowLayout
import com.intellij.ui.components.JBScrollPane
import com.velberia.shiyou.omnisdk.ide.AllString
import com.velberia.shiyou.omnisdk.ide.wrappedWithVScroll
import com.velberia.shiyou.omnisdk.ide.utils.MyWizardUtils
import java.awt.Color
import java.awt.Font
import java.io.File
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.text.JTextComponent

/**
 * The step creates its own CpsWizardModel from the same project, so the model's handleFinished
 * works on exactly the paths entered on this page.
 */
class WizardStepCps(private val project: Project) : ModelWizardStep<CpsWizardModel>(
    CpsWizardModel(project), AllString.Wizard.cpsTitle
) {
    lateinit var validatorPanel: ValidatorPanel
    lateinit var rootPanel: JBScrollPane
    lateinit var contentPanel: JPanel
    lateinit var projectLocation: TextFieldWithBrowseButton
    /**
     * configLocation is assigned twice in init. After construction it refers to the CPS file
     * field.
     */
    lateinit var configLocation: TextFieldWithBrowseButton
    /**
     * Holds the two-way links between text fields and model properties for as long as the step
     * lives.
     */
    val bindings: BindingsManager = BindingsManager()

    init {
        contentPanel = JPanel()
        contentPanel.layout = VerticalFlowLayout()
        // Nesting is rootPanel, then validatorPanel, then contentPanel, so validation messages
        // appear with the form and the whole form scrolls.
        validatorPanel = ValidatorPanel(this, contentPanel)
        rootPanel = wrappedWithVScroll(validatorPanel)
        FormScalingUtil.scaleComponentTree(this::class.java, contentPanel)

        contentPanel.add(JPanel().apply {
            layout = VerticalFlowLayout()
            add(JLabel(AllString.Wizard.cpsSubTitle).apply {
                font = Font("Dialog", Font.BOLD, 15)
            })
        })

        contentPanel.add(JPanel().apply {
            layout = VerticalFlowLayout()

            add(JLabel(AllString.Wizard.cpsBaseApk).apply {
                font = Font("Dialog", Font.BOLD, 12)
            })

            configLocation = TextFieldWithBrowseButton().apply {
                addBrowseFolderListener(
                    "Select Base APK File Location",
                    null,
                    null,
                    FileChooserDescriptorFactory.createSingleFileDescriptor(),
                    TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT
                )
            }
            // The binding is two-way: typing or browsing updates model.baseApkFilePath, and the
            // model's value shows in the field.
            bindings.bind(
                model.baseApkFilePath,
                TextProperty(configLocation.childComponent as JTextComponent)
            )
            // The validator re-reads the property instead of using its value argument; its result
            // feeds validatorPanel.hasErrors and so canGoForward.
            validatorPanel.registerValidator(model.baseApkFilePath, object : Validator<String> {
                override fun validate(value: String): Validator.Result {
                    return MyWizardUtils.validateConfigPath(model.baseApkFilePath.get())
                }
            })
            add(configLocation)
        })

        contentPanel.add(JPanel().apply {
            layout = VerticalFlowLayout()

            add(JLabel(AllString.Wizard.cpsCpsFile).apply {
                font = Font("Dialog", Font.BOLD, 12)
            })

            // The same variable is reused here, but the base APK field was already added to its
            // panel, so both fields stay visible.
            configLocation = TextFieldWithBrowseButton().apply {
                addBrowseFolderListener(
                    "Select CPS File Location",
                    null,
                    null,
                    FileChooserDescriptorFactory.createSingleFileDescriptor(),
                    TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT
                )
            }
            bindings.bind(
                model.cpsFilePath,
                TextProperty(configLocation.childComponent as JTextComponent)
            )
            validatorPanel.registerValidator(model.cpsFilePath, object : Validator<String> {
                override fun validate(value: String): Validator.Result {
                    return MyWizardUtils.validateConfigPath(model.cpsFilePath.get())
                }
            })
            add(configLocation)
        })

        contentPanel.add(JPanel().apply {
            layout = VerticalFlowLayout()

            add(JLabel(AllString.Wizard.cpsOutputPath).apply {
                font = Font("Dialog", Font.BOLD, 12)
            })

            projectLocation = TextFieldWithBrowseButton().apply {
                // Default output is basePath/channels-output, so /work/game becomes
                // /work/game/channels-output; with a null basePath, java.io.File yields just
                // channels-output.
                childComponent.text = File(project.basePath, "channels-output").path
                addBrowseFolderListener(
                    "Select Save Location",
                    null,
                    null,
                    FileChooserDescriptorFactory.createSingleFolderDescriptor(),
                    TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT
                )
            }
            // The output path has no registered validator, so its contents never change
            // canGoForward.
            bindings.bind(
                model.outputPath,
                TextProperty(projectLocation.childComponent as JTextComponent)
            )

            add(projectLocation)
        })

        // A plain-text JLabel draws on one line, so the trailing \n does not break lines; each
        // label is its own row in the vertical layout.
        contentPanel.add(JLabel("前置条件:\n"))
        contentPanel.add(JLabel("1. 准备 基础APK 包。\n"))
        contentPanel.add(JLabel("2. 要求 基础APK 进行正式签名，非签名包无法使用。\n"))
        contentPanel.add(JLabel("3. 要求 基础APK 没有通过OmniSDK任何方式打入过CPS信息。"))
        val feiShuCpsHelp = "https://docs.example/docs/cps-jar-help"
        // Anchors inside a button's HTML text are not separately clickable in Swing. Clicking
        // anywhere on the button opens the anchor's page, feiShuCpsHelp.
        contentPanel.add(
            JButton(
                "<html><body>如果GUI出CPS包失败，可以使用 <a href=\"${feiShuCpsHelp}\" >\"Jar-指令\"出CPS包</a>代替，并反馈SDK适配。</body></html>"
            ).apply {
                horizontalAlignment = SwingConstants.LEFT
                // With no border and no opacity, the button reads as an inline text link.
                isBorderPainted = false // 不绘制边框
                isOpaque = false
                background = Color.WHITE
                // Hovering shows the help page address.
                toolTipText = feiShuCpsHelp
                addActionListener {
                    // Opens the help page in the browser configured for the IDE.
                    BrowserLauncher.instance.browse(feiShuCpsHelp)
                }
            }
        )
    }

    /**
     * This is a live observable, so Next/Finish re-enables as soon as both file validators stop
     * reporting errors.
     */
    override fun canGoForward(): ObservableBool {
        return validatorPanel.hasErrors().not()
    }

    /**
     * Returns the scroll pane so the whole form scrolls when the dialog is short.
     */
    override fun getComponent(): JComponent {
        return rootPanel
    }
}
