/*
 * Gson maps the JSON keys channel_name, channel_res and data onto these properties; channel_res
 * may be null.
 */
package com.velberia.shiyou.omnisdk.build.entity

import com.google.gson.annotations.SerializedName

data class PlanChannel(@SerializedName("channel_name") val channelName: String, @SerializedName("channel_res") val channelResource: List<PlanChannelResource>?, @SerializedName("data") val channelData: ProjectModel)
