/*
 * Helper functions for the build plugin: loading a ProjectModel from JSON, flattening it to a
 * string map, channel and region checks, version comparison, locating the app module, and string
 * utilities.
 */
package com.velberia.shiyou.omnisdk.build.common

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.build.entity.ProjectModel
import com.velberia.shiyou.omnisdk.build.utils.toJson
import com.velberia.shiyou.omnisdk.build.utils.toMap
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.regex.Pattern
import org.gradle.api.GradleException
import org.gradle.util.VersionNumber

fun isSupportV4Channel(channel: String): Boolean {
    return when (channel) {
        ChannelName.yofun, ChannelName.yuewen, ChannelName.nalan -> true
        else -> false
    }
}

fun convertRegion(isOversea: Boolean): String {
    return if (isOversea) oversea else domestic
}

/**
 * Throws GradleException for a null or missing file; use closes the reader even when Gson fails to
 * parse.
 */
fun getProjectModel(file: File?): ProjectModel {
    if (file == null || !file.exists()) {
        throw GradleException("Extensions ${file?.path} no exists, please set the file.")
    }
    val gson = Gson()
    return InputStreamReader(FileInputStream(file), Charsets.UTF_8).use {
        gson.fromJson(it, object : TypeToken<ProjectModel>() {}.type)
    }
}

/**
 * Serialises model.project to JSON and parses it back into a map, then copies it so callers can
 * add or replace keys.
 */
fun getOmniMap(model: ProjectModel): MutableMap<String, String> {
    return model.project.toJson().toMap().toMutableMap()
}

/**
 * Resolved against the JVM working directory, so the answer depends on where Gradle was started.
 */
fun isSdkDemoSourceBuild(): Boolean {
    return File(System.getProperty("user.dir") + "/buildSrc/src/main/kotlin/VersionBuild.kt").exists()
}

/**
 * Subtracting 32 shifts an ASCII lowercase letter to uppercase, e.g. "huawei" becomes "Huawei";
 * expects a non-empty string starting with a lowercase letter.
 */
fun firstUpperCase(str: String): String {
    val cs = str.toCharArray()
    cs[0] = (cs[0] - 32)
    return String(cs)
}

/**
 * True only when version1 is strictly lower; parts compare numerically, so "1.2.0" vs "1.10.0"
 * gives true.
 */
fun compareVersion(version1: String, version2: String): Boolean {
    val versionNumber1 = VersionNumber.parse(version1)
    val versionNumber2 = VersionNumber.parse(version2)
    return versionNumber1 < versionNumber2
}

/**
 * Walks the tree from rootPath and returns the folder of the first build.gradle that mentions
 * com.android.application; first() throws if there is none.
 */
fun getAppLevelPath(rootPath: String): String {
    return File(rootPath).walk().filter { file ->
        file.isFile && file.extension in listOf("gradle")
    }.filter { file ->
        file.name == "build.gradle"
    }.filter { file ->
        file.readText().contains("com.android.application")
    }.first().parent
}

/**
 * Yields 32 lowercase hex chars; bytes under 0x10 get a leading zero, so 0x0a becomes "0a".
 * Returns null if hashing throws.
 */
fun String.md5(): String? {
    try {
        val md = MessageDigest.getInstance("MD5")
        val hash = md.digest(this.toByteArray(StandardCharsets.UTF_8))
        val hex = StringBuilder(hash.size * 2)
        for (b in hash) {
            if (b.toInt() and 0xFF < 0x10) hex.append("0")
            hex.append(Integer.toHexString(b.toInt() and 0xFF))
        }
        return hex.toString()
    } catch (e: Exception) {
    }
    return null
}

/**
 * Keeps only the ASCII digits, in order: "v1.2.3-beta4" becomes "1234", and input with no digits
 * gives "".
 */
fun String.keepDigital(): String {
    val newString = StringBuffer()
    val matcher = Pattern.compile("\\d").matcher(this)
    while (matcher.find()) {
        newString.append(matcher.group())
    }
    return newString.toString()
}
