/*
 * Opens the guide page held by the package-level aboutUrl constant in the browser, and labels the
 * action from AllString.Action.omniSDKGuide.
 */
package com.velberia.shiyou.omnisdk.ide.action.docs

import com.intellij.ide.browsers.BrowserLauncher
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.velberia.shiyou.omnisdk.ide.AllString

open class OmniSDKGuideAction : AnAction() {
    override fun actionPerformed(event: AnActionEvent) {
        // No local aboutUrl exists here, so this resolves to the top-level constant in the same
        // package.
        BrowserLauncher.instance.browse(aboutUrl)
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.text = AllString.Action.omniSDKGuide
    }
}
