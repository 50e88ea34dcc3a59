/*
 * String constants naming optional plugins; each value equals its name.
 */
package com.velberia.shiyou.omnisdk.build.common

object PluginName {
    const val account = "account"
    const val whale = "whale"
    const val sentry = "sentry"

    const val vk = "vk"

    const val reyun = "reyun"

}
