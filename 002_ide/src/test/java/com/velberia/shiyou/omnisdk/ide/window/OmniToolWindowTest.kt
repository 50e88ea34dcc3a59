/*
 * Checks the tool window's build tree against a saved plan: the group and channel nodes it shows,
 * and the Gradle command a double-click prints with the window's check boxes on or off.
 * gradleCommand double-clicks a row by its label path and splits the printed command into
 * arguments.
 */
package com.velberia.shiyou.omnisdk.ide.window

import com.intellij.ui.components.JBCheckBox
import com.intellij.util.ui.tree.TreeUtil
import com.velberia.shiyou.omnisdk.build.TestPlans
import com.velberia.shiyou.omnisdk.build.entity.SaveModel
import com.velberia.shiyou.omnisdk.ide.TestIde
import com.velberia.shiyou.omnisdk.ide.TestIde.find
import com.velberia.shiyou.omnisdk.ide.savePlanContent
import java.awt.event.MouseEvent
import java.io.File
import javax.swing.JTree
import javax.swing.tree.TreeNode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class OmniToolWindowTest {

    @TempDir
    lateinit var dir: File

    private fun TreeNode.labels() = children().toList().map { it.toString() }

    private fun gradleCommand(tree: JTree, vararg labels: String): List<String> {
        TreeUtil.expandAll(tree)
        // Matches the row whose path, without the root, equals the given labels. expandAll runs
        // first because getPathForRow only sees rows that are visible.
        val row = (0 until tree.rowCount).first { tree.getPathForRow(it).path.drop(1).map(Any::toString) == labels.toList() }
        val bounds = tree.getRowBounds(row)
        val printed = TestIde.printed {
            // A MOUSE_CLICKED event with click count 2 at the row's centre, so the node under it
            // gets the double-click.
            tree.dispatchEvent(MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, bounds.centerX.toInt(), bounds.centerY.toInt(), 2, false))
        }
        val line = printed.lines().first { it.startsWith("[Gradle]: in ${dir.path} run: gradle ") }
        // Empty pieces are dropped, so repeated spaces in the printed command don't yield empty
        // arguments.
        return line.removePrefix("[Gradle]: in ${dir.path} run: gradle ").split(" ").filter { it.isNotEmpty() }
    }

    @Test
    fun `tree shows the saved plan's channels and a double-click hands the build to Gradle`() {
        val project = TestIde.project(dir)
        val channels = "[" + TestPlans.channel("huawei") + "," + TestPlans.channel("bili") + "]"
        savePlanContent(project, SaveModel("1001", "key", "12", false, channels))

        val window = TestIde.toolWindow(project)
        val root = window.tree.model.root as TreeNode

        assertEquals(listOf("All Channels Release", "All Channels Debug", "Single Channel Release", "Single Channel Debug"), root.labels())
        assertEquals(listOf("build apk", "build aab", "build apk&aab"), root.getChildAt(0).labels())
        // The channels are saved as huawei then bili but expected as bili, huawei, so the tree
        // must sort them.
        assertEquals(listOf("bili", "huawei"), root.getChildAt(3).labels())
        assertEquals(listOf("build apk", "build aab", "build apk&aab"), root.getChildAt(3).getChildAt(1).labels())

        assertEquals(
            listOf("-PisDebugMode=false", "-PsetBuildType=assemble", "-PsetBuildTarget=release", "omniSyncChannelPlan", "omniChannelsBuild"),
            gradleCommand(window.tree, "All Channels Release", "build apk")
        )

        val boxes = window.rootContent.find<JBCheckBox>()
        boxes.first { it.text.startsWith("OmniSDK 日志开关") }.isSelected = true
        boxes.first { it.text.startsWith("强制刷新依赖") }.isSelected = true
        // Unchecking the plan sync box drops omniSyncChannelPlan from the tasks. The log box turns
        // isDebugMode true, and the refresh box adds --refresh-dependencies.
        boxes.first { it.text.contains("(planId:12)") }.isSelected = false
        assertEquals(
            listOf("-PisDebugMode=true", "-PsetBuildType=bundle", "--refresh-dependencies", "-PsetBuildTarget=debug",
                "-PsetBuildChannels=huawei", "omniChannelsBuild"),
            gradleCommand(window.tree, "Single Channel Debug", "huawei", "build aab")
        )
    }

    @Test
    fun `tree without a saved plan has no channels`() {
        val window = TestIde.toolWindow(TestIde.project(dir))
        // Group 2 is Single Channel Release, which has no channel nodes when no plan is saved.
        assertEquals(0, (window.tree.model.root as TreeNode).getChildAt(2).childCount)
    }
}
