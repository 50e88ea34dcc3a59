/*
 * Checks the wizard's validation helpers and the region and list helpers on literal values.
 * Validators are judged by ERROR severity through isError, except validateString, whose message is
 * compared. dir is a fresh temporary folder for the path checks, and no test depends on another.
 */
package com.velberia.shiyou.omnisdk.ide

import com.android.tools.adtui.validation.Validator
import com.velberia.shiyou.omnisdk.ide.utils.MyWizardUtils
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class RulesTest {

    @TempDir
    lateinit var dir: File

    private fun Validator.Result.isError() = severity == Validator.Severity.ERROR

    @Test
    fun `wizard validators`() {
        assertTrue(MyWizardUtils.validateEmpty("AppId", "").isError())
        assertFalse(MyWizardUtils.validateEmpty("AppId", "1").isError())
        assertEquals("a b", MyWizardUtils.validateString("a", "a", "b").message)
        // Zero is refused while -1 passes, so the rule targets 0 itself rather than every
        // non-positive id.
        assertTrue(MyWizardUtils.validatePlanId(0).isError())
        assertFalse(MyWizardUtils.validatePlanId(-1).isError())
        assertFalse(MyWizardUtils.validatePackageName("com.example.app").isError())
        // An empty segment between two dots makes the package name an error.
        assertTrue(MyWizardUtils.validatePackageName("com..app").isError())
        assertTrue(MyWizardUtils.validateConfigPath(File(dir, "none").path).isError())
        assertFalse(MyWizardUtils.validateConfigPath(dir.path).isError())
        assertFalse(MyWizardUtils.validateProjectFullPath(dir.path, "my_game").isError())
        // Joining dir's parent with dir's name points at a folder that already exists, which is an
        // error. A project name that starts with a digit is refused too.
        assertTrue(MyWizardUtils.validateProjectFullPath(dir.parent, dir.name).isError())
        assertTrue(MyWizardUtils.validateProjectFullPath(dir.path, "1game").isError())
    }

    @Test
    fun `regions map from their labels`() {
        assertEquals("domestic", convertRegion(AllString.Wizard.china))
        assertEquals("oversea", convertRegion(AllString.Wizard.global))
        // The default combo text maps to an empty region, not to either region.
        assertEquals("", convertRegion(AllString.Wizard.defaultComboText))
        assertTrue(isOversea(AllString.Wizard.global))
        assertFalse(isOversea(AllString.Wizard.china))
    }

    @Test
    fun `compare gives the old items missing from the new list`() {
        // compare returns the items of the second list that are absent from the first, keeping
        // duplicates and order. 3 is not in [1, 2] and appears twice, so the result is [3, 3].
        assertEquals(listOf(3, 3), compare(listOf(1, 2), listOf(2, 3, 3)))
        assertEquals(emptyList<Int>(), compare(listOf(1, 2), listOf(2)))
    }
}
