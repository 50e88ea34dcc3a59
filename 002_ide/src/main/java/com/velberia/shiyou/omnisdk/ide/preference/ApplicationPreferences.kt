/*
 * Keeps application-wide flags as strings in the global PropertiesComponent, through the accessor.
 */
package com.velberia.shiyou.omnisdk.ide.preference

import com.intellij.ide.util.PropertiesComponent
import com.velberia.shiyou.omnisdk.ide.preference.accessor.PreferenceAccessorImpl

/**
 * 应用级Preference
 *
 */
class ApplicationPreferences {

    private val preferenceAccessor = PreferenceAccessorImpl(PropertiesComponent.getInstance())


    /**
     * A missing key falls back to "false", and any text other than "true" (in any case) reads as
     * false.
     */
    fun isAccountInfoSaved() =
        preferenceAccessor.getString(ACCOUNT_INFO_SAVED, "false").toBoolean()


    /**
     * Calling with no argument clears the flag.
     */
    fun setAccountInfoSave(value: Boolean = false) {
        preferenceAccessor.putString(ACCOUNT_INFO_SAVED, value.toString())
    }


}
