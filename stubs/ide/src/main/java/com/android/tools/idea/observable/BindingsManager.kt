// Stand-in for Android Studio's BindingsManager (Android Studio can't be had here): one-way bindings.
package com.android.tools.idea.observable

import com.android.tools.idea.observable.core.ObservableValue
import com.android.tools.idea.observable.core.SettableValue

class BindingsManager {
    /**
     * dest takes src's value now and on every change of src.
     */
    fun <T> bind(dest: SettableValue<T>, src: ObservableValue<T>) {
        dest.set(src.get())
        src.addListener { dest.set(src.get()) }
    }
}
