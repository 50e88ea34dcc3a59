/*
 * Runs outside work for the build: either an operating-system command, whose stdout is printed and
 * whose non-zero exit is raised as an exception carrying its stderr, or Gradle tasks of another
 * project through the Gradle Tooling API, with that build's output sent to this console. Both
 * calls block until the work ends.
 */
package com.velberia.shiyou.omnisdk.build.utils

import java.io.File
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.gradle.tooling.GradleConnector
import org.gradle.tooling.ProgressEvent
import org.gradle.tooling.internal.consumer.DefaultGradleConnector

object CommandUtils {

    /**
     * Returns true whenever it returns normally, because a non-zero exit throws a RuntimeException
     * whose message is the collected stderr; a failure to start the process is thrown as
     * IOException.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun run(vararg command: String): Boolean {
        println("KSSYOmniPlugin-runCommand, command: ${command.toList()}\n")
        var process: Process? = null
        var error = -1
        try {
            process = ProcessBuilder().command(command.toMutableList()).start()
            val inputStream = process.inputStream
            // Stderr is read on its own thread while stdout is read here, both before waitFor, so
            // the child can't stall on either full pipe.
            val errorStream = process.errorStream
            val errorContent = CompletableFuture.supplyAsync { errorStream.readContent() }
            val output = inputStream.readContent()
            process.waitFor()
            error = process.exitValue()
            println(output)
            println("KSSYOmniPlugin-runCommand end\n")
            if (process.exitValue() != 0) {
                System.err.println(String.format("%s Failed! Please check your command.\n", command[0]))
                throw RuntimeException(errorContent.get())
            }
        } finally {
            // Runs even when reading, waiting or the exit check throws, so the child process is
            // stopped on every path.
            process?.destroy()
        }
        return error == 0
    }

    /**
     * gradleTasks goes to forTasks as a single task name, and arguments are handed on unchanged.
     * run() blocks until the build ends; a failed build comes out of run() as an exception, and
     * use closes the connection in both cases.
     */
    fun runGradleBuildLauncher(rootPath: String, gradleTasks: String, vararg arguments: String) {
        LogUtils.d("CommandUtils", "runGradleCommand rootPath: $rootPath")
        LogUtils.d("CommandUtils", "runGradleCommand gradleTasks: $gradleTasks")
        LogUtils.d("CommandUtils", "runGradleCommand gradleTasks: ${arguments.toList()}")
        (GradleConnector.newConnector() as DefaultGradleConnector)
            .apply {
                forProjectDirectory(File(rootPath))
                // The cast to DefaultGradleConnector is what makes daemonMaxIdleTime available
                // here; a daemon started for this build stops after 10 000 ms without work.
                daemonMaxIdleTime(10 * 1000, TimeUnit.MILLISECONDS)
            }
            .connect().use { connection ->
                connection.newBuild()
                    .forTasks(gradleTasks)
                    .addProgressListener { event: ProgressEvent ->
                        println(event.description)
                    }
                    .withArguments(*arguments)
                    .setStandardOutput(System.out)
                    .setStandardError(System.err)
                    .run()
            }
    }
}
