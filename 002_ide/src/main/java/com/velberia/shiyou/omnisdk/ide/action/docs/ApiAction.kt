/*
 * Opens the API documentation page in the system browser when triggered, and takes its menu label
 * from AllString.Action.api.
 */
package com.velberia.shiyou.omnisdk.ide.action.docs

import com.intellij.ide.browsers.BrowserLauncher
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.velberia.shiyou.omnisdk.ide.AllString

class ApiAction : AnAction() {
    override fun actionPerformed(event: AnActionEvent) {
        // This local shadows the package-level aboutUrl constant, so this action opens its own
        // page.
        val aboutUrl = "https://apidocs.example/docs/omni-sdk/api/html/index.html"
        BrowserLauncher.instance.browse(aboutUrl)
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.text = AllString.Action.api
    }
}
