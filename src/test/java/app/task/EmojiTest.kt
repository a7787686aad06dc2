/*
 * Robolectric tests for a K_EMOJI_LOAD TaskRunnable on a loader aimed at the fake FontProvider.
 * The provider's state lives in its companion so tests can set the result code and font file, and
 * registerProvider resets it before each test. The callback collects whatever the loader reports.
 */
package app.task

import android.content.*
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.FontsContract
import androidx.emoji2.text.*
import emoji.MetadataRepo
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import java.io.*
import java.nio.ByteBuffer

// A font provider: a row with the file id and result code, and the file.
class FontProvider : ContentProvider() {
    /**
     * Shared across tests and provider instances, hence the reset in registerProvider.
     */
    companion object {
        var resultCode = 0
        var font: File? = null
        var asked = false
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(FontsContract.Columns.FILE_ID, FontsContract.Columns.RESULT_CODE)).apply {
            // Records that the loader queried the provider at all.
            asked = true
            addRow(arrayOf(7, resultCode))
        }
    /**
     * Ignores the uri, so whatever file id the row gives, the loader opens the file held in font.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(font, ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class EmojiTest {
    private val app = RuntimeEnvironment.getApplication()
    private val emji = byteArrayOf(1, 2, 3, 4, 5)
    private val results = mutableListOf<Any>()
    private val callback = object : LoaderCallback {
        override fun onLoaded(repo: MetadataRepo) { results += repo }
        override fun onFailed(throwable: Throwable) { results += throwable }
    }
    private val loader = FontRequestMetadataLoader(app, Uri.parse("content://fonts.test/emoji")).also { it.callback = callback }

    // An OpenType table directory with one meta table, whose one data map has the given tag.
    private fun font(tag: String) = File.createTempFile("font", ".ttf").apply {
        // Traced through MetadataReader: the count at 4 is 1, the meta record at 12 points to 28,
        // the map count at 40 is 1, and the map at 44 points 28 past 28, so the five bytes at 56
        // are read.
        writeBytes(ByteBuffer.allocate(56 + emji.size)
            .putInt(0x10000).putShort(1).putShort(0).putInt(0)
            .put("meta".toByteArray()).putInt(0).putInt(28).putInt(28 + emji.size)
            .putInt(1).putInt(0).putInt(0).putInt(1)
            .put(tag.toByteArray()).putInt(28).putInt(emji.size)
            .put(emji).array())
    }

    @Before
    fun registerProvider() {
        // Registers FontProvider under the authority that the loader's uri names.
        Robolectric.setupContentProvider(FontProvider::class.java, "fonts.test")
        FontProvider.resultCode = 0
        FontProvider.font = font("Emji")
        FontProvider.asked = false
    }

    private fun load() = TaskRunnable(TaskRunnable.K_EMOJI_LOAD, loader).run()

    @Test
    fun loadsTheEmojiMetadata() {
        load()
        val repo = results.single() as MetadataRepo
        assertArrayEquals(emji, repo.metadata)
        // The test expects the loader to drop its callback after reporting.
        assertNull(loader.callback)
    }

    @Test
    fun failuresEndInOnFailed() {
        FontProvider.resultCode = 2
        load()
        // A non-zero provider result code ends in a RuntimeException whose message carries the
        // code.
        assertTrue((results.single() as RuntimeException).message!!.contains("(2)"))
        results.clear()
        FontProvider.resultCode = 0
        // A font whose only data map has another tag makes MetadataReader throw IOException.
        FontProvider.font = font("dlng")
        // Set again because the first failure cleared it.
        loader.callback = callback
        load()
        assertTrue(results.single() is IOException)
        assertNull(loader.callback)
    }

    @Test
    fun noCallbackAsksNoProvider() {
        loader.callback = null
        load()
        // Without a callback the loader never queries the provider.
        assertFalse(FontProvider.asked)
        assertEquals(0, results.size)
    }
}
