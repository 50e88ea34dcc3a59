// Stand-in for Android Studio's BindingsManager (Android Studio can't be had here): one-way bindings.
package com.android.tools.idea.observable

import com.android.tools.idea.observable.core.ObservableValue
import com.android.tools.idea.observable.core.SettableValue

class BindingsManager {
    private val bindings = mutableListOf<() -> Unit>()

    /**
     * dest takes src's value now and on every change of src, until released.
     */
    fun <T> bind(dest: SettableValue<T>, src: ObservableValue<T>) {
        val update = { dest.set(src.get()) }
        bindings.add(update)
        update()
        src.addListener { if (update in bindings) update() }
    }

    fun releaseAll() = bindings.clear()
}
