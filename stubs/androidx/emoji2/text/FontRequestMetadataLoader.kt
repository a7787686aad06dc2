// Stand-in for emoji2's FontRequestMetadataLoader (an AAR): asks a font provider for the font.
package androidx.emoji2.text

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.FontsContract
import emoji.MetadataRepo
import typeface.FontInfo

interface LoaderCallback {
    fun onLoaded(repo: MetadataRepo)
    fun onFailed(throwable: Throwable)
}

class FontRequestMetadataLoader(val context: Context, private val provider: Uri) {
    val lock = Any()
    var callback: LoaderCallback? = null

    // The provider's first row gives the font file's id and a result code; no row is "not found" (1).
    fun retrieveFontInfo(): FontInfo {
        val columns = arrayOf(FontsContract.Columns.FILE_ID, FontsContract.Columns.RESULT_CODE)
        context.contentResolver.query(provider, columns, null, null, null)?.use {
            if (it.moveToFirst()) return FontInfo(ContentUris.withAppendedId(provider, it.getLong(0)), it.getInt(1))
        }
        return FontInfo(provider, 1)
    }

    fun cleanUp() {
        synchronized(lock) { callback = null }
    }
}
