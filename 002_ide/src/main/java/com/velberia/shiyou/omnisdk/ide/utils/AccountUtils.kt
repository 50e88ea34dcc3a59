/*
 * Stores a project id and key sign as one credential in the IDE password safe and reads them back
 * as a pair, and saving also sets an application preference flag. Both directions build their
 * attributes through createCredentialAttributes with ACCOUNT_INFO_KEY, so they reach the same
 * entry.
 */
package com.velberia.shiyou.omnisdk.ide.utils

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import com.velberia.shiyou.omnisdk.ide.preference.ApplicationPreferences

object AccountUtils {

    @JvmStatic
    fun saveAccountInfo(projectId: String, keySign: CharArray) {
        LogUtils.d("AccountUtils", "save info, projectId: $projectId")
        val credentialAttributes = createCredentialAttributes(ACCOUNT_INFO_KEY)
        val credentials = Credentials(projectId, keySign)
        PasswordSafe.instance.set(credentialAttributes, credentials)
        ApplicationPreferences().setAccountInfoSave(true)
    }

    @JvmStatic
    fun getAccountInfo(): Pair<String, String> {
        val credentialAttributes = createCredentialAttributes(ACCOUNT_INFO_KEY)
        val credentials = PasswordSafe.instance.get(credentialAttributes)
        // When nothing is stored, or a part is missing, that part comes back as an empty string
        // rather than null.
        return Pair(credentials?.userName ?: "", credentials?.getPasswordAsString() ?: "")
    }

    @JvmStatic
    fun createCredentialAttributes(key: String): CredentialAttributes {
        return CredentialAttributes(generateServiceName("KSSYOmniPlugin", key))
    }

}
