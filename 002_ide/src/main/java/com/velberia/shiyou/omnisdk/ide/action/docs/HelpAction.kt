/*
 * Opens the help page in the system browser when triggered, and takes its menu label from
 * AllString.Action.faq rather than a key named after help.
 */
package com.velberia.shiyou.omnisdk.ide.action.docs

import com.intellij.ide.browsers.BrowserLauncher
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.velberia.shiyou.omnisdk.ide.AllString

class HelpAction : AnAction() {
    override fun actionPerformed(event: AnActionEvent) {
        // The address is fixed in code, so pointing this action elsewhere means editing this
        // string.
        val helpUrl = "https://guide.example/docs/index.html#/article/SDK202205171341"
        BrowserLauncher.instance.browse(helpUrl)
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.text = AllString.Action.faq
    }
}
