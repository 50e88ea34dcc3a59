/*
 * Collects what the wizard steps enter into five string properties. When the wizard finishes, it
 * acts on them in a fixed order: store the credentials, run the integration task for the project
 * directory, persist the plan, refresh the tool window tree and show a completion message.
 */
package com.velberia.shiyou.omnisdk.ide.steps

import com.android.tools.idea.observable.core.StringValueProperty
import com.android.tools.idea.wizard.model.WizardModel
import com.intellij.openapi.project.Project
import com.velberia.shiyou.omnisdk.build.entity.SaveModel
import com.velberia.shiyou.omnisdk.build.tasks.CreateShiyouTask
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import com.velberia.shiyou.omnisdk.ide.AllString
import com.velberia.shiyou.omnisdk.ide.isOversea
import com.velberia.shiyou.omnisdk.ide.savePlanContent
import com.velberia.shiyou.omnisdk.ide.OmniMessages
import com.velberia.shiyou.omnisdk.ide.utils.AccountUtils
import com.velberia.shiyou.omnisdk.ide.window.OmniToolWindowManager

/**
 * description: 完成接入向导后平台生成app_key， region， plan_id
 *
 * Project Context模型
 *
 * @param project Project上下文
 */
class ProjectWizardModel(val project: Project) : WizardModel() {

    private val tag = "ProjectWizardModel"

    //AppId
    val projectId = StringValueProperty()

    //AppKey
    val keySign = StringValueProperty()

    //Zone
    val region = StringValueProperty()

    //planId 计划名称
    val planId = StringValueProperty()

    //planId中渠道列表
    val planChannels = StringValueProperty()

    override fun handleFinished() {

        // 初始化SaveModel
        val appId = projectId.toString().trim()
        // Each property is read through toString(). The id, key and plan are trimmed; the region
        // and channel text are not.
        val appKey = keySign.toString().trim()
        // The region only matters as the oversea flag derived from it.
        val oversea = isOversea(region.toString())
        val projectPlanName = planId.toString().trim()
        val planChannelsString = planChannels.toString()
        val saveModel = SaveModel(appId, appKey, projectPlanName, oversea, planChannelsString)

        LogUtils.d(tag, "planId:$projectPlanName")
        LogUtils.d(tag, "planChannels:$planChannelsString")

        //密码转化Char
        val cs = appKey.toCharArray()
        //保存账户信息
        AccountUtils.saveAccountInfo(appId, cs)

        //执行sdk接入任务
        val accountInfo =
            mapOf("appId" to appId, "appKey" to appKey, "oversea" to oversea.toString(), "planId" to projectPlanName)
        // The oversea flag is passed twice: as a Boolean argument and as "true"/"false" text
        // inside the map.
        CreateShiyouTask(project.basePath.toString()).runner(oversea, planChannelsString, accountInfo)

        //保存SaveModel到.shiyou文件夹
        savePlanContent(project, saveModel)
        // 主动刷新
        OmniToolWindowManager.instance.getToolWindow(project)?.refreshTree()
        // Runs last, after the plan is saved and the tree is refreshed.
        OmniMessages.showInfo("OmniSDK", AllString.Wizard.guideFinishTips, project)
    }
}
