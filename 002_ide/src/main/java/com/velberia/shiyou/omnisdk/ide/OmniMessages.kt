/*
 * Shows plugin messages either as notifications under the "Omni Messages" group or as a modal info
 * dialog.
 */
package com.velberia.shiyou.omnisdk.ide

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

object OmniMessages {

    private const val OMNI_NOTIFICATION_GROUP_ID = "Omni Messages"

    @JvmStatic
    fun showInfo(
        title: String,
        message: String,
        project: Project?,
        autoHide: Boolean = false
    ) {
        val notification =
            Notification(OMNI_NOTIFICATION_GROUP_ID, title, message, NotificationType.INFORMATION)
        // With autoHide, notifyAndHide removes the balloon on its own; otherwise it stays until
        // the user dismisses it.
        if (autoHide) {
            Notifications.Bus.notifyAndHide(notification, project)
        } else {
            Notifications.Bus.notify(notification, project)
        }
    }

    @JvmStatic
    fun showDialog(title: String, message: String) {
        // showInfoMessage takes the message before the title, which is why the parameters appear
        // swapped here.
        Messages.showInfoMessage(message, title)
    }
}
