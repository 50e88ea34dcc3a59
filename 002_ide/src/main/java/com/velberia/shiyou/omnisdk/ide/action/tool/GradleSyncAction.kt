/*
 * Gradle Sync entry that keeps the inherited refresh-all-external-projects behaviour and only
 * swaps the icon and label.
 */
package com.velberia.shiyou.omnisdk.ide.action.tool

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.externalSystem.action.RefreshAllExternalProjectsAction
import icons.StudioIcons

/**
 *
 * 继承Gradle框架的RefreshAllExternalProjectsAction作为Gradle Sync
 */
internal class GradleSyncAction : RefreshAllExternalProjectsAction() {

    override fun update(e: AnActionEvent) {
        // Called first so the inherited enable and visibility logic survives the restyling below.
        super.update(e)

        e.presentation.also {
            it.icon = StudioIcons.Shell.Toolbar.GRADLE_SYNC
            it.text = "Gradle Sync..."
        }

    }
}
