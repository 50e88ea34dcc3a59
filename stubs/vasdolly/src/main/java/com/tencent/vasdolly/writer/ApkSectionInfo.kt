// Stand-in for VasDolly (not served by any registry reachable here): the four sections of an APK,
// as ChannelWriter.addChannelByV2 rewrites them, written from what CpsApkBuildTask calls.
package com.tencent.vasdolly.writer

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

const val APK_SIG_BLOCK_MAGIC = "APK Sig Block 42"
const val APK_SIGNATURE_SCHEME_V2_ID = 0x7109871a
const val CHANNEL_V2_ID = 0x43484e4c
val CHANNEL_V1_MAGIC = "OmniChannelV1".toByteArray()

private const val EOCD_SIGNATURE = 0x06054b50
private const val EOCD_SIZE = 22

/**
 * contents: the ZIP entries, before the APK Signing Block (read only when not lowMemory);
 * signingBlock: the APK Signing Block or null; centralDir and eocd follow it.
 */
class ApkSectionInfo(
    val lowMemory: Boolean,
    val contentsSize: Long,
    val contents: ByteBuffer?,
    val signingBlock: ByteBuffer?,
    val centralDir: ByteBuffer,
    val eocd: ByteBuffer
) {
    fun rewind() {
        contents?.rewind()
        signingBlock?.rewind()
        centralDir.rewind()
        eocd.rewind()
    }

    /**
     * The saved EOCD must still point at the central directory of the base APK.
     */
    fun checkEocdCentralDirOffset() {
        val offset = eocd.getInt(16).toLong() and 0xffffffffL
        val expected = contentsSize + (signingBlock?.capacity() ?: 0)
        if (offset != expected) {
            throw IllegalStateException("EOCD central directory offset $offset, expected $expected")
        }
    }

    /**
     * The ID-value pairs of the APK Signing Block, in order; empty when there is none.
     */
    fun idValues(): LinkedHashMap<Int, ByteArray> {
        val pairs = LinkedHashMap<Int, ByteArray>()
        val block = signingBlock?.duplicate()?.order(ByteOrder.LITTLE_ENDIAN) ?: return pairs
        block.position(8)
        while (block.position() < block.capacity() - 24) {
            val length = block.long.toInt()
            val id = block.int
            val value = ByteArray(length - 4)
            block.get(value)
            pairs[id] = value
        }
        return pairs
    }

    /**
     * The ZIP comment of the EOCD.
     */
    fun comment(): ByteArray = ByteArray(eocd.capacity() - EOCD_SIZE).also {
        eocd.duplicate().apply { position(EOCD_SIZE) }.get(it)
    }

    companion object {
        fun read(apk: File, lowMemory: Boolean = false): ApkSectionInfo {
            RandomAccessFile(apk, "r").use { file ->
                val eocdOffset = findEocd(file)
                val eocd = readBuffer(file, eocdOffset, file.length() - eocdOffset)
                val cdSize = eocd.getInt(12).toLong() and 0xffffffffL
                val cdOffset = eocd.getInt(16).toLong() and 0xffffffffL
                val centralDir = readBuffer(file, cdOffset, cdSize)
                var blockOffset = cdOffset
                if (cdOffset >= 32) {
                    val footer = readBuffer(file, cdOffset - 24, 24)
                    val magic = ByteArray(16).also { footer.position(8); footer.get(it) }
                    if (String(magic) == APK_SIG_BLOCK_MAGIC) {
                        blockOffset = cdOffset - footer.getLong(0) - 8
                    }
                }
                val signingBlock = if (blockOffset < cdOffset) readBuffer(file, blockOffset, cdOffset - blockOffset) else null
                val contents = if (lowMemory) null else readBuffer(file, 0, blockOffset)
                return ApkSectionInfo(lowMemory, blockOffset, contents, signingBlock, centralDir, eocd)
            }
        }

        private fun findEocd(file: RandomAccessFile): Long {
            val length = file.length()
            val tailSize = minOf(length, (EOCD_SIZE + 0xffff).toLong())
            val tail = readBuffer(file, length - tailSize, tailSize)
            for (i in (tailSize - EOCD_SIZE).toInt() downTo 0) {
                val commentLength = tail.getShort(i + 20).toInt() and 0xffff
                if (tail.getInt(i) == EOCD_SIGNATURE && i + EOCD_SIZE + commentLength == tailSize.toInt()) {
                    return length - tailSize + i
                }
            }
            throw IllegalArgumentException("not a zip file: no end of central directory")
        }

        private fun readBuffer(file: RandomAccessFile, offset: Long, size: Long): ByteBuffer {
            val bytes = ByteArray(size.toInt())
            file.seek(offset)
            file.readFully(bytes)
            return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        }
    }
}
