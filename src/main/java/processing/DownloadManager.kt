/*
 * Tracks running downloads by id and copies each URL's stream into its file on the executor.
 * Status moves from DOWNLOADING to COMPLETED or FAILED, and the id is dropped when the copy ends.
 * start does not check limit; callers use canAccept first.
 */
package processing

import model.DownloadInfo
import types.Status
import java.io.File
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DownloadManager(
    private val limit: Int = 1,
    private val executor: Executor = Executors.newCachedThreadPool()
) {
    private val active = ConcurrentHashMap<Int, DownloadInfo>()

    fun canAccept() = active.size < limit

    fun contains(id: Int) = active.containsKey(id)

    fun start(download: DownloadInfo) {
        // Keyed by id, so a second DownloadInfo with the same id replaces the first one here.
        active[download.id] = download
        download.status = Status.DOWNLOADING
        executor.execute {
            download.status = try {
                URL(download.url).openStream().use { input -> File(download.file).outputStream().use { input.copyTo(it) } }
                Status.COMPLETED
            } catch (e: Exception) {
                Status.FAILED
            }
            // Removal comes after the status is set. For example, with limit 2 and two downloads
            // running, canAccept turns true again as one ends.
            active.remove(download.id)
        }
    }
}
