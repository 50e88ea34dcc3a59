/*
 * Encrypts UTF-8 text with AES/CBC/PKCS5Padding into Base64, and decrypts such Base64 back to
 * text. Each instance turns its key and IV strings into 16-byte material and builds a new Cipher
 * for every call. Data passes through an okio cipher sink into an in-memory Buffer, which is then
 * read as Base64 or as UTF-8. The public methods turn any exception into an empty string, and the
 * companion gives one-shot calls with built-in defaults.
 */
package com.velberia.shiyou.omnisdk.build.utils

import com.velberia.shiyou.omnisdk.build.common.md5
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okio.Buffer
import okio.ByteString.Companion.decodeBase64
import okio.buffer
import okio.cipherSink

class AESEncryptUtil(private val secretKey: String, private val secretIv: String) {

    companion object {

        /**
         * 一些敏感的不宜明文的常量建议使用此方法进行加密输出、反编译解密
         * 也可指定偏移量及密钥
         */
        fun encryptBase64(plainContent: String, key: String = defaultKey, iv: String = defaultIv): String {
            return AESEncryptUtil(key, iv).encrypt(plainContent)
        }

        fun decryptBase64(secretContent: String, key: String = defaultKey, iv: String = defaultIv): String {
            return AESEncryptUtil(key, iv).decrypt(secretContent)
        }

        private const val defaultKey = "9336ebf25087d91c"
        private const val defaultIv = "c2500aa590475012"
    }

    private val charsetUtf8 = Charsets.UTF_8

    /**
     * 密钥只能为16/24/32位byte
     */
    private fun getKeyBytes(): ByteArray {
        // Takes the first 16 characters of the md5() result, or the raw key when md5() returns
        // null; 16 ASCII characters encode to the 16 bytes that AES-128 needs.
        return (secretKey.md5()?.substring(0, 16) ?: secretKey).toByteArray(charsetUtf8)
    }

    private fun getIvBytes(): ByteArray {
        return (secretIv.md5()?.substring(0, 16) ?: secretIv).toByteArray(charsetUtf8)
    }

    private fun getEncryptCipher(): Cipher {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = SecretKeySpec(getKeyBytes(), "AES")
        val ivSpec = IvParameterSpec(getIvBytes())
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        return cipher
    }

    private fun getDecryptCipher(): Cipher {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = SecretKeySpec(getKeyBytes(), "AES")
        val ivSpec = IvParameterSpec(getIvBytes())
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
        return cipher
    }

    /**
     * Any exception, such as a key or IV of a length AES rejects, comes back as an empty string
     * instead of being thrown.
     */
    fun encrypt(plainContent: String): String {
        return try {
            encryptAes(plainContent)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 加密
     */
    private fun encryptAes(plainContent: String): String {
        val buffer = Buffer()
        // The last padded block is written only when use closes the cipher sink, so the buffer is
        // read after this block; 5 bytes of text become one 16-byte block, which is 24 Base64
        // characters.
        buffer.cipherSink(getEncryptCipher()).buffer().use {
            it.write(plainContent.toByteArray(charsetUtf8))
            it.flush()
        }
        // okio 中的 Base64
        return buffer.readByteString().base64()
    }


    /**
     * As in encrypt, every exception becomes an empty string, so the result alone doesn't show
     * whether decryption failed.
     */
    fun decrypt(secretContent: String): String {
        return try {
            decryptAes(secretContent)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 解密
     */
    private fun decryptAes(secretContent: String): String {
        val buffer = Buffer()
        buffer.cipherSink(getDecryptCipher()).buffer().use {
            // okio 中的 Base64
            secretContent.decodeBase64()?.let {
                byteString -> it.write(byteString)
            }
            it.flush()
        }
        return buffer.readString(charsetUtf8)
    }
}
