// Stand-in for the IntelliJ Platform's FileUtil (the IDE can't be had here).
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
    @JvmStatic
    fun toSystemDependentName(path: String) = path.replace('/', File.separatorChar)
}
