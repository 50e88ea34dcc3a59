// Stand-in for the IntelliJ Platform's credential store classes (the IDE can't be had here).
package com.intellij.credentialStore

class CredentialAttributes(val serviceName: String)

class Credentials(val userName: String?, private val password: CharArray?) {
    fun getPasswordAsString(): String? = password?.let { String(it) }
}

fun generateServiceName(subsystem: String, key: String) = "$subsystem — $key"
