package com.velberia.shiyou.omnisdk.ide.window

/**
 * Process-wide holder for one tool window. getToolWindow() returns null until init() has run.
 */
class OmniToolWindowManager private constructor() {
    private var omniToolWindow: OmniToolWindow? = null

    fun init(myToolWindow: OmniToolWindow) {
        omniToolWindow = myToolWindow
    }

    fun getToolWindow(): OmniToolWindow? {
        return omniToolWindow
    }

    private object SingletonHolder {
        val holder = OmniToolWindowManager()
    }

    companion object {
        private const val TAG = "ToolWindowsManager# "
        val instance = SingletonHolder.holder
    }


}
