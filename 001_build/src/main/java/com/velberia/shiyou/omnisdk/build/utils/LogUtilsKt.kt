/*
 * Extension receivers print themselves to standard output after a bracketed tag.
 */
@file:JvmName("LogUtilsKt")

package com.velberia.shiyou.omnisdk.build.utils

fun String.logDebug(tag: String) = println("[$tag]: $this")

fun Any.logDebug(tag: String) = println("[$tag]: $this")
