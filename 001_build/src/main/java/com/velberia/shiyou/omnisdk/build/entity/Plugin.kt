/*
 * Immutable data record for one plugin: its name, class, artifact, description, account type,
 * account flag and version.
 */
package com.velberia.shiyou.omnisdk.build.entity

data class Plugin(
    val plugin_name: String,
    val class_name: String,
    val artifactId: String,
    val description: String,
    val account_type: Int,
    val is_account: Boolean,
    val version: String
)
