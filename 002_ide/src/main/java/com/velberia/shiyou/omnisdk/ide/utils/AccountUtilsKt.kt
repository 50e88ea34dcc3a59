/*
 * Holds the key shared by saving and reading the stored account credential.
 */
@file:JvmName("AccountUtilsKt")

package com.velberia.shiyou.omnisdk.ide.utils

internal const val ACCOUNT_INFO_KEY = "account_info"
