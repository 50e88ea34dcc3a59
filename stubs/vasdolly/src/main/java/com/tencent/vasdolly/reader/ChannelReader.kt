// Stand-in for VasDolly (not served by any registry reachable here): tells the signature schemes of
// an APK and reads back the channel that ChannelWriter wrote.
package com.tencent.vasdolly.reader

import com.tencent.vasdolly.writer.APK_SIGNATURE_SCHEME_V2_ID
import com.tencent.vasdolly.writer.ApkSectionInfo
import com.tencent.vasdolly.writer.CHANNEL_V2_ID
import com.tencent.vasdolly.writer.ChannelWriter
import java.io.File
import java.util.zip.ZipFile

object ChannelReader {

    /**
     * A JAR signature: a .SF file and its signature block under META-INF.
     */
    fun containV1Signature(apk: File): Boolean = ZipFile(apk).use { zip ->
        val names = zip.entries().asSequence().map { it.name.uppercase() }
            .filter { it.startsWith("META-INF/") && !it.substring(9).contains('/') }.toList()
        names.any { it.endsWith(".SF") } && names.any { it.endsWith(".RSA") || it.endsWith(".DSA") || it.endsWith(".EC") }
    }

    /**
     * An APK Signing Block before the central directory, holding a v2 signature.
     */
    fun containV2Signature(apk: File): Boolean =
        ApkSectionInfo.read(apk, true).idValues().containsKey(APK_SIGNATURE_SCHEME_V2_ID)

    fun getChannelByV1(apk: File): String? =
        ChannelWriter.readChannel(ApkSectionInfo.read(apk, true).comment())?.let { String(it) }

    fun verifyChannelByV1(apk: File, channel: String): Boolean = getChannelByV1(apk) == channel

    fun verifyChannelByV2(apk: File, channel: String): Boolean =
        ApkSectionInfo.read(apk, true).idValues()[CHANNEL_V2_ID]?.let { String(it) } == channel
}
