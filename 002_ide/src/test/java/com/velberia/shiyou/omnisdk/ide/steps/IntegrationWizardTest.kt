/*
 * Runs the integration wizard end to end against a ConsoleServer on a free port. The server is
 * reached through the omni.console.url property, set before each test and cleared after. The
 * account step is filled by finding its text fields, told apart by JPasswordField, and its region
 * combo. Later steps are read through their Swing lists and labels. The tests check what blocks
 * canGoForward, what a finished run writes to the project folder and preferences, which tool
 * window is refreshed, and how error replies are shown.
 */
package com.velberia.shiyou.omnisdk.ide.steps

import com.android.tools.idea.wizard.model.ModelWizard
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBList
import com.velberia.shiyou.omnisdk.build.TestPlans
import com.velberia.shiyou.omnisdk.build.entity.PlanChannel
import com.velberia.shiyou.omnisdk.build.utils.fromJson
import com.velberia.shiyou.omnisdk.ide.AllString
import com.velberia.shiyou.omnisdk.ide.TestIde
import com.velberia.shiyou.omnisdk.ide.TestIde.find
import com.velberia.shiyou.omnisdk.ide.getPlanContent
import com.velberia.shiyou.omnisdk.ide.utils.AccountUtils
import com.velberia.shiyou.omnisdk.stubs.console.ConsoleServer
import java.io.File
import javax.swing.JLabel
import javax.swing.JPasswordField
import javax.swing.JTextField
import javax.swing.tree.TreeNode
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class IntegrationWizardTest {

    @TempDir
    lateinit var dir: File

    /**
     * Port 0 lets the system pick a free port, which is read back from console.server.address.
     */
    private val console = ConsoleServer(0)

    @BeforeEach
    fun startConsole() {
        console.start()
        System.setProperty("omni.console.url", "http://localhost:${console.server.address.port}")
    }

    @AfterEach
    fun stopConsole() {
        console.stop()
        System.clearProperty("omni.console.url")
    }

    /**
     * The wizard as IntegrationGuideAction builds it, with the account step filled in.
     */
    private fun wizardAfterAccount(appId: String, appKey: String, project: Project = TestIde.project(dir)): ModelWizard {
        val wizard = ModelWizard.Builder().addStep(WizardStepAccountSetting(project)).build()
        val account = wizard.currentStep.getComponent()
        val fields = account.find<JTextField>()
        // A JPasswordField is also a JTextField, so the AppId field is the first one that is not a
        // password field.
        fields.first { it !is JPasswordField }.text = appId
        fields.first { it is JPasswordField }.text = appKey
        // The region must be chosen, because the account step does not move on without one.
        account.find<ComboBox<String>>().single().selectedItem = AllString.Wizard.china
        return wizard
    }

    @Test
    fun `account step refuses an empty AppId and an unchosen region`() {
        val wizard = ModelWizard.Builder().addStep(WizardStepAccountSetting(TestIde.project(dir))).build()
        val fields = wizard.currentStep.getComponent().find<JTextField>()
        fields.first { it !is JPasswordField }.text = ""
        fields.first { it is JPasswordField }.text = "k"
        assertFalse(wizard.canGoForward())

        fields.first { it !is JPasswordField }.text = "1001"
        // A filled AppId alone is still not enough while the region is unset.
        assertFalse(wizard.canGoForward())
        wizard.currentStep.getComponent().find<ComboBox<String>>().single().selectedItem = AllString.Wizard.global
        assertTrue(wizard.canGoForward())
    }

    @Test
    fun `finishing the wizard generates shiyou, saves the plan and the account, and refreshes the tool window`() {
        TestPlans.gameProject(dir)
        val project = TestIde.project(dir)
        val toolWindow = TestIde.toolWindow(project)
        // A second tool window for another project root shows that the refresh reaches only the
        // project the wizard ran for.
        val otherToolWindow = TestIde.toolWindow(TestIde.project(File(dir, "other")))
        val wizard = wizardAfterAccount("1001", "omni-key-1001", project)
        wizard.goForward()

        val plans = wizard.currentStep.getComponent().find<JBList<Int>>().single()
        // The plans appear in the order 12, 11. Nothing is selected at first, which keeps the
        // wizard from going on.
        assertEquals(listOf(12, 11), (0 until plans.model.size).map { plans.model.getElementAt(it) })
        assertFalse(wizard.canGoForward())
        plans.selectedIndex = 0
        assertTrue(wizard.canGoForward())
        wizard.goForward()

        val channels = wizard.currentStep.getComponent().find<JBList<String>>().single()
        // The plan's five channels in the console's order. Two more goForward calls are needed
        // before the wizard counts as finished.
        assertEquals(listOf("huawei", "douyinzb", "vivo_cn", "bili", "lenovo"), (0 until channels.model.size).map { channels.model.getElementAt(it) })
        wizard.goForward()
        wizard.goForward()

        assertTrue(wizard.isFinished)
        // The second line of a channel strings file shows that the channel resources were fetched
        // and unpacked.
        assertEquals("<resources>", File(dir, "shiyou/huawei/main/res/values/huawei_strings.xml").readLines()[1])
        assertTrue(File(dir, "shiyou/vivo_cn/main/assets/supplierconfig.json").readText().contains("\"appid\": \"vivo-456\""))
        val saved = getPlanContent(project)
        // The plan is saved per project together with the key and the oversea flag, and the china
        // region gives false.
        assertEquals(listOf("1001", "omni-key-1001", "12", "false"), listOf(saved.appId, saved.appKey, saved.planId, saved.oversea.toString()))
        assertEquals(5, saved.planChannels.fromJson<List<PlanChannel>>().size)
        // The key must not end up in the kssyOmniSDK file inside the project folder.
        assertFalse(File(dir, "kssyOmniSDK").readText().contains("omni-key-1001"))
        assertEquals("1001" to "omni-key-1001", AccountUtils.getAccountInfo())
        // Child 2 of the tree root holds one node per channel: five for this project and none for
        // the other.
        assertEquals(5, (toolWindow.tree.model.root as TreeNode).getChildAt(2).childCount)
        assertEquals(0, (otherToolWindow.tree.model.root as TreeNode).getChildAt(2).childCount)
    }

    @Test
    fun `an error reply is shown and the plans step does not go on`() {
        val wizard = wizardAfterAccount("1001", "wrong-key")
        wizard.goForward()

        val labels = wizard.currentStep.getComponent().find<JLabel>().map { it.text }
        // The console's sign error reply is shown as a label with its code and message, and the
        // step stays blocked.
        assertTrue(labels.any { it.startsWith("Error code: 1002, message: sign error") })
        assertFalse(wizard.canGoForward())
    }

    @Test
    fun `a failed channel fetch is shown and the plan channels step does not go on`() {
        val wizard = wizardAfterAccount("1001", "omni-key-1001")
        wizard.goForward()
        wizard.currentStep.getComponent().find<JBList<Int>>().single().selectedIndex = 0
        // The console URL is pointed at an unknown prefix only after the plans loaded, so just the
        // channel fetch fails, with 404.
        System.setProperty("omni.console.url", "http://localhost:${console.server.address.port}/none")
        wizard.goForward()

        val labels = wizard.currentStep.getComponent().find<JLabel>().map { it.text }
        assertTrue(labels.any { it.startsWith("Error code: 404") })
        assertFalse(wizard.canGoForward())
    }
}
