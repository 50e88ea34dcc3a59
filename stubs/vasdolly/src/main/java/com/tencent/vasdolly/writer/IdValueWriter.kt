// Stand-in for VasDolly (not served by any registry reachable here): reads the sections of an APK
// once, for ChannelWriter.addChannelByV2 to write each channel APK from.
package com.tencent.vasdolly.writer

import java.io.File

object IdValueWriter {
    /**
     * With lowMemory the entries are not read; the destination must then be a copy of the APK.
     */
    fun getApkSectionInfo(apk: File, lowMemory: Boolean): ApkSectionInfo = ApkSectionInfo.read(apk, lowMemory)
}
