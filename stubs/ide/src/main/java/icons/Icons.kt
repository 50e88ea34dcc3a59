// Stand-in for Android Studio's and the Gradle plugin's icons (the IDE can't be had here): plain
// icons.
package icons

import com.intellij.icons.PlainIcon
import java.awt.Color
import javax.swing.Icon

object StudioIcons {
    object Common {
        @JvmField val HELP: Icon = PlainIcon("?")
    }

    object Shell {
        object Toolbar {
            @JvmField val GRADLE_SYNC: Icon = PlainIcon("G", Color(0x2E8B57))
        }
    }
}

object GradleIcons {
    @JvmField val Gradle: Icon = PlainIcon("g", Color(0x2E8B57))
}
