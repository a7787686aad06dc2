/*
 * Copies out the Emji entry of an OpenType font's meta table. It walks the table directory and
 * then the meta table's data maps, reading every value big-endian.
 */
package emojidata

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

object MetadataReader {
    private const val META = 0x6D657461 // "meta"
    private const val EMJI = 0x456D6A69 // "Emji"

    // The data of the font's meta table whose tag is Emji.
    fun read(buffer: ByteBuffer): ByteArray {
        // Works on a duplicate, so moving the position below leaves the caller's buffer where it
        // was.
        val font = buffer.duplicate().order(ByteOrder.BIG_ENDIAN)
        val tables = font.getShort(4).toInt() and 0xFFFF
        for (i in 0 until tables) {
            // The directory header is 12 bytes and each table record is 16, so table 2's record
            // starts at 44; the table's offset sits 8 bytes in.
            val record = 12 + 16 * i
            if (font.getInt(record) != META) continue
            val meta = font.getInt(record + 8)
            for (j in 0 until font.getInt(meta + 12)) {
                val map = meta + 16 + 12 * j
                if (font.getInt(map) == EMJI) {
                    val data = ByteArray(font.getInt(map + 8))
                    // Data-map offsets count from the start of the meta table, hence meta plus
                    // offset.
                    font.position(meta + font.getInt(map + 4))
                    font.get(data)
                    return data
                }
            }
        }
        throw IOException("Cannot read metadata.")
    }
}
