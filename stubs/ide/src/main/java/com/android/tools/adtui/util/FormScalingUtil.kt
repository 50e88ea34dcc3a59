// Stand-in for Android Studio's FormScalingUtil (Android Studio can't be had here): the stand-in runs at scale
// 1, so there is nothing to scale.
package com.android.tools.adtui.util

import javax.swing.JComponent

object FormScalingUtil {
    @JvmStatic
    fun scaleComponentTree(clazz: Class<*>, root: JComponent) {}
}
