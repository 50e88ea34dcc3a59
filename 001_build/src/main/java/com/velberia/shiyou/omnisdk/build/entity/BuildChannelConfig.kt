/*
 * Immutable pairing of a channel name with the build type used for it.
 */
package com.velberia.shiyou.omnisdk.build.entity

data class BuildChannelConfig(val channelName: String, val buildType: String)
