/*
 * Immutable build settings; channels is nullable, so readers must null-check it before iterating.
 */
package com.velberia.shiyou.omnisdk.build.entity

data class BuildConfig(
    val debugMode: Boolean,
    val buildType: String,
    val buildTarget: String,
    val isBuildCps: Boolean,
    val outputsDir: String,
    val buildChannels: String,
    val channels: List<BuildChannelConfig>?
)
