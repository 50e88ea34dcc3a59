package com.velberia.shiyou.omnisdk.build.utils

/**
 * Prints debug messages to standard output with the tag in brackets.
 */
object LogUtils {
    @JvmStatic
    fun d(tag: String, message: String) = println("[$tag]: $message")

    @JvmStatic
    fun d(tag: String, flags: String, message: String) = println("[$tag]: $flags, $message")
}
