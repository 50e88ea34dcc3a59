/*
 * Makes one channel-tagged copy of a signed APK for each line of a channel list file, using the
 * VasDolly reader, writer and verifier. runner loads the list into channelList, picks V2 or V1
 * mode from the base APK's signatures, and calls the matching generator. Each generator names the
 * output, writes the channel, and unless isFastMode is set, reads the channel back and checks the
 * signature, throwing GradleException on failure. runner appends to channelList and never clears
 * it, so a second call on the same object repeats earlier channels.
 */
package com.velberia.shiyou.omnisdk.build.tasks

import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import com.tencent.vasdolly.reader.ChannelReader
import com.tencent.vasdolly.verify.VerifyApk
import com.tencent.vasdolly.writer.ChannelWriter
import com.tencent.vasdolly.writer.IdValueWriter
import org.gradle.api.GradleException
import java.io.File

class CpsApkBuildTask {

    private val tag = "CpsApkBuildTask# "

    /**
     * Raw lines of the channel file, each either "channel" or "channel,alias"; filled by runner
     * and read by both generators.
     */
    private val channelList = mutableListOf<String>()

    /**
     * Results of judgeChannelPackageMode; DEFAULT_MODE means no signature was found and makes
     * runner throw.
     */
    private val DEFAULT_MODE = -1
    private val V1_MODE = 1
    private val V2_MODE = 2

    /**
     * When true, per-channel verification and the EOCD offset check are skipped; it is never
     * changed in this class, so the checks always run.
     */
    private var isFastMode = false


    fun runner(baseApk: File, channelCpsFile: File, outputDir: File) {
        LogUtils.d(tag, "build cps start-time: ${System.currentTimeMillis()}")
        LogUtils.d(tag, "runner baseApk-exists: ${baseApk.exists()}, ${baseApk.path}; channelFile-exists: ${channelCpsFile.exists()}")
        // The mode depends only on the base APK; the channel file is read either way, and an
        // unknown mode then throws.
        val mode = judgeChannelPackageMode(baseApk)

        channelCpsFile.forEachLine { line ->
            channelList.add(line)
        }

        when (mode) {
            V1_MODE -> {
                LogUtils.d(tag, "$baseApk , ChannelPackageMode = V1 Mode")
                generateV1ChannelApk(baseApk, outputDir)
            }
            V2_MODE -> {
                LogUtils.d(tag, "$baseApk , ChannelPackageMode = V2 Mode")
                generateV2ChannelApk(baseApk, outputDir)
            }
            else -> {
                throw GradleException("not have precise channel package mode")
            }
        }
        LogUtils.d(tag, "build cps end-time: ${System.currentTimeMillis()}")
    }

    private fun generateV1ChannelApk(baseApk: File, outputDir: File) {
        //检查apk是否有V1版本签名
        if (!ChannelReader.containV1Signature(baseApk)) {
            LogUtils.d(
                tag,
                "File ${baseApk.name} not signed by v1 , please check your signingConfig , if not have v1 signature , you can't install Apk below 7.0"
            )
            return
        }

        // A base APK that already carries a V1 channel is left alone and yields no outputs,
        // without an error.
        val testChannel = ChannelReader.getChannelByV1(baseApk)
        testChannel?.let {
            LogUtils.d(tag, "baseApk:${baseApk.absolutePath} has a channel-$testChannel, only ignore")
            return
        }

        LogUtils.d(tag, "------ Task $tag generate v1 channel apk  , begin ------")

        val baseReleaseApkName = baseApk.name

        for (line in channelList) {

            // Text after a second comma is ignored; a line with exactly one comma uses the part
            // after it as the output name.
            val parts = line.split(",")
            val channel = parts[0]

            val outAlias = if (parts.size == 2) parts[1] else ""

            val apkChannelName = getChannelApkName(baseReleaseApkName, channel, outAlias)
            LogUtils.d(tag,"generateV1ChannelApk , channel = $channel , apkChannelName = $apkChannelName")
            val destFile = File(outputDir, apkChannelName)
            // The base is copied over any existing file of that name, and the channel is then
            // written into the copy, so baseApk is not changed.
            baseApk.copyTo(destFile, true)

            ChannelWriter.addChannelByV1(destFile, channel)

            if (!isFastMode){
                // The channel is read back before the signature check, so a failed write is
                // reported as add channel failure and not as a verify failure.
                val channelApkExisted = ChannelReader.verifyChannelByV1(destFile, channel)

                if (channelApkExisted) {
                    LogUtils.d(tag, "generateV1ChannelApk , $destFile add channel success")
                    //只对带渠道号的文件进行校验签名
                    val success = VerifyApk.verifyV1Signature(destFile)
                    if (success) {
                        LogUtils.d(tag, "generateV1ChannelApk , after add channel , apk : $destFile v1 verify success")
                    } else {
                        throw GradleException("generateV1ChannelApk , after add channel , apk : $destFile v1 verify failure")
                    }
                } else {
                    throw GradleException("generateV1ChannelApk , $destFile add channel failure")
                }
            }

        }
        LogUtils.d(tag, "------ Task $tag generate v1 channel apk , end ------")
    }

