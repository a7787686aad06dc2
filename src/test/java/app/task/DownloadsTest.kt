/*
 * Robolectric tests for the K_PRIORITY_ITERATOR pass over PriorityListProcessor. The
 * DownloadManager's executor only appends to work, so a test sees which downloads a pass started
 * and runs them when it chooses. connectMobile fakes a connected cellular network, and JUnit
 * builds a fresh store and processor for each test.
 */
package app.task

import android.net.*
import android.os.Looper
import model.DownloadInfo
import observer.ObserverGroup
import org.junit.Assert.*
import org.junit.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import processing.*
import types.*
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val store = DownloadStore()
    private val work = mutableListOf<Runnable>()
    /**
     * With limit 2 and work::add as the executor, start queues the copy instead of running it.
     */
    private val processor = PriorityListProcessor(app, DownloadManager(2, work::add), DatabaseWrapper(store))
    private val remote = "https://downloads.test/match.mp4"

    private val manager = app.getSystemService(ConnectivityManager::class.java)

    /**
     * The shadow reports this NetworkInfo as active and marks the active network cellular, so a
     * pass sees mobile data, not Wi-Fi.
     */
    private fun connectMobile() {
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    private fun pass() = TaskRunnable(TaskRunnable.K_PRIORITY_ITERATOR, processor).run()

    @Test
    fun queuedLocalDownloadIsCopied() {
        connectMobile()
        val source = tmp.newFile().apply { writeText("video bytes") }
        // Uses a file URI, so URL.openStream reads the temporary file and no network is touched.
        val download = DownloadInfo(1, source.toURI().toString(), File(tmp.root, "out").path)
        store.downloads += download
        pass()
        assertTrue(processor.downloadManager.contains(1))
        // Runs the queued copy on this thread; afterwards the id has left the manager, so
        // canAccept is true again.
        work.forEach { it.run() }
        assertEquals(Status.COMPLETED, download.status)
        assertEquals("video bytes", File(download.file).readText())
        assertTrue(processor.downloadManager.canAccept())
    }

    @Test
    fun noNetworkBacksOffAndSchedulesTheNextPass() {
        shadowOf(manager).setActiveNetworkInfo(null)
        store.downloads += DownloadInfo(1, remote, File(tmp.root, "out").path)
        // With no active network, the pass schedules the next one instead of starting work.
        pass()
        assertEquals(60000L, processor.backoffTime)
        // Advancing the main looper by 60 s runs the delayed pass that scheduleNext posted.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertEquals(120000L, processor.backoffTime)
        assertTrue(work.isEmpty())
    }

    @Test
    fun networkTypeRules() {
        connectMobile()
        val waiting = mutableListOf<DownloadInfo>()
        processor.listenerCoordinator.listeners += processing.DownloadListener { waiting += it }
        val download = DownloadInfo(1, remote, File(tmp.root, "out").path, networkType = NetworkType.WIFI_ONLY)
        store.downloads += download
        pass()
        // The WIFI_ONLY download on mobile is reported to listeners, not started.
        assertEquals(listOf(download), waiting)
        assertTrue(work.isEmpty())
        // A global type other than GLOBAL_OFF overrides the download's own type.
        processor.globalNetworkType = NetworkType.ALL
        pass()
        assertEquals(1, work.size)
    }

    @Test
    fun heldDownloadIsNotStartedTwice() {
        connectMobile()
        val download = DownloadInfo(1, remote, File(tmp.root, "out").path)
        // Another DownloadInfo with the same id is already held, so the pass must skip the store's
        // copy, which stays QUEUED.
        processor.downloadManager.start(DownloadInfo(1, remote, download.file))
        store.downloads += download
        pass()
        assertEquals(1, work.size)
        assertEquals(Status.QUEUED, download.status)
    }

    @Test
    fun stoppedProcessorSchedulesNothing() {
        processor.stopped = true
        pass()
        assertEquals(500L, processor.backoffTime)
        // Duration.ZERO here means nothing was posted on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun observerCheckFailsOnAnyEntry() {
        val group = ObserverGroup()
        // Uses the four-argument form: with no observers the run passes, and with an entry of type
        // Any it throws ClassCastException.
        TaskRunnable(group, null, null, null).run()
        group.observers += Any()
        assertThrows(ClassCastException::class.java) { TaskRunnable(group, null, null, null).run() }
    }
}
