// Stand-in for VasDolly (not served by any registry reachable here): writes a channel into an APK
// so that its signature stays valid.
package com.tencent.vasdolly.writer

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

object ChannelWriter {

    /**
     * The channel goes into the ZIP comment of the EOCD, which the JAR signature does not cover:
     * channel bytes, their length (2 bytes) and CHANNEL_V1_MAGIC. An earlier channel is replaced.
     */
    fun addChannelByV1(apk: File, channel: String) {
        val info = ApkSectionInfo.read(apk, true)
        val channelBytes = channel.toByteArray()
        val comment = stripChannel(info.comment()) + channelBytes +
                ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(channelBytes.size.toShort()).array() +
                CHANNEL_V1_MAGIC
        require(comment.size <= 0xffff) { "channel too long: $channel" }
        val eocd = ByteArray(22).also { info.eocd.duplicate().get(it) }
        ByteBuffer.wrap(eocd).order(ByteOrder.LITTLE_ENDIAN).putShort(20, comment.size.toShort())
        val eocdOffset = apk.length() - info.eocd.capacity()
        RandomAccessFile(apk, "rw").use {
            it.seek(eocdOffset)
            it.write(eocd)
            it.write(comment)
            it.setLength(eocdOffset + eocd.size + comment.size)
        }
    }

    /**
     * The channel goes in as an ID-value pair of the APK Signing Block, which the v2 signature does
     * not cover, and the EOCD's central-directory offset moves by the growth of the block. Without
     * lowMemory, destApk is written whole, its folder made when missing.
     */
    fun addChannelByV2(sectionInfo: ApkSectionInfo, destApk: File, channel: String) {
        val signingBlock = requireNotNull(sectionInfo.signingBlock) { "no APK Signing Block" }
        val pairs = sectionInfo.idValues()
        pairs.remove(CHANNEL_V2_ID)
        pairs[CHANNEL_V2_ID] = channel.toByteArray()
        val pairsSize = pairs.values.sumOf { 12 + it.size }
        val block = ByteBuffer.allocate(pairsSize + 32).order(ByteOrder.LITTLE_ENDIAN)
        block.putLong((pairsSize + 24).toLong())
        pairs.forEach { (id, value) ->
            block.putLong((value.size + 4).toLong()).putInt(id).put(value)
        }
        block.putLong((pairsSize + 24).toLong()).put(APK_SIG_BLOCK_MAGIC.toByteArray())

        val eocd = ByteArray(sectionInfo.eocd.capacity()).also { sectionInfo.eocd.get(it) }
        val cdOffset = sectionInfo.contentsSize + block.capacity()
        ByteBuffer.wrap(eocd).order(ByteOrder.LITTLE_ENDIAN).putInt(16, cdOffset.toInt())
        val centralDir = ByteArray(sectionInfo.centralDir.capacity()).also { sectionInfo.centralDir.get(it) }
        signingBlock.position(signingBlock.capacity())

        destApk.absoluteFile.parentFile.mkdirs()
        RandomAccessFile(destApk, "rw").use {
            if (sectionInfo.lowMemory) {
                it.seek(sectionInfo.contentsSize)
            } else {
                val contents = sectionInfo.contents!!
                it.seek(0)
                it.write(ByteArray(contents.remaining()).also { bytes -> contents.get(bytes) })
            }
            it.write(block.array())
            it.write(centralDir)
            it.write(eocd)
            it.setLength(it.filePointer)
        }
    }

    /**
     * The comment without a channel written by addChannelByV1.
     */
    internal fun stripChannel(comment: ByteArray): ByteArray {
        val channel = readChannel(comment) ?: return comment
        return comment.copyOf(comment.size - channel.size - 2 - CHANNEL_V1_MAGIC.size)
    }

    internal fun readChannel(comment: ByteArray): ByteArray? {
        val end = comment.size - CHANNEL_V1_MAGIC.size
        if (end < 2 || !comment.copyOfRange(end, comment.size).contentEquals(CHANNEL_V1_MAGIC)) return null
        val length = ByteBuffer.wrap(comment, end - 2, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xffff
        if (length > end - 2) return null
        return comment.copyOfRange(end - 2 - length, end - 2)
    }
}
