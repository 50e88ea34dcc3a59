/*
 * Validators for wizard input fields, each returning Validator.Result.OK or an ERROR result built
 * by errorResult around a message.
 */
package com.velberia.shiyou.omnisdk.ide.utils

import com.android.tools.adtui.validation.Validator
import com.intellij.openapi.util.io.FileUtil
import com.velberia.shiyou.omnisdk.ide.AllString
import com.velberia.shiyou.omnisdk.ide.steps.WizardStepAccountSetting
import java.io.File
import java.util.regex.Pattern

object MyWizardUtils {

    fun validateString(
        content: String,
        labelName: String,
        tag: String
    ): Validator.Result {
        // Fails only when content is exactly labelName, and the message is the label followed by
        // tag. Any other value, empty included, passes.
        if (content == labelName) {
            return errorResult(labelName + " " + tag)
        }
        return Validator.Result.OK
    }

    fun validateEmpty(labelName: String, value: String): Validator.Result {
        return if (value.isEmpty()) {
            errorResult(labelName + " " + AllString.Wizard.validateEmptyText)
        } else {
            Validator.Result.OK
        }
    }

    // ========================= Project验证 ========================================
    private val VALID_PROJECT =
        Pattern.compile("^([a-zA-Z]++([_]?[a-zA-Z0-9]+)*)++$")

    /**
     * Checks run in order and the first failure wins: an empty name, then an existing
     * projectPath/projectName entry, then a pattern mismatch, then a length above
     * MAX_MODULE_NAME_LENGTH.
     */
    fun validateProjectFullPath(projectPath: String, projectName: String): Validator.Result {
        if (projectName.isEmpty()) {
            return errorResult("Please enter a name for the project.")
        } else {
            val loc = File(FileUtil.toSystemDependentName(projectPath), projectName)
            if (loc.exists()) {
                return errorResult("Project location already exists: ${loc.path}")
            } else if (!VALID_PROJECT.matcher(projectName).matches()) {
                return errorResult("Invalid project name: '$projectName' - must be a valid name (letter_with_underscores).")
            } else if (projectName.length > WizardStepAccountSetting.MAX_MODULE_NAME_LENGTH) {
                return errorResult("Invalid project name - must be less than 30 characters.")
            }
        }
        return Validator.Result.OK
    }

    // ========================= package验证 ========================================
    private val VALID_PACKAGE =
        Pattern.compile("^([a-zA-Z]++([_.]?[a-zA-Z0-9]+)*)++$")

    fun validatePackageName(packageName: String): Validator.Result {
        // This pattern has the same shape as the project one, but a single dot may also join
        // parts. So "com.example_x" passes, while "com..x" or a trailing dot fails.
        if (!VALID_PACKAGE.matcher(packageName).matches()) {
            return errorResult("Invalid package name: '$packageName'.")
        }
        return Validator.Result.OK
    }

    // ========================= planId验证 ========================================
    fun validatePlanId(value: Int): Validator.Result {
        // Only zero fails; any other value, negative included, passes.
        if (value == 0) {
            return errorResult(AllString.Wizard.validatePlansEmptyText)
        }
        return Validator.Result.OK
    }

    // ========================= configPath验证 ========================================
    fun validateConfigPath(configPath: String): Validator.Result {
        val file = File(configPath)
        // Only existence is checked, so a directory path passes as well as a file.
        if (!file.exists()) {
            return errorResult("File location not exists")
        }
        return Validator.Result.OK
    }

    fun errorResult(message: String): Validator.Result {
        return Validator.Result(Validator.Severity.ERROR, message)
    }
}
