package com.velberia.shiyou.omnisdk.build.utils

import java.io.File
import java.util.zip.ZipFile

object ZipUtils {

    /**
     * Extracts every entry of zipFile below destPath, overwriting files of the same name. An entry
     * that would land outside destPath is skipped. With deleteZip the archive is removed afterwards,
     * as it is saved inside the folder it is extracted into.
     */
    fun unzip(zipFile: File, destPath: String, deleteZip: Boolean = false) {
        val destDir = File(destPath).canonicalFile
        ZipFile(zipFile).use { zip ->
            zip.entries().asSequence().forEach { entry ->
                val target = File(destDir, entry.name).canonicalFile
                if (!target.toPath().startsWith(destDir.toPath()) || target == destDir) {
                    LogUtils.d("ZipUtils", "skip entry: ${entry.name}")
                    return@forEach
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile.mkdirs()
                    zip.getInputStream(entry).use { input ->
                        target.outputStream().use { output -> input.copyTo(output) }
                    }
                }
            }
        }
        if (deleteZip) {
            zipFile.delete()
        }
    }
}
