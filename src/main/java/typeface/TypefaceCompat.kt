package typeface

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import java.io.File
import java.io.FileInputStream

// A font file that a font provider gave, with its result code (0 is OK).
class FontInfo(val uri: Uri, val resultCode: Int)

object TypefaceCompat {
    val impl = Impl()

    class Impl {
        // The first font's file, copied to the cache, as a Typeface in [style].
        fun createFromFontInfo(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? {
            val copy = File.createTempFile("font", null, context.cacheDir)
            try {
                context.contentResolver.openFileDescriptor(fonts[0].uri, "r")?.use { fd ->
                    FileInputStream(fd.fileDescriptor).use { input -> copy.outputStream().use { input.copyTo(it) } }
                } ?: return null
                return Typeface.create(Typeface.createFromFile(copy), style)
            } finally {
                copy.delete()
            }
        }
    }
}
