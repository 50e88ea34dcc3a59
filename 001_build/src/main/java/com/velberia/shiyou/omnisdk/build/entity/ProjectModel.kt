/*
 * Project record holding plugin and channel lists and a minimum support version; only the untyped
 * project field can be reassigned.
 */
package com.velberia.shiyou.omnisdk.build.entity

data class ProjectModel(
    val package_name: String,
    val version: String,
    val support: String, //所引用sdk插件最低版本号
    val plugin: List<Plugin>,
    val channel: List<Channel>,
    var project: Any
)
