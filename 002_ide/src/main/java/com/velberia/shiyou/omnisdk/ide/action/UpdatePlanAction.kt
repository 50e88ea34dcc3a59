/*
 * An IDE action whose only effect, when triggered, is one debug log entry tagged with its class
 * name.
 */
package com.velberia.shiyou.omnisdk.ide.action

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.velberia.shiyou.omnisdk.build.utils.LogUtils

class UpdatePlanAction : AnAction() {

    override fun actionPerformed(event: AnActionEvent) {
        LogUtils.d("UpdatePlanAction", "done")
    }

}
