/*
 * Generic, serializable response wrapper whose fields Gson fills from the JSON keys data, message
 * and code; the result list may be null.
 */
package com.velberia.shiyou.omnisdk.build.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ResponseResult<T>(
    @SerializedName("data")
    val result: List<T>?,
    @SerializedName("message")
    val message: String,
    @SerializedName("code")
    val code: Int
) : Serializable
