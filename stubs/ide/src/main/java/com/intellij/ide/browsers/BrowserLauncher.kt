// Stand-in for the IntelliJ Platform's BrowserLauncher (the IDE can't be had here): prints the
// address it would open.
package com.intellij.ide.browsers

import java.net.URI

class BrowserLauncher {
    fun browse(url: String) = println("[BrowserLauncher]: open $url")

    fun browse(uri: URI) = browse(uri.toString())

    companion object {
        @JvmStatic
        val instance = BrowserLauncher()
    }
}
