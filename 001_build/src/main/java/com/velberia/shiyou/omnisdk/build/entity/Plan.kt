/*
 * Immutable plan record keyed by an integer id, with three string fields.
 */
package com.velberia.shiyou.omnisdk.build.entity

data class Plan(val id: Int, val name: String, val activate: String, val description: String)
