package com.velberia.shiyou.omnisdk.ide.steps

// 运行ui Font统一设置的尺寸
const val fontSize = 16
