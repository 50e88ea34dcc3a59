// Stand-in for the IntelliJ Platform's notifications (the IDE can't be had here): printed as
// "title: message".
package com.intellij.notification

import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION }

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType)

interface Notifications {
    object Bus {
        @JvmStatic
        fun notify(notification: Notification, project: Project?) {
            println("${notification.title}: ${notification.content}")
        }

        @JvmStatic
        fun notifyAndHide(notification: Notification, project: Project?) = notify(notification, project)
    }
}
