/*
 * Holds the package-level guide address that OmniSDKGuideAction opens.
 */
@file:JvmName("OmniSDKGuideActionKt")

package com.velberia.shiyou.omnisdk.ide.action.docs

const val aboutUrl = "https://guide.example/docs/index.html#/article/SDK202205171149"
