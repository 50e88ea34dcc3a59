/*
 * Immutable channel record holding name, class name, artifact id, description and version strings.
 */
package com.velberia.shiyou.omnisdk.build.entity

data class Channel(val channel_name: String, val class_name: String, val artifactId: String, val description: String, val version: String)
