/*
 * When triggered, writes a debug log entry and then, if a project is open, shows a fixed
 * informational message for that project.
 */
package com.velberia.shiyou.omnisdk.ide.action

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import com.velberia.shiyou.omnisdk.ide.OmniMessages

class UpdatePlanChannelAction : AnAction() {

    override fun actionPerformed(event: AnActionEvent) {
        LogUtils.d("UpdatePlanChannelAction", "done")
        // With no project the run block is skipped, so only the log entry is written.
        event.project?.run {
            OmniMessages.showInfo("敬请期待", "功能开发中...", this)
        }
    }

}
