@file:JvmName("ApplicationPreferencesKt")

package com.velberia.shiyou.omnisdk.ide.preference

/**
 * Preference Key
 */

const val pluginPackage = "com.velberia.shiyou.omnisdk.build.IDEPlugin"

/**
 * 账户信息是否已保存
 */
const val ACCOUNT_INFO_SAVED = "$pluginPackage.account_info_saved"
