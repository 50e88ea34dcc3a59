/*
 * Builds an IDE tool window that shows a tree of build targets and turns a double-click on a build
 * leaf into a Gradle command line. The tree has fixed nodes for all-channel and single-channel
 * builds, plus one node per channel read from the project's plan data, and every leaf is labelled
 * "build <buildMap key>". The click handler reads the leaf's parent, and for single-channel leaves
 * its grandparent, to choose the build target and channel. It then adds the check box settings and
 * passes the result to runCommand. The toolbar groups Gradle, tree, plan and documentation
 * actions, and refreshTree rebuilds the tree from the current plan data.
 */
package com.velberia.shiyou.omnisdk.ide.window

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.intellij.icons.AllIcons.Actions
import com.intellij.icons.AllIcons.CodeWithMe
import com.intellij.icons.AllIcons.General
import com.intellij.icons.AllIcons.Nodes
import com.intellij.icons.AllIcons.Toolwindows
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.externalSystem.view.ExternalProjectTree
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.treeStructure.SimpleTree
import com.intellij.util.ui.tree.TreeUtil
import com.velberia.shiyou.omnisdk.build.entity.PlanChannel
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import com.velberia.shiyou.omnisdk.ide.OmniMessages
import com.velberia.shiyou.omnisdk.ide.getPlanChannels
import com.velberia.shiyou.omnisdk.ide.action.docs.ApiAction
import com.velberia.shiyou.omnisdk.ide.action.docs.BuildGuideAction
import com.velberia.shiyou.omnisdk.ide.action.docs.CodeAction
import com.velberia.shiyou.omnisdk.ide.action.docs.HelpAction
import com.velberia.shiyou.omnisdk.ide.action.docs.OmniSDKGuideAction
import com.velberia.shiyou.omnisdk.ide.action.docs.PluginGuideAction
import com.velberia.shiyou.omnisdk.ide.action.docs.VersionAction
import com.velberia.shiyou.omnisdk.ide.action.tool.GradleShowTaskUIAction
import com.velberia.shiyou.omnisdk.ide.action.tool.GradleSyncAction
import com.velberia.shiyou.omnisdk.ide.action.tool.ToolsAction
import com.velberia.shiyou.omnisdk.ide.utils.GradleCommandUtils
import com.velberia.shiyou.omnisdk.ide.action.SingleCpsAction
import com.velberia.shiyou.omnisdk.ide.action.IntegrationGuideAction
import com.velberia.shiyou.omnisdk.ide.action.AccountAction
import icons.StudioIcons.Common
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Box
import javax.swing.JComponent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeSelectionModel

class OmniToolWindow(val project: Project) {

    // log tag
    private val tag = OmniToolWindow::class.java.simpleName + "#"

    /**
     * Must stay lowercase, because the click handler looks for it in the lowercased leaf label.
     */
    private val prefix = "build"
    /**
     * These become Gradle project properties passed as "-P<name>=<value>". The last two names are
     * Gradle task names placed at the end of the command.
     */
    private val extensionBuildType = "setBuildType"
    private val extensionBuildTarget = "setBuildTarget"
    private val extensionDebugMode = "isDebugMode"
    private val extensionBuildChannels = "setBuildChannels"
    private val cmdOmniBuild = "omniChannelsBuild"
    private val omniSyncChannelPlan = "omniSyncChannelPlan"

    /**
     * The click handler compares parent and grandparent labels to these exact strings, so renaming
     * a label here also changes which branch a click takes.
     */
    private val rootLabel = "Channels Tree"
    private val allReleaseLabel = "All Channels Release"
    private val allDebugLabel = "All Channels Debug"
    private val multiChannelsLabel = "Multi-Channels Build"
    private val singleReleaseLabel = "Single Channel Release"
    private val singleDebugLabel = "Single Channel Debug"

    /**
     * Keys become leaf labels and values become the build-type argument. mapOf keeps insertion
     * order, so leaves appear as apk, aab, then apk&aab.
     */
    private val buildMap: Map<String, String> = mapOf(
            "apk" to "-P$extensionBuildType=assemble",
            "aab" to "-P$extensionBuildType=bundle",
            "apk&aab" to "-P$extensionBuildType=assemble,bundle")

    /**
     * This panel is filled by loadView from the init block below.
     */
    val rootContent = SimpleToolWindowPanel(true)

