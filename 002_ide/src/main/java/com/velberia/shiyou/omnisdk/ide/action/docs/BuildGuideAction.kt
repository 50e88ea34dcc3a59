/*
 * Opens the build guide page in the system browser when triggered, and takes its menu label from
 * AllString.Action.buildGuide.
 */
package com.velberia.shiyou.omnisdk.ide.action.docs

import com.intellij.ide.browsers.BrowserLauncher
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.velberia.shiyou.omnisdk.ide.AllString

class BuildGuideAction : AnAction() {
    override fun actionPerformed(event: AnActionEvent) {
        // This local shadows the package-level aboutUrl constant, so this action opens its own
        // page.
        val aboutUrl = "https://guide.example/docs/index.html#/article/SDK202205171155"
        BrowserLauncher.instance.browse(aboutUrl)
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.text = AllString.Action.buildGuide
    }
}
