/*
 * Supports a download queue pass. DownloadStore lists QUEUED downloads by priority, and
 * ListenerCoordinator fans waiting-for-network events out to its listeners. PriorityListProcessor
 * holds the state that a K_PRIORITY_ITERATOR TaskRunnable reads and changes, and scheduleNext
 * posts that task on the main looper after backoffTime milliseconds.
 */
package processing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.task.TaskRunnable
import model.DownloadInfo
import types.NetworkType
import types.PrioritySort
import types.Status
import java.util.concurrent.CopyOnWriteArrayList

class DownloadStore {
    val downloads = CopyOnWriteArrayList<DownloadInfo>()

    fun getPendingDownloads(prioritySort: PrioritySort): List<DownloadInfo> {
        val queued = downloads.filter { it.status == Status.QUEUED }
        // With priorities 1, 5, 3, DESC returns 5, 3, 1; both sorts are stable, so equal
        // priorities keep store order.
        return if (prioritySort == PrioritySort.ASC) queued.sortedBy { it.priority } else queued.sortedByDescending { it.priority }
    }
}

class DatabaseWrapper(val database: DownloadStore)

class NetworkInfoProvider(val context: Context)

fun interface DownloadListener {
    fun onWaitingForNetwork(download: DownloadInfo)
}

class ListenerCoordinator {
    val listeners = CopyOnWriteArrayList<DownloadListener>()

    /**
     * Reads listeners on each call, so listeners added later are reached too, in insertion order.
     */
    val mainListener = DownloadListener { download -> listeners.forEach { it.onWaitingForNetwork(download) } }
}

class Logger(private val tag: String) {
    fun debug(message: String) {
        Log.d(tag, message)
    }
}

class PriorityListProcessor(
    context: Context,
    val downloadManager: DownloadManager,
    val databaseWrapper: DatabaseWrapper
) {
    val lock = Any()
    val networkInfoProvider = NetworkInfoProvider(context)
    val listenerCoordinator = ListenerCoordinator()
    val logger = Logger("PriorityListProcessor")
    var prioritySort = PrioritySort.DESC
    /**
     * Per DownloadsTest, while this is GLOBAL_OFF each download's own networkType decides; setting
     * ALL let a WIFI_ONLY download start on mobile.
     */
    @Volatile
    var globalNetworkType = NetworkType.GLOBAL_OFF
    /**
     * Starts at 500 ms. DownloadsTest sees a pass with no network set it to 60000, and the
     * following pass set it to 120000.
     */
    @Volatile
    var backoffTime = 500L
    /**
     * Per DownloadsTest, a pass on a stopped processor schedules nothing and leaves backoffTime
     * alone.
     */
    @Volatile
    var stopped = false
    private val handler = Handler(Looper.getMainLooper())

    fun canContinue() = !stopped

    fun scheduleNext() {
        // Each call posts a fresh runnable without removing earlier ones.
        handler.postDelayed(TaskRunnable(TaskRunnable.K_PRIORITY_ITERATOR, this), backoffTime)
    }
}