    /**
     * Declared after the labels and buildMap because createTreeNode reads them during
     * construction. Kotlin runs property initializers in declaration order, so moving this above
     * them would read uninitialized values.
     */
    var tree: SimpleTree = ExternalProjectTree(project).apply {
        this.selectionModel?.selectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
        this.model = createTreeNode()
        this.showsRootHandles = true
        this.isEditable = false
    }

    /**
     * Replaces the whole model with one built from freshly read plan data. Nodes expanded in the
     * old model are not carried over.
     */
    fun refreshTree() {
        tree.model = createTreeNode()
    }

    /**
     * The label is computed once at construction and calls getPlanId twice, so it is not updated
     * by refreshTree. The box starts checked, and its state decides whether the plan sync task
     * runs before the build.
     */
    private val planUpdateBox = JBCheckBox("编译前自动更新当前发布计划内容" + if (getPlanId().isEmpty()) "(请先下载发布计划)" else "(planId:${getPlanId()})").apply {
        this.isSelected = true
    }

    /**
     * Its state is sent as "-PisDebugMode=true" or "=false" on every build.
     */
    private val debugModeBox = JBCheckBox("OmniSDK 日志开关(正式发布记得关闭)")

    /**
     * When checked, "--refresh-dependencies" is added to the command.
     */
    private val refreshBox = JBCheckBox("强制刷新依赖 ")

    /**
     * Two rows: debug and refresh boxes on top with glue between them, and the plan box below,
     * pushed left by trailing glue.
     */
    private val verticalBoxGroup = Box.createVerticalBox().apply {
        val top = Box.createHorizontalBox().apply {
            this.add(debugModeBox)
            this.add(Box.createHorizontalGlue())
            this.add(refreshBox)
        }
        val bottom = Box.createHorizontalBox().apply {
            this.add(planUpdateBox)
            this.add(Box.createHorizontalGlue())
        }
        this.add(top)
        this.add(bottom)

    }

    val scrollPane = JBScrollPane(tree)

    /**
     * Check boxes sit above the scrolling tree. This is the content that loadView installs.
     */
    val contentBox: Box = Box.createVerticalBox().apply {
        this.add(verticalBoxGroup)
        this.add(scrollPane)
    }

    /**
     * Appends task names after the arguments. For example, "-PisDebugMode=false
     * -PsetBuildType=assemble -PsetBuildTarget=release" with isUpdatePlan true becomes "...
     * omniSyncChannelPlan omniChannelsBuild", naming the sync task before the build task.
     */
    private fun runCommand(commandArgs: String, isUpdatePlan: Boolean) {

        LogUtils.d(tag, "runCommand command: $commandArgs, isUpdatePlan: $isUpdatePlan")
        val command = if (isUpdatePlan) {
            "$commandArgs $omniSyncChannelPlan $cmdOmniBuild"
        } else {
            "$commandArgs $cmdOmniBuild"
        }

        GradleCommandUtils.runGradle(project, command)

    }

    /**
     * Parses the plan's JSON text into channels sorted by channelName. Any exception, including
     * one from a null parse result, yields an empty list, so a missing or unreadable plan simply
     * produces no channel nodes.
     */
    private fun getChannelList(): List<PlanChannel> {
        return try {
            val result = getPlanChannels(project)
            LogUtils.d(tag, "channelList: $result")
            Gson().fromJson<List<PlanChannel>>(result, object : TypeToken<List<PlanChannel?>?>() {}.type)
                    .sortedWith(compareBy{ it.channelName })

        } catch (e: Exception) {
            emptyList()
        }
    }



