// Stand-in for the IntelliJ Platform's ApplicationInfo (the IDE can't be had here): the stand-in
// host reports itself as an Android Studio of the 222 line.
package com.intellij.openapi.application

class ApplicationInfo {
    val apiVersion = "AI-222.4459"

    companion object {
        private val instance = ApplicationInfo()

        @JvmStatic
        fun getInstance() = instance
    }
}
