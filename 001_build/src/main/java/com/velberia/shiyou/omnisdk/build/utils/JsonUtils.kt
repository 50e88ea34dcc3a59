/*
 * Gson-based conversions between objects and JSON text or UTF-8 files; the reified fromJson
 * overloads keep generic types through an anonymous TypeToken, and toMap parses through
 * MapDeserializer.
 */
package com.velberia.shiyou.omnisdk.build.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.lang.reflect.Type
import kotlin.text.Charsets

fun Any.toJson() = Gson().toJson(this)

fun Any.toJson(typeOfSrc: Type) = Gson().toJson(this, typeOfSrc)

inline fun <reified T> String.fromJson() :T = Gson().fromJson(this,object :TypeToken<T>(){}.type)

inline fun <reified T> File.fromJson() :T = InputStreamReader(FileInputStream(this),Charsets.UTF_8).use { Gson().fromJson(it,object :TypeToken<T>(){}.type) }

/**
 * Values keep the kinds MapDeserializer builds, such as numbers, booleans and nested maps, even
 * though the declared value type is String.
 */
fun String.toMap(): Map<String, String> = GsonBuilder()
    .registerTypeAdapter(object : TypeToken<Map<String, String>>() {}.type, MapDeserializer())
    .create()
    .fromJson(this, object : TypeToken<Map<String, String>>() {}.type)

@Deprecated("", ReplaceWith("this.fromJson<T>()"))
fun <T> File.fromJson(classOfT: Class<T>): T = InputStreamReader(FileInputStream(this),Charsets.UTF_8).use { Gson().fromJson(it, classOfT) }

@Deprecated("", ReplaceWith("this.fromJson()"))
fun <T> String.fromJson(clazz: Class<T>): ArrayList<T> {
    val type = object :TypeToken<ArrayList<JsonObject>>(){}.type
    val gson = Gson().fromJson<ArrayList<JsonObject>>(this,type)
    val finalList: ArrayList<T> = arrayListOf()
    for (jsonObject in gson) {
        finalList.add(Gson().fromJson(jsonObject, clazz))
    }
    return finalList
}
