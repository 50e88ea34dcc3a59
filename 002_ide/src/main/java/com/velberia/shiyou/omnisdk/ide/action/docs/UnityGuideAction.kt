/*
 * Opens a Unity guide page in the system browser when triggered, and takes its menu label from
 * AllString.Action.unityGuide.
 */
package com.velberia.shiyou.omnisdk.ide.action.docs

import com.intellij.ide.browsers.BrowserLauncher
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.velberia.shiyou.omnisdk.ide.AllString

/**
 * The empty deprecation message means users of this class get a warning but no replacement hint.
 */
@Deprecated("")
class UnityGuideAction : AnAction() {
    override fun actionPerformed(event: AnActionEvent) {
        val aboutUrl = "https://wiki.example/docs/unity-guide"
        BrowserLauncher.instance.browse(aboutUrl)
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.text = AllString.Action.unityGuide
    }
}