    private fun generateV2ChannelApk(baseApk: File, outputDir: File) {
        LogUtils.d(tag, "------ Task $tag generate v2 channel apk  , begin ------")

        val baseReleaseApkName = baseApk.name
        // Section info is read once from the base and reused for every channel, which is why it is
        // rewound at the end of each pass.
        val apkSectionInfo = IdValueWriter.getApkSectionInfo(baseApk, false)

        for (line in channelList) {

            val parts = line.split(",")
            val channel = parts[0]

            val outAlias = if (parts.size == 2) parts[1] else ""

            val apkChannelName = getChannelApkName(baseReleaseApkName, channel, outAlias)
            LogUtils.d(tag, "generateV2ChannelApk , channel = $channel , apkChannelName = $apkChannelName")
            val destFile = File(outputDir, apkChannelName)

            // 低内存模式下需要先复制 baseApk
            if (apkSectionInfo.lowMemory) {
                baseApk.copyTo(destFile, true)
            }

            //写入渠道
            ChannelWriter.addChannelByV2(apkSectionInfo, destFile, channel)

            if (!isFastMode) {
                val channelApkExisted = ChannelReader.verifyChannelByV2(destFile, channel)

                if (channelApkExisted) {
                    LogUtils.d(tag, "generateV2ChannelApk , $destFile add channel success")
                    val success = VerifyApk.verifyV2Signature(destFile)
                    if (success) {
                        LogUtils.d(tag, "generateV2ChannelApk , after add channel , apk : $destFile v2 verify success")
                    } else {
                        throw GradleException("generateV2ChannelApk , after add channel , apk : $destFile v2 verify failure")
                    }
                } else {
                    throw GradleException("generateV2ChannelApk , $destFile add channel failure")
                }
            }

            // 用完之后需要重置
            apkSectionInfo.rewind()
            if (!isFastMode) {
                apkSectionInfo.checkEocdCentralDirOffset()
            }
        }
        LogUtils.d(tag, "------ Task $tag generate v2 channel apk , end ------")
    }


    private fun getChannelApkName(
        baseApkName: String,
        channel: String,
        outAlias: String
    ): String {
        // For channel c1: base "app-base.apk" without an alias gives "app-c1.apk" (every "base" is
        // replaced), base "app.apk" gives "cps-c1-app.apk", and alias "x" gives "x.apk" whatever
        // the base name.
        return if (outAlias.isEmpty()) {
            if (baseApkName.contains("base")) {
                baseApkName.replace("base", channel)
            } else {
                "cps-${channel}-${baseApkName}"
            }
        } else {
            "${outAlias}.apk"
        }
    }

    private fun judgeChannelPackageMode(baseApk:File):Int{
        // V2 is tested first, so an APK signed with both schemes is handled in V2 mode.
        return if (ChannelReader.containV2Signature(baseApk)) {
            V2_MODE
        } else if (ChannelReader.containV1Signature(baseApk)){
            V1_MODE
        }else{
            DEFAULT_MODE
        }
    }
}