    /**
     * The qualified call reaches the package-level function, not this method. Any failure gives an
     * empty string, which the plan check box treats as "no plan downloaded".
     */
    private fun getPlanId(): String {
        return try {
            val result = com.velberia.shiyou.omnisdk.ide.getPlanId(project)
            LogUtils.d(tag, "getPlanId: $result")
            result
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Runs after every property declared above it, so tree, the check boxes and contentBox already
     * exist here.
     */
    init {
        tree.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                super.mouseClicked(e)
                // Only double clicks on a row of the tree count. A click outside any row gives a
                // null path and does nothing.
                if (e.source == tree && e.clickCount == 2) {
                    tree.getPathForLocation(e.x, e.y)?.let { selPath ->
                        val componentName = selPath.lastPathComponent.toString().toLowerCase()
                        LogUtils.d(tag, "Double Click: $componentName")
                        // Build leaves are labelled "$prefix <buildMap key>". A label containing
                        // the lowercased prefix is taken for a build leaf only when the rest is a
                        // buildMap key.
                        if (componentName.contains(prefix)) {

                            LogUtils.d(tag, "Double Click done: $componentName")
                            // For all-channel leaves this is allReleaseLabel or allDebugLabel. For
                            // single-channel leaves it is the channel name.
                            val channel = selPath.parentPath.lastPathComponent.toString()
                            // Stripping "build " leaves the buildMap key. For example, "build
                            // apk&aab" becomes "apk&aab", which maps to
                            // "-PsetBuildType=assemble,bundle". A channel node whose name only
                            // contains "build" has no key, and nothing runs.
                            val buildType = buildMap[componentName.replace("$prefix ", "")] ?: return@let
                            LogUtils.d(tag, "Double Click done-channel: $channel, $buildType")

                            LogUtils.d(tag, "Double Click debugModeBox: ${debugModeBox.isSelected}, refreshBox: ${refreshBox.isSelected}")
                            val refresh = if (refreshBox.isSelected) "--refresh-dependencies" else ""
                            // With debug off, refresh on and leaf "build aab", this starts as
                            // "-PisDebugMode=false -PsetBuildType=bundle --refresh-dependencies".
                            // The target, and for single channels the channel, are appended below.
                            var command = "-P$extensionDebugMode=${debugModeBox.isSelected} $buildType $refresh"

                            when (channel) {
                                // This branch does nothing, so no command runs.
                                rootLabel -> {

                                }

                                allReleaseLabel -> {
                                    command += " -P$extensionBuildTarget=release"
                                    runCommand(command, planUpdateBox.isSelected)
                                }

                                allDebugLabel -> {
                                    command += " -P$extensionBuildTarget=debug"
                                    runCommand(command, planUpdateBox.isSelected)
                                }

                                else -> {
                                    // The grandparent is the single-channel release or debug node.
                                    // Any label other than singleDebugLabel selects release.
                                    val target = selPath.parentPath.parentPath.lastPathComponent.toString()
                                    command += " " + if (target == singleDebugLabel) {
                                        " -P$extensionBuildTarget=debug"
                                    } else {
                                        " -P$extensionBuildTarget=release"
                                    }
                                    // For channel "alpha" under the debug node, the command ends
                                    // with "-PsetBuildTarget=debug -PsetBuildChannels=alpha".
                                    command += " -P$extensionBuildChannels=$channel"
                                    runCommand(command, planUpdateBox.isSelected)
                                }
                            }
                        }
                    }
                }
            }
        })
        // Passing true skips removeAll, since the panel is still empty on first load.
        loadView(project, true)
    }

    /**
     * When isInited is false, the panel is cleared first so the toolbar and content are not added
     * twice.
     */
    private fun loadView(project: Project, isInited: Boolean = false) {
        if (!isInited) {
            rootContent.removeAll()
        }
        rootContent.setToolbar(createToolbar(project = project, toolbarTarget = rootContent))
        rootContent.setContent(contentBox)

    }

    /**
     * Actions appear in the order they are added, with separators splitting them into groups.
     */
    private fun createToolbar(project: Project, toolbarTarget: JComponent): JComponent {

        //1. create action pool
        val toolbarActions = DefaultActionGroup()
        toolbarActions.add(GradleShowTaskUIAction())
        toolbarActions.add(GradleSyncAction())
        toolbarActions.addSeparator()
        toolbarActions.add(object : ToolsAction("Collapseall", Actions.Collapseall) {
            override fun actionPerformed(e: AnActionEvent) {
                // Depth 0 collapses every level below the root.
                TreeUtil.collapseAll(tree, 0)
            }
        })
        toolbarActions.add(object : ToolsAction("Expandall", Actions.Expandall) {
            override fun actionPerformed(e: AnActionEvent) {
                TreeUtil.expandAll(tree)
            }
        })
        toolbarActions.addSeparator()
        toolbarActions.add(object : ToolsAction("Refresh Channels Tree", Actions.Refresh) {
            override fun actionPerformed(e: AnActionEvent) {
                // The message is shown before the tree is rebuilt.
                OmniMessages.showInfo("Refresh", "Finish", project)
                refreshTree()
            }
        })

        // 2. create main tools
        toolbarActions.add(object : SingleCpsAction() {
            // super.update runs first so that the icon set here replaces whatever the base action
            // chose.
            override fun update(e: AnActionEvent) {
                super.update(e)
                e.presentation.icon = Nodes.Class
            }

        })



        toolbarActions.add(object : IntegrationGuideAction() {
            override fun update(e: AnActionEvent) {
                super.update(e)
                // Both the icon and the text are overridden after super.update, so this button
                // shows this label whatever the base class sets.
                e.presentation.icon = Actions.CheckOut
                e.presentation.text = "更新发布计划"
            }

        })

        toolbarActions.addSeparator()

        // 3. Docs
        val docsActions = DefaultActionGroup.createPopupGroup { "Documentation" }
        docsActions.templatePresentation.icon = Toolwindows.Documentation
        docsActions.addSeparator()
        docsActions.add(BuildGuideAction())
        docsActions.addSeparator()
        docsActions.add(OmniSDKGuideAction())
        docsActions.add(ApiAction())
        docsActions.add(CodeAction())
        docsActions.addSeparator()
        docsActions.add(PluginGuideAction())
        docsActions.add(VersionAction())
        docsActions.add(HelpAction())

        // 4. setting
        val settingActions = DefaultActionGroup.createPopupGroup { "Setting" }
        settingActions.templatePresentation.icon = General.GearPlain


        // addAll is given a single action here, so the setting group holds one entry.
        settingActions.addAll(object : AccountAction() {
            override fun update(e: AnActionEvent) {
                super.update(e)
                e.presentation.icon = CodeWithMe.Users
            }

        })

        toolbarActions.add(docsActions)
        toolbarActions.add(settingActions)


        toolbarActions.addSeparator()
        // PluginGuideAction also appears in the documentation group. This copy sits directly on
        // the toolbar with a help icon.
        toolbarActions.add(object : PluginGuideAction() {
            override fun update(e: AnActionEvent) {
                super.update(e)
                e.presentation.icon = Common.HELP
            }
        })


        //2. create toolbar
        val toolbar = ActionManager.getInstance().createActionToolbar("OmniSDK View Toolbar", toolbarActions, true)
        // Makes rootContent the component whose data context the toolbar actions receive.
        toolbar.targetComponent = toolbarTarget
        val component = toolbar.component
        component.border = IdeBorderFactory.createBorder(SideBorder.BOTTOM)
        return component
    }

    /**
     * Root has four children: the all-release and all-debug nodes get build leaves directly, while
     * the two single nodes get one child per channel, each with its own build leaves.
     */
    private fun createTreeNode(): DefaultTreeModel {
        val rootNode = DefaultMutableTreeNode(rootLabel)
        val allReleaseNode = DefaultMutableTreeNode(allReleaseLabel)
        val allDebugNode = DefaultMutableTreeNode(allDebugLabel)

        val singleReleaseNode: DefaultMutableTreeNode = DefaultMutableTreeNode(singleReleaseLabel)
        val singleDebugNode: DefaultMutableTreeNode = DefaultMutableTreeNode(singleDebugLabel)

        rootNode.add(allReleaseNode)
        rootNode.add(allDebugNode)
        rootNode.add(singleReleaseNode)
        rootNode.add(singleDebugNode)



        addBuildTaskNode(allReleaseNode)
        addBuildTaskNode(allDebugNode)

        addChannelTaskNode(singleReleaseNode)
        addChannelTaskNode(singleDebugNode)

        return DefaultTreeModel(rootNode)
    }


    /**
     * Each call reads and parses the plan again, so building one model reads it twice. Each
     * channel gets the same three build leaves.
     */
    private fun addChannelTaskNode(treeNode: DefaultMutableTreeNode) {
        getChannelList().forEach {
            val channel = it.channelName
            val channelNode = DefaultMutableTreeNode(channel)
            this.addBuildTaskNode(channelNode)
            treeNode.add(channelNode)
        }
    }

    /**
     * For example, key "apk" gives a leaf labelled "build apk", which the click handler maps back
     * through buildMap.
     */
    private fun addBuildTaskNode(treeNode: DefaultMutableTreeNode) {
        buildMap.keys.forEach {
            treeNode.add(DefaultMutableTreeNode("$prefix $it"))
        }
    }


}
