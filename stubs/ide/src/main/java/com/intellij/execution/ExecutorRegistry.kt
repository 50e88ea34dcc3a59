// Stand-in for the IntelliJ Platform's executors (the IDE can't be had here).
package com.intellij.execution

class Executor(val id: String)

class ExecutorRegistry {
    fun getExecutorById(id: String): Executor? = Executor(id)

    companion object {
        private val instance = ExecutorRegistry()

        @JvmStatic
        fun getInstance() = instance
    }
}
