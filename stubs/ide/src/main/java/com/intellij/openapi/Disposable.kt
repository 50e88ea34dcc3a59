// Stand-in for the IntelliJ Platform's Disposable (the IDE can't be had here).
package com.intellij.openapi

interface Disposable {
    fun dispose()
}
