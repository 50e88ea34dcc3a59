/*
 * A Gson TypeAdapter that reads any JSON value into plain Kotlin values: arrays become lists,
 * objects become insertion-ordered LinkedTreeMaps, and numbers become Int, Long or Double by their
 * text. read calls itself for each element and member, while write passes straight to Gson's
 * default adapter for Any.
 */
package com.velberia.shiyou.omnisdk.build.utils

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class MapDeserializer : TypeAdapter<Any>() {

    private val delegate = Gson().getAdapter(Any::class.java)

    override fun write(out: JsonWriter?, value: Any) {
        delegate.write(out, value)
    }

    @Throws(IOException::class)
    override fun read(`in`: JsonReader): Any? {
        return when (`in`.peek()) {
            JsonToken.BEGIN_ARRAY -> {
                val list = mutableListOf<Any?>()
                `in`.beginArray()
                while (`in`.hasNext()) list.add(read(`in`))
                `in`.endArray()
                list
            }
            JsonToken.BEGIN_OBJECT -> {
                // LinkedTreeMap keeps members in input order; a repeated name keeps the last
                // value.
                val map: MutableMap<String, Any?> = LinkedTreeMap()
                `in`.beginObject()
                while (`in`.hasNext()) map[`in`.nextName()] = read(`in`)
                `in`.endObject()
                map
            }
            JsonToken.STRING -> `in`.nextString()
            JsonToken.NUMBER -> {
                // integral numbers become Int when they fit, otherwise Long
                val dbNum = `in`.nextString()
                // "3" gives Int 3, "3000000000" gives Long, "3.5" and "1e5" give Double.
                if (dbNum.indexOf('.') != -1 || dbNum.contains('e', ignoreCase = true)) dbNum.toDouble() else {
                    // Integral text outside the Long range makes toLong throw
                    // NumberFormatException.
                    if (dbNum.toLong() in Int.MIN_VALUE..Int.MAX_VALUE) dbNum.toInt() else dbNum.toLong()
                }
            }
            JsonToken.BOOLEAN -> `in`.nextBoolean()
            JsonToken.NULL -> {
                `in`.nextNull()
                null
            }
            else -> throw IllegalStateException()
        }
    }
}
