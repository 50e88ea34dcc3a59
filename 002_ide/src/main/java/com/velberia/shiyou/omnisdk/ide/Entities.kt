/*
 * Holds a shared message saying a failure is usually network-related and to go back and retry.
 */
package com.velberia.shiyou.omnisdk.ide

const val networkError = "通常是网络问题：返回上一步，重试。"
