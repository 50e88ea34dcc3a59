/*
 * Immutable resource entry of a plan channel, holding url, type and name strings.
 */
package com.velberia.shiyou.omnisdk.build.entity

data class PlanChannelResource(val url: String, val type: String, val name: String)
