/*
 * Holds app id, key, plan id and the oversea flag; only planChannels can be reassigned.
 */
package com.velberia.shiyou.omnisdk.build.entity

data class SaveModel(
    val appId: String,
    val appKey: String,
    val planId: String,
    val oversea: Boolean,
    var planChannels: String
)
