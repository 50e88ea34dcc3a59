// Stand-in for the IntelliJ Platform's PropertiesComponent (the IDE can't be had here): in memory,
// one store for the application and one for each project.
package com.intellij.ide.util

import com.intellij.openapi.project.Project

class PropertiesComponent {
    private val values = mutableMapOf<String, String>()

    fun getValue(key: String, defaultValue: String): String = values[key] ?: defaultValue

    fun setValue(key: String, value: String) {
        values[key] = value
    }

    companion object {
        private val application = PropertiesComponent()
        private val projects = mutableMapOf<Project, PropertiesComponent>()

        @JvmStatic
        fun getInstance() = application

        @JvmStatic
        fun getInstance(project: Project) = projects.getOrPut(project) { PropertiesComponent() }
    }
}
