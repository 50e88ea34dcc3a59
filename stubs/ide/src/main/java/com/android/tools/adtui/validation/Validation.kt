// Stand-in for Android Studio's validation classes (Android Studio can't be had here): a validator panel
// showing the first error below its component.
package com.android.tools.adtui.validation

import com.android.tools.idea.observable.core.BoolValueProperty
import com.android.tools.idea.observable.core.ObservableBool
import com.android.tools.idea.observable.core.ObservableValue
import com.intellij.openapi.Disposable
import java.awt.BorderLayout
import java.awt.Color
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

fun interface Validator<T> {
    fun validate(value: T): Result

    /**
     * Only OK and ERROR here; Android Studio's Validator.Severity also has INFO and WARNING.
     */
    enum class Severity { OK, ERROR }

    class Result(val severity: Severity, val message: String) {
        companion object {
            @JvmField
            val OK = Result(Severity.OK, "")
        }
    }
}

class ValidatorPanel(parent: Disposable, component: JComponent) : JPanel(BorderLayout()) {
    private val results = mutableListOf<Validator.Result>()
    private val errors = BoolValueProperty(false)
    private val messageLabel = JLabel().apply { foreground = Color(0xC62828) }

    init {
        add(component, BorderLayout.CENTER)
        add(messageLabel, BorderLayout.SOUTH)
    }

    /**
     * The validator runs now and on every change of value.
     */
    fun <T> registerValidator(value: ObservableValue<T>, validator: Validator<in T>) {
        val index = results.size
        results.add(Validator.Result.OK)
        val check = {
            results[index] = validator.validate(value.get())
            val error = results.firstOrNull { it.severity == Validator.Severity.ERROR }
            messageLabel.text = error?.message.orEmpty()
            errors.set(error != null)
        }
        value.addListener(check)
        check()
    }

    fun hasErrors(): ObservableBool = errors
}
