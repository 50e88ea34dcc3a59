// Stand-in for Android Studio's observable values (Android Studio can't be had here): only what the plugin
// calls.
package com.android.tools.idea.observable.core

interface ObservableValue<T> {
    fun get(): T
    /**
     * Listeners are plain functions here and cannot be removed, unlike Android Studio's
     * InvalidationListener and removeListener.
     */
    fun addListener(listener: () -> Unit)
}

interface SettableValue<T> {
    fun set(value: T)
}

abstract class AbstractProperty<T>(private var value: T) : ObservableValue<T>, SettableValue<T> {
    private val listeners = mutableListOf<() -> Unit>()

    override fun get() = value

    override fun set(value: T) {
        if (this.value == value) return
        this.value = value
        listeners.toList().forEach { it() }
    }

    override fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }
}

/**
 * Its toString is its value.
 */
class StringValueProperty(value: String = "") : AbstractProperty<String>(value) {
    override fun toString() = get()
}

interface ObservableBool : ObservableValue<Boolean> {
    fun not(): ObservableBool = object : ObservableBool {
        override fun get() = !this@ObservableBool.get()
        override fun addListener(listener: () -> Unit) = this@ObservableBool.addListener(listener)
    }
}

class BoolValueProperty(value: Boolean = false) : AbstractProperty<Boolean>(value), ObservableBool
