// Stand-in for the IntelliJ Platform's PasswordSafe (the IDE can't be had here): in memory.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials

class PasswordSafe {
    private val store = mutableMapOf<String, Credentials?>()

    fun set(attributes: CredentialAttributes, credentials: Credentials?) {
        store[attributes.serviceName] = credentials
    }

    fun get(attributes: CredentialAttributes): Credentials? = store[attributes.serviceName]

    companion object {
        @JvmStatic
        val instance = PasswordSafe()
    }
}
