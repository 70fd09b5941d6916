/*
 * Applies a bsdiff patch (BSDIFF40): a 32-byte header, then bzip2-compressed control, diff and
 * extra blocks. Each control triple adds diff bytes to the old file, copies extra bytes, then seeks
 * in the old file.
 */
package com.ixnetro.app

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream
import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

object BsPatch {
    private fun offtin(b: ByteArray, at: Int): Long {
        var y = 0L
        for (i in 7 downTo 0) y = y * 256 + (b[at + i].toInt() and 0xff).let { if (i == 7) it and 0x7f else it }
        return if (b[at + 7].toInt() and 0x80 != 0) -y else y
    }

    private fun block(p: ByteArray, from: Int, len: Long): DataInputStream {
        if (len < 0 || from + len > p.size) throw IOException("corrupt_patch")
        return DataInputStream(BZip2CompressorInputStream(p.inputStream(from, len.toInt())))
    }

    private fun InputStream.readLong8(buf: ByteArray): Long { DataInputStream(this).readFully(buf, 0, 8); return offtin(buf, 0) }

    fun apply(installed: File, patch: File, out: File) {
        val p = patch.readBytes()
        if (p.size < 32 || String(p, 0, 8, Charsets.US_ASCII) != "BSDIFF40") throw IOException("bad_patch_header")
        val ctrlLen = offtin(p, 8); val diffLen = offtin(p, 16); val newSize = offtin(p, 24)
        if (newSize < 0 || newSize > Int.MAX_VALUE) throw IOException("corrupt_patch")
        val ctrl = block(p, 32, ctrlLen)
        val diff = block(p, (32 + ctrlLen).toInt(), diffLen)
        val extra = block(p, (32 + ctrlLen + diffLen).toInt(), p.size - 32 - ctrlLen - diffLen)
        val old = installed.readBytes()
        val new = ByteArray(newSize.toInt())
        val buf = ByteArray(8)
        var oldPos = 0L; var newPos = 0
        while (newPos < newSize) {
            val add = ctrl.readLong8(buf); val copy = ctrl.readLong8(buf); val seek = ctrl.readLong8(buf)
            if (add < 0 || newPos + add > newSize) throw IOException("corrupt_patch")
            diff.readFully(new, newPos, add.toInt())
            for (i in 0 until add.toInt()) {
                val o = oldPos + i
                if (o in 0 until old.size) new[newPos + i] = (new[newPos + i] + old[o.toInt()]).toByte()
            }
            newPos += add.toInt(); oldPos += add
            if (copy < 0 || newPos + copy > newSize) throw IOException("corrupt_patch")
            extra.readFully(new, newPos, copy.toInt())
            newPos += copy.toInt(); oldPos += seek
        }
        out.writeBytes(new)
    }
}
