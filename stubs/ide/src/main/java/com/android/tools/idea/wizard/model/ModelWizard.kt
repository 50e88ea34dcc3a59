// Stand-in for Android Studio's wizard framework (Android Studio can't be had here): steps over shared
// models, shown one at a time.
package com.android.tools.idea.wizard.model

import com.android.tools.idea.observable.core.BoolValueProperty
import com.android.tools.idea.observable.core.ObservableBool
import com.intellij.openapi.Disposable
import java.awt.CardLayout
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

abstract class WizardModel {
    abstract fun handleFinished()
}

/**
 * Steps here have no shouldShow, so every step and dependent step is shown, unlike Android Studio,
 * where a step can hide itself.
 */
abstract class ModelWizardStep<M : WizardModel>(protected val model: M, val title: String, val icon: Icon? = null) : Disposable {
    abstract fun getComponent(): JComponent

    open fun canGoForward(): ObservableBool = BoolValueProperty(true)

    open fun onEntering() {}

    open fun onProceeding() {}

    open fun createDependentSteps(): Collection<ModelWizardStep<*>> = emptyList()

    internal fun wizardModel(): WizardModel = model

    override fun dispose() {}
}

/**
 * Each step is followed by the steps it depends on, asked for once when the wizard is built. Next
 * calls the step's onProceeding; past the last step the wizard finishes and calls each model's
 * handleFinished once.
 */
class ModelWizard private constructor(firstSteps: List<ModelWizardStep<*>>) {
    val steps: List<ModelWizardStep<*>> = mutableListOf<ModelWizardStep<*>>().also { all ->
        fun addWithDependents(step: ModelWizardStep<*>) {
            all.add(step)
            step.createDependentSteps().forEach { addWithDependents(it) }
        }
        firstSteps.forEach { addWithDependents(it) }
    }
    val contentPanel = JPanel(CardLayout())
    var currentIndex = 0
        private set
    var isFinished = false
        private set
    private val listeners = mutableListOf<() -> Unit>()

    val currentStep get() = steps[currentIndex]
    val onLastStep get() = currentIndex == steps.size - 1

    init {
        steps.forEachIndexed { index, step ->
            contentPanel.add(step.getComponent(), index.toString())
            step.canGoForward().addListener { if (step == currentStep) fireChanged() }
        }
        currentStep.onEntering()
    }

    /**
     * Returns a plain Boolean here; Android Studio's ModelWizard.canGoForward returns an
     * ObservableBool.
     */
    fun canGoForward() = !isFinished && currentStep.canGoForward().get()

    fun canGoBack() = !isFinished && currentIndex > 0

    fun goForward() {
        if (!canGoForward()) return
        currentStep.onProceeding()
        if (onLastStep) {
            isFinished = true
            steps.map { it.wizardModel() }.distinct().forEach { it.handleFinished() }
        } else {
            currentIndex++
            currentStep.onEntering()
        }
        fireChanged()
    }

    fun goBack() {
        if (!canGoBack()) return
        currentIndex--
        fireChanged()
    }

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    private fun fireChanged() {
        (contentPanel.layout as CardLayout).show(contentPanel, currentIndex.toString())
        contentPanel.revalidate()
        contentPanel.repaint()
        listeners.toList().forEach { it() }
    }

    class Builder {
        private val steps = mutableListOf<ModelWizardStep<*>>()

        fun addStep(step: ModelWizardStep<*>) = apply { steps.add(step) }

        fun build() = ModelWizard(steps)
    }
}
