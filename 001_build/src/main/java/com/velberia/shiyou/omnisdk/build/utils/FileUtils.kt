/*
 * Extension helpers that create files and parent directories, copy files, and read or write UTF-8
 * text through Okio buffered sources and sinks. Each writer opens its own sink, where append picks
 * adding over replacing, and closes it before returning, except the overload that returns the
 * sink. Text writers and File.readContent print IOExceptions rather than throw them.
 */
package com.velberia.shiyou.omnisdk.build.utils

import okio.BufferedSink
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * With delete set, an existing file is replaced by an empty one; a missing file is created
 * whatever delete is.
 */
fun File.isExistsOrCreate(delete: Boolean = false) =
    if (exists()) {
        if (delete) {
            this.delete()
            createNewFile()
        } else {
        }
    } else {
        println("createNewFile: ${createNewFile()}")
    }

/**
 * Makes the directories before the last '/', so "out/a/b.txt" creates "out/a".
 */
fun String.isExistsPath() =
    substring(0, lastIndexOf('/')).run {
        File(this).run {
            if (exists().not()) {
                mkdirs()
            }
        }
    }

fun String.copyTo(targetPath: String, overwrite: Boolean = false) = File(this).copyTo(File(targetPath), overwrite)

fun File.writeContent(content: String, append: Boolean = false) {
    try {
        sink(append).buffer().use {
            it.writeUtf8(content)
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

/**
 * A read or write error is thrown to the caller, so a partly written file is never taken for a
 * whole one.
 */
@Throws(IOException::class)
fun File.writeContent(inputStream: InputStream, append: Boolean = false) {
    val source = inputStream.source().buffer()
    val sink = sink(append).buffer()
    source.use{input->
        sink.use{output->
            output.writeAll(input)
        }
    }
}

fun File.writeLine(line: String, append: Boolean = false) {
    try {
        sink(append).buffer().use {
            it.writeln(line)
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

/**
 * The caller must close the returned sink to flush and release the file.
 */
fun File.writeLine(append: Boolean = false) = sink(append).buffer()

fun File.writeLine(lineList: List<String>, append: Boolean = false) {
    try {
        sink(append).buffer().use {
            lineList.forEach { line ->
                it.writeln(line)
            }
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

fun BufferedSink.writeln(line: String) = writeUtf8("$line\n")

/**
 * On failure the initial empty content is returned.
 */
fun File.readContent(): String {
    var content = ""
    try {
        source().buffer().use {
            content = it.readUtf8()
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }catch (e: Exception){

    }
    return content
}

fun InputStream.readContent() = source().buffer().readUtf8()
