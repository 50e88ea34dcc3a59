/*
 * Builds tiny APKs for the CPS task tests. unsigned writes a zip holding one 4096-byte classes.dex
 * entry. signed turns such a zip into an APK signed with apksig, always with the v1 scheme and
 * with v2 when asked. The key lives in a PKCS12 keystore that the JDK's keytool creates once per
 * folder and later calls reuse. The alias and passwords used when loading must therefore match the
 * keytool arguments.
 */
package com.velberia.shiyou.omnisdk.build

import com.android.apksig.ApkSigner
import java.io.File
import java.io.FileInputStream
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Signed base APKs for the CPS tests: a keystore made with the JDK's keytool, a small zip, apksig.
 */
object TestApks {

    fun unsigned(dir: File, name: String): File = File(dir, name).also { apk ->
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("classes.dex"))
            // The entry bytes count 0, 1, ... up to 255 and wrap, because toByte keeps only the
            // low eight bits.
            zip.write(ByteArray(4096) { it.toByte() })
            zip.closeEntry()
        }
    }

    fun signed(dir: File, name: String, v2: Boolean): File {
        val keystore = File(dir, "test.p12")
        // Several signed calls in one test folder share the keystore, so keytool runs only for the
        // first of them.
        if (!keystore.exists()) {
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(
                keytool, "-genkeypair", "-keystore", keystore.path, "-storetype", "PKCS12",
                "-storepass", "password", "-keypass", "password", "-alias", "test", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=test", "-validity", "365"
            ).inheritIO().start()
            // waitFor returns keytool's exit code. Any nonzero code stops the test here instead of
            // failing later when the keystore is loaded.
            check(process.waitFor() == 0) { "keytool failed" }
        }
        val store = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(keystore).use { load(it, "password".toCharArray()) }
        }
        val key = store.getKey("test", "password".toCharArray()) as PrivateKey
        val cert = store.getCertificate("test") as X509Certificate
        val signer = ApkSigner.SignerConfig.Builder("test", key, listOf(cert)).build()
        val output = File(dir, name)
        // The unsigned zip is written as input-<name> and the signed result under name, so input
        // and output are never the same file. v3 is off, so a v2 call yields only v1 and v2
        // signatures.
        ApkSigner.Builder(listOf(signer))
            .setInputApk(unsigned(dir, "input-$name"))
            .setOutputApk(output)
            .setMinSdkVersion(21)
            .setV1SigningEnabled(true)
            .setV2SigningEnabled(v2)
            .setV3SigningEnabled(false)
            .build()
            .sign()
        return output
    }
}
