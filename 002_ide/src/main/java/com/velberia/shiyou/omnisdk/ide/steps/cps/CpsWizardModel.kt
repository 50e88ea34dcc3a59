/*
 * Collects the three paths that a CPS wizard gathers. When the wizard finishes, it turns them into
 * files and runs CpsApkBuildTask on the base APK. The step's UI bindings fill the string
 * properties before handleFinished runs. doCps decides whether a build happens, and handleFinished
 * shows the completion dialog only when doCps returns true.
 */
package com.velberia.shiyou.omnisdk.ide.steps.cps

import com.android.tools.idea.observable.core.StringValueProperty
import com.android.tools.idea.wizard.model.WizardModel
import com.intellij.openapi.project.Project
import com.velberia.shiyou.omnisdk.build.tasks.CpsApkBuildTask
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import com.velberia.shiyou.omnisdk.ide.OmniMessages
import java.io.File

class CpsWizardModel(val project: Project) : WizardModel() {
    private val tag = "CpsWizardModel"
    /**
     * WizardStepCps binds each path property to a text field, and handleFinished reads each one
     * once.
     */
    val baseApkFilePath: StringValueProperty = StringValueProperty()
    val cpsFilePath: StringValueProperty = StringValueProperty()
    val outputPath: StringValueProperty = StringValueProperty()

    override fun handleFinished() {
        LogUtils.d(tag, "baseApkFilePath: $baseApkFilePath")
        LogUtils.d(tag, "cpsFilePath: $cpsFilePath")
        LogUtils.d(tag, "outputPath: $outputPath")

        val baseApkFile = File(baseApkFilePath.toString())
        val cpsFile = cpsFilePath.toString()
        val outputFolder = outputPath.toString()

        if (doCps(baseApkFile, cpsFile, outputFolder)) {
            OmniMessages.showDialog("Channel CPS", "CPS 打包完成。")
        }
    }

    /**
     * Returns false when nothing is built: a base APK whose file name contains "unsigned" is
     * skipped, and the dialog says so instead of the completion one.
     */
    private fun doCps(baseApk: File, cpsFilePath: String, outputPath: String): Boolean {
        if (baseApk.name.contains("unsigned")) {
            val message = "无法对未签名apk(${baseApk.name})进行cps出包，跳过"
            LogUtils.d(tag, message)
            OmniMessages.showDialog("Channel CPS", message)
            return false
        } else {
            LogUtils.d(tag, "now start build channel-cps ...")
            val cpsTask = CpsApkBuildTask()
            // Output always goes to a fixed single-channel/cps subfolder under the chosen path, so
            // an output path of /out becomes /out/single-channel/cps/.
            cpsTask.runner(
                baseApk,
                File(cpsFilePath),
                File("$outputPath/single-channel/cps/")
            )

        }
        return true
    }
}
