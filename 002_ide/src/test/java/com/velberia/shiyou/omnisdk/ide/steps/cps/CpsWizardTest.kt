/*
 * Drives the CPS wizard step through a one-step ModelWizard on a project rooted in a fresh
 * temporary folder, as a user would: fill the path fields, move forward, then check what lands on
 * disk. finish does the filling and finishing shared by the first two tests and returns the folder
 * where the channel APKs should appear. The third test stops before finishing.
 */
package com.velberia.shiyou.omnisdk.ide.steps.cps

import com.android.tools.idea.wizard.model.ModelWizard
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.tencent.vasdolly.reader.ChannelReader
import com.velberia.shiyou.omnisdk.build.TestApks
import com.velberia.shiyou.omnisdk.ide.TestIde
import com.velberia.shiyou.omnisdk.ide.TestIde.find
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class CpsWizardTest {

    @TempDir
    lateinit var dir: File

    /**
     * The wizard as SingleCpsAction builds it, its three fields filled in, finished.
     */
    private fun finish(baseApk: File): File {
        val cpsFile = File(dir, "cps.txt").apply { writeText("huawei\nbili\n") }
        val wizard = ModelWizard.Builder().addStep(WizardStepCps(TestIde.project(dir))).build()
        // Fields are taken in the order find returns them: base APK, channel list file, then
        // output folder.
        val fields = wizard.currentStep.getComponent().find<TextFieldWithBrowseButton>().map { it.childComponent }
        assertEquals(File(dir, "channels-output").path, fields[2].text)
        fields[0].text = baseApk.path
        fields[1].text = cpsFile.path
        assertTrue(wizard.canGoForward())
        wizard.goForward()
        assertTrue(wizard.isFinished)
        // Each channel APK is expected here, under single-channel/cps of the prefilled output
        // folder.
        return File(dir, "channels-output/single-channel/cps")
    }

    @Test
    fun `finish writes the channel apks under the output folder`() {
        val output = finish(TestApks.signed(dir, "game-base-release.apk", v2 = true))

        assertEquals(setOf("game-huawei-release.apk", "game-bili-release.apk"), output.list()!!.toSet())
        // Reads the channel back from the APK's v2 signature block, so the copy must carry bili
        // inside it, not just in its file name.
        assertTrue(ChannelReader.verifyChannelByV2(File(output, "game-bili-release.apk"), "bili"))
    }

    @Test
    fun `an unsigned base apk is skipped, and no completion is shown`() {
        lateinit var output: File
        val printed = TestIde.printed { output = finish(TestApks.unsigned(dir, "game-unsigned.apk")) }
        // finish still asserts that the wizard finished, so an unsigned base must be skipped
        // quietly, leaving no output folder.
        assertFalse(output.exists())
        assertFalse(printed.contains("CPS 打包完成"))
    }

    @Test
    fun `a missing base apk keeps the wizard from finishing`() {
        val wizard = ModelWizard.Builder().addStep(WizardStepCps(TestIde.project(dir))).build()
        wizard.currentStep.getComponent().find<TextFieldWithBrowseButton>()[0].childComponent.text = File(dir, "none.apk").path
        assertFalse(wizard.canGoForward())
    }
}
