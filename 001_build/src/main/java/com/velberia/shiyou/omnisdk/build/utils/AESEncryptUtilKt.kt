/*
 * Adds String extensions that encrypt to, or decrypt from, Base64 with AESEncryptUtil's default
 * key and IV; a failure gives an empty string.
 */
@file:JvmName("AESEncryptUtilKt")

package com.velberia.shiyou.omnisdk.build.utils

/**
 * 获取加密之后的数据，方便打印、查看、拷贝到其他地方使用
 */
fun String.toSecretContent(): String {
    return AESEncryptUtil.encryptBase64(this)
}

/**
 * 获取解密之后的数据，方便逆向查看其中的内容
 */
fun String.toPlainContent(): String {
    return AESEncryptUtil.decryptBase64(this)
}
