package com.velberia.shiyou.omnisdk.ide.preference.accessor

import com.intellij.ide.util.PropertiesComponent

/**
 * Reads and writes string preferences of one PropertiesComponent, application- or project-level.
 */
class PreferenceAccessorImpl(private val propertiesComponent: PropertiesComponent) {

    fun getString(key: String, default: String): String = propertiesComponent.getValue(key, default)

    fun putString(key: String, value: String) {
        propertiesComponent.setValue(key, value)
    }
}
