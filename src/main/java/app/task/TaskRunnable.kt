/*
 * Runs one deferred action chosen by an integer kind code, casting the untyped target to the type
 * that kind expects. Most kinds make a short UI or state update inline. A few hand off to private
 * helpers that flush a key-value store, load emoji font metadata or start queued downloads under
 * network rules. The live TV kind starts a second instance of this class on a new single-thread
 * executor; that instance queries the database and posts the rows back to the main looper. A
 * target of the wrong type for its kind fails with a ClassCastException when run.
 */
package app.task

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.view.View

import androidx.activity.ComponentActivity
import androidx.activity.ReportFullyDrawnExecutor
import androidx.core.graphics.TypefaceCompatUtil
import androidx.emoji2.text.FontRequestMetadataLoader
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.ui.DefaultTimeBar
import androidx.room.util.performBlocking

import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.timepicker.RadialViewGroup
import com.live.deportzy.LandscapeActivity
import com.live.deportzy.MainActivity
import com.live.deportzy.SplashActivity
import com.live.deportzy.room.db.AppDatabase
import com.live.deportzy.tv.TvSplashActivity
import com.tonyodev.fetch2core.isFetchFileServerUrl

import common.KeyValueStore
import common.QueuedCallback
import common.ResultFuture
import content.LiveTvFragment
import content.ShowsFragment
import emoji.MetadataRepo
import emojidata.MetadataReader
import epg.EpgUpdater
import event.DownloadEvent
import handlers.FragmentRef
import handlers.ResultRunnable
import home.EpgFragment
import home.HomeFragment
import media.CategoryHandler
import model.DownloadInfo
import network.NetworkUtils
import observer.ObserverGroup
import processing.PriorityListProcessor
import query.DaoQuery
import recreate.ActivityRecreator
import recreate.LifecycleCheckCallbacks
import runnable.PairRunnable
import sync.CountdownTask
import tracing.TraceUtils
import tvhome.TvGridFragment
import tvhome.TvHomeFragment
import tvlive.TvLiveFragment
import typeface.TypefaceCompat
import types.NetworkType
import util.ScreenUtils
import video.VideoSurfaceView

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runnable that runs one of several tasks, selected by [kind], on [target].
 */
class TaskRunnable(
    val kind: Int,
    val target: Any?
) : Runnable {

    /**
     * Builds a K_LIVE_TV task whose target is the holder; run() later reads the holder's fragment
     * as a LiveTvFragment.
     */
    constructor(holder: FragmentRef?, flag: Boolean) : this(K_LIVE_TV, holder)

    /**
     * Builds a K_UTIL_ITERATOR task that targets the observer group; the list, event and download
     * arguments are not kept.
     */
    constructor(
        group: ObserverGroup?,
        list: List<*>?,
        event: DownloadEvent?,
        download: DownloadInfo?
    ) : this(K_UTIL_ITERATOR, group)

    // Task kinds
    companion object {
        // Kinds run from 0 to 28 with no gaps, and each has its own branch in run(); any other
        // value reaches the else branch, which treats the target as a RadialViewGroup.
        const val K_LANDSCAPE_ORIENTATION = 0
        const val K_MAIN_POST = 1
        const val K_MAIN_CHANGE_ICON = 2
        const val K_SPLASH_RECHECK = 3
        const val K_JOB_WRAP_CHECK = 4
        const val K_FUTURE_TASK_RUN = 5
        const val K_PLACEHOLDER = 6
        const val K_EPG_REFRESH = 7
        const val K_RECREATE_ACTIVITY = 8
        const val K_HANDLING_OF_CATEGORIES = 9
        const val K_MINI_TIME_BAR = 10
        const val K_EPG_UPDATE = 11
        const val K_LIVE_TV = 12
        const val K_COUNTDOWN = 13
        const val K_LOAD_SHOW_LIVE_ITEM = 14
        const val K_LOAD_LIVE_TV_ITEMS = 15
        const val K_TV_SPLASH_RECHECK = 16
        const val K_TV_PLACEHOLDER = 17
        const val K_TV_GRID_REFRESH = 18
        const val K_TV_LIVE_TV_REFRESH = 19
        const val K_TEXTURE_RELEASE = 20
        const val K_DISPATCH_RESULT = 21
        const val K_CAROUSEL_RUN = 22
        const val K_ONBACKINVOKED = 23
        const val K_FALLBACK_ONBACKPRESSED = 24
        const val K_EMOJI_LOAD = 25
        const val K_LIFECYCLE_REGISTRYEV = 26
        const val K_PRIORITY_ITERATOR = 27
        const val K_UTIL_ITERATOR = 28
    }

    /**
     * Flushes changed keys of a KeyValueStore: the entries reference carries a mark bit, and only
     * a marked set is copied and handed to the persister's writer for its session.
     */
    private fun dispatchResult() {
        val store = target as KeyValueStore
        store.pendingWrite.set(null)
        // Reading the mark, copying the keys and clearing the mark happen in one block
        // synchronized on the store, and the mark is cleared without changing the reference; e.g.
        // a marked set {a, b} gives the snapshot [a, b] and leaves the set unmarked, so a second
        // run with no new mark writes nothing.
        val snapshot = synchronized(store) {
            if (store.entries.isMarked) {
                val keys = store.entries.reference.snapshot()
                store.entries.set(store.entries.reference, false)
                keys
            } else {
                null
            }
        }
        // The write runs after the synchronized block ends, so the writer is called without
        // holding the store's monitor.
        if (snapshot != null) {
            val persister = store.persister
            persister.writer.writeKeyData(persister.sessionId, snapshot, store.isInternal)
        }
    }

    /**
     * Loads emoji metadata from a downloadable font and reports the result to the loader's
     * callback, through onLoaded on success or onFailed with the caught throwable, then calls
     * cleanUp.
     */
    private fun loadEmojiTypeface() {
        val loader = target as FontRequestMetadataLoader
        synchronized(loader.lock) {
            // With no callback registered, the run returns before fetching fonts and without
            // calling cleanUp.
            if (loader.callback == null) {
                return
            }
        }
        val failure = try {
            val fontInfo = loader.retrieveFontInfo()
            val resultCode = fontInfo.resultCode
            if (resultCode == 2) {
                synchronized(loader.lock) {}
            }
            // Any result code other than 0 becomes a thrown exception, which the outer catch
            // routes to onFailed.
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            // Trace sections stay balanced on every path: each inner catch ends its own section
            // before rethrowing, and the outer catch ends the buildTypeface section, so a failure
            // in createFromFontInfo ends two sections in total.
            val repo = try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                TraceUtils.beginSection("TypefaceCompat.createFromFontInfo")
                val typeface = try {
                    TypefaceCompat.impl.createFromFontInfo(loader.context, arrayOf(fontInfo), 0)
                } catch (e: Throwable) {
                    Trace.endSection()
                    throw e
                }
                Trace.endSection()
                val buffer = TypefaceCompatUtil.mmap(loader.context, fontInfo.uri)
                // Both the mapped font buffer and the typeface are required; if either is null,
                // the load fails.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                val created = try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    MetadataRepo(typeface, MetadataReader.read(buffer))
                } catch (e: Throwable) {
                    Trace.endSection()
                    throw e
                }
                Trace.endSection()
                created
            } catch (e: Throwable) {
                Trace.endSection()
                throw e
            }
            Trace.endSection()
            // The callback is read again under the lock, so one cleared while the font was being
            // built is skipped.
            synchronized(loader.lock) {
                loader.callback?.onLoaded(repo)
            }
            // loader.cleanUp() runs after both the success and the failure path.
            loader.cleanUp()
            return
        } catch (e: Throwable) {
            e
        }
        synchronized(loader.lock) {
            loader.callback?.onFailed(failure)
        }
        loader.cleanUp()
    }

    /**
     * Starts pending downloads in priority order while the download manager has capacity. When
     * nothing could be started, it grows a backoff delay. At the end it schedules itself again if
     * the processor can still continue.
     */
    private fun processPriorityQueue() {
        val processor = target as PriorityListProcessor
        if (processor.canContinue()) {
            if (processor.downloadManager.canAccept() && processor.canContinue()) {
                // The pending list is read under the processor lock; a database exception gives an
                // empty list, which counts as a reason to back off.
                val list: List<DownloadInfo> = synchronized(processor.lock) {
                    try {
                        processor.databaseWrapper.database.getPendingDownloads(processor.prioritySort)
                    } catch (e: Exception) {
                        emptyList()
                    }
                }
                // Backoff starts true when nothing is pending or no network is available at all.
                var backoff = list.isEmpty() ||
                    !NetworkUtils.isNetworkAvailable(processor.networkInfoProvider.context)
                if (!backoff) {
                    val lastIndex = list.lastIndex
                    if (lastIndex >= 0) {
                        var index = 0
                        // Inside the loop, backoff holds until at least one download is local or
                        // on an allowed network. The loop walks the list once and stops early when
                        // capacity runs out, the processor stops, or a remote download finds no
                        // network.
                        backoff = true
                        while (processor.downloadManager.canAccept() && processor.canContinue()) {
                            val download = list[index]
                            val isLocal = isFetchFileServerUrl(download.url)
                            if (!isLocal && !NetworkUtils.isNetworkAvailable(processor.networkInfoProvider.context) ||
                                !processor.canContinue()) {
                                break
                            }
                            // Picks the effective network type: a global setting other than
                            // GLOBAL_OFF overrides every download; otherwise a download marked
                            // GLOBAL_OFF is treated as ALL. E.g. a global GLOBAL_OFF with a
                            // download set to WIFI_ONLY gives WIFI_ONLY.
                            val networkType = if (processor.globalNetworkType != NetworkType.GLOBAL_OFF) {
                                processor.globalNetworkType
                            } else if (download.networkType == NetworkType.GLOBAL_OFF) {
                                NetworkType.ALL
                            } else {
                                download.networkType
                            }
                            val context = processor.networkInfoProvider.context
                            var onAllowedNetwork = false
                            // For any one type, at most one of the three checks below can succeed,
                            // so a WIFI_ONLY download on a metered mobile link stays disallowed
                            // and triggers onWaitingForNetwork.
                            if (networkType == NetworkType.WIFI_ONLY) {
                                val manager = context.getSystemService("connectivity") as ConnectivityManager
                                // activeNetwork needs API 23, so older releases use the
                                // NetworkInfo path.
                                val onWifi = if (Build.VERSION.SDK_INT >= 23) {
                                    val activeNetwork = manager.activeNetwork
                                    if (activeNetwork != null) {
                                        manager.getNetworkCapabilities(activeNetwork)
                                            ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
                                    } else {
                                        false
                                    }
                                } else {
                                    val activeNetworkInfo = manager.activeNetworkInfo
                                    activeNetworkInfo != null && activeNetworkInfo.isConnected &&
                                        activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI
                                }
                                if (onWifi) {
                                    onAllowedNetwork = true
                                }
                            }
                            if (!onAllowedNetwork && networkType == NetworkType.UNMETERED) {
                                val manager = context.getSystemService("connectivity") as ConnectivityManager
                                if (!manager.isActiveNetworkMetered) {
                                    onAllowedNetwork = true
                                }
                            }
                            if (!onAllowedNetwork) {
                                onAllowedNetwork = networkType == NetworkType.ALL &&
                                    NetworkUtils.isNetworkAvailable(context)
                            }
                            if (!onAllowedNetwork) {
                                processor.listenerCoordinator.mainListener.onWaitingForNetwork(download)
                            }
                            // Local file-server downloads start whatever the network state; a
                            // download the manager already holds is not started twice, yet it
                            // still clears backoff.
                            if (isLocal || onAllowedNetwork) {
                                if (!processor.downloadManager.contains(download.id) && processor.canContinue()) {
                                    processor.downloadManager.start(download)
                                }
                                backoff = false
                            }
                            if (index == lastIndex) {
                                break
                            }
                            index++
                        }
                    } else {
                        backoff = true
                    }
                }
                // Backoff jumps from 500 ms straight to 60000 ms, then doubles each time: 60000,
                // 120000, 240000, logged as 1, 2 and 4 minutes, with the minute count truncated.
                if (backoff) {
                    processor.backoffTime =
                        if (processor.backoffTime == 500L) 60000L else processor.backoffTime * 2L
                    val toMinutes = TimeUnit.MILLISECONDS.toMinutes(processor.backoffTime)
                    processor.logger.debug("PriorityIterator backoffTime increased to $toMinutes minute(s)")
                }
            }
            // This also runs when the manager had no capacity, so the queue is checked again
            // later.
            if (processor.canContinue()) {
                processor.scheduleNext()
            }
        }
    }

    // Fails as soon as the observer list holds any entry
    private fun verifyEmptyIterator() {
        val group = target as ObserverGroup
        synchronized(group.observers) {
            val iterator = group.observers.iterator()
            if (iterator.hasNext()) {
                // Which exception is thrown depends only on whether the first entry is null; an
                // empty list returns normally.
                if (iterator.next() == null) {
                    throw NullPointerException()
                }
                throw ClassCastException()
            }
        }
    }

    override fun run() {
        when (kind) {
            // ── Landscape ──
            K_LANDSCAPE_ORIENTATION -> {
                ScreenUtils.applyLandscapeMode(target as LandscapeActivity)
            }
            // ── Main ──
            K_MAIN_POST -> { (target as MainActivity).iconLoaded = false }
            K_MAIN_CHANGE_ICON -> {
                MainActivity.changeIcon((target as MainBridge).activity, "")
            }
            // ── Splash ──
            K_SPLASH_RECHECK -> {
                // Counts another attempt, clears the loading flag and shows the error layout; the
                // TV splash kind does the same on TvSplashActivity.
                val s = target as SplashActivity
                s.retryCount++
                s.isLoading = false
                s.binding.errorLayout.visibility = View.VISIBLE
            }
            K_JOB_WRAP_CHECK -> {
                val self = target as QueuedCallback
                // The finished flag limits delivery to one time, and the callback removes itself
                // from its owner's pending list after delivering.
                if (!self.finished) {
                    self.handler?.deliver(self.payload)
                    self.owner.pendingCallbacks.remove(self)
                    self.finished = true
                }
            }
            // Completes the future with a null value.
            K_FUTURE_TASK_RUN -> { (target as ResultFuture).set(null) }
            // ── Home fragment ──
            K_PLACEHOLDER -> {
                // Hides the loading indicators and shows the content; the EPG, TV home and TV grid
                // kinds do the same on their own fragments.
                val self = target as HomeFragment
                self.progressBar.setVisibility(View.GONE)
                self.loadingText.setVisibility(View.GONE)
                self.contentView.setVisibility(View.VISIBLE)
            }
            // ── EPG fragment ──
            K_EPG_REFRESH -> {
                val self = target as EpgFragment
                self.progressBar.setVisibility(View.GONE)
                self.loadingText.setVisibility(View.GONE)
                self.contentView.setVisibility(View.VISIBLE)
            }
            K_RECREATE_ACTIVITY -> {
                val activity = target as Activity
                // A finishing activity is left alone. On API 28 and above recreate() is called
                // directly; below that, recreation goes through reflected members when they were
                // found.
                if (!activity.isFinishing) {
                    val sdk = Build.VERSION.SDK_INT
                    if (sdk >= 28) {
                        // Android 9+: recreate() is fine
                        activity.recreate()
                    } else {
                        // Old devices: use reflection when the needed members were found
                        val isO = (sdk == 26 || sdk == 27)
                        val recreateFactory = ActivityRecreator.relaunchMethod
                        // Reflection is used only if a performStop method was found and, on API 26
                        // and 27, the relaunch method was found too. E.g. API 25 with
                        // performStopMethod2 found qualifies, while API 26 without relaunchMethod
                        // falls back to recreate().
                        if ((!isO || recreateFactory != null) &&
                            (ActivityRecreator.performStopMethod3 != null ||
                                ActivityRecreator.performStopMethod2 != null)) {
                            try {
                                val token = ActivityRecreator.tokenField.get(activity)
                                // A null token or activity thread falls through to the plain
                                // recreate() below.
                                if (token != null) {
                                    val activityThread = ActivityRecreator.mainThreadField.get(activity)
                                    if (activityThread != null) {
                                        val application = activity.application
                                        // The lifecycle callbacks are registered, and a message
                                        // carrying the token is posted to the main handler, before
                                        // the relaunch call.
                                        val internalCallback = LifecycleCheckCallbacks(activity)
                                        application.registerActivityLifecycleCallbacks(internalCallback)
                                        val mainHandler = ActivityRecreator.mainHandler
                                        mainHandler.post(PairRunnable(internalCallback, 2, token))
                                        try {
                                            if (isO) {
                                                // On API 26 and 27 the activity thread's relaunch
                                                // method is invoked with the token and fixed
                                                // arguments instead of recreate().
                                                recreateFactory!!.invoke(activityThread, token, null, null,
                                                    0, false, null, null, false, false)
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            // Posting from finally queues the second message even
                                            // when the relaunch throws; the throwable then reaches
                                            // the outer catch, and recreate() runs as the
                                            // fallback.
                                            mainHandler.post(PairRunnable(application, 3, internalCallback))
                                        }
                                        // Returning here skips the plain recreate() below once the
                                        // reflective path has finished.
                                        return
                                    }
                                }
                            } catch (t: Throwable) {
                            }
                        }
                        // Reflection unavailable or failed, just recreate
                        activity.recreate()
                    }
                }
            }
            K_HANDLING_OF_CATEGORIES -> {
                (target as CategoryHandler).handleCategories()
            }
            K_MINI_TIME_BAR -> {
                (target as DefaultTimeBar).stopScrubbing(false)
            }
            K_EPG_UPDATE -> {
                (target as EpgUpdater).update()
            }
            // ── Live TV ──
            K_LIVE_TV -> {
                // The items are loaded on a separate single-thread executor, not on the thread
                // running this task; it is shut down once given the load, so its thread ends after it.
                Executors.newSingleThreadExecutor().apply {
                    execute(TaskRunnable(K_LOAD_LIVE_TV_ITEMS, (target as FragmentRef).fragment as LiveTvFragment))
                    shutdown()
                }
            }
            K_COUNTDOWN -> {
                val self = target as CountdownTask
                // The decrement and the check run under the task's lock, and only while the task
                // is unfinished. E.g. remaining 1 becomes 0 and completes the task; remaining 0
                // becomes -1 and fails it with IllegalStateException; remaining 3 becomes 2 and
                // nothing else happens.
                synchronized(self.lock) {
                    if (!self.finished) {
                        self.remaining -= 1L
                        val value = self.remaining
                        if (value <= 0L) {
                            if (value < 0L) {
                                self.fail(IllegalStateException())
                            } else {
                                self.complete()
                            }
                        }
                    }
                }
            }
            // ── Shows ──
            K_LOAD_SHOW_LIVE_ITEM -> {
                val self = target as ShowsFragment
                // Queries the item DAO synchronously on the calling thread, then posts the rows to
                // the main looper in a ResultRunnable aimed at the fragment; the live TV items
                // kind below does the same with its own query and fragment.
                val dao = AppDatabase.getInstance(self.requireContext()).itemDao()
                val items = performBlocking(dao.database, true, false, DaoQuery(1))
                Handler(Looper.getMainLooper()).post(
                    ResultRunnable(self, 12, items)
                )
            }
            K_LOAD_LIVE_TV_ITEMS -> {
                val self = target as LiveTvFragment
                val dao = AppDatabase.getInstance(self.requireContext()).itemDao()
                val items = performBlocking(dao.database, true, false, DaoQuery(2))
                Handler(Looper.getMainLooper()).post(
                    ResultRunnable(self, 13, items)
                )
            }
            // ── TV Splash ──
            K_TV_SPLASH_RECHECK -> {
                val s = target as TvSplashActivity
                s.retryCount++
                s.isLoading = false
                s.binding.errorLayout.visibility = View.VISIBLE
            }
            // ── TV Home fragment ──
            K_TV_PLACEHOLDER -> {
                val self = target as TvHomeFragment
                self.progressBar.setVisibility(View.GONE)
                self.loadingText.setVisibility(View.GONE)
                self.contentView.setVisibility(View.VISIBLE)
            }
            // ── TV Grid fragment ──
            K_TV_GRID_REFRESH -> {
                val self = target as TvGridFragment
                self.progressBar.setVisibility(View.GONE)
                self.loadingText.setVisibility(View.GONE)
                self.contentView.setVisibility(View.VISIBLE)
            }
            K_TV_LIVE_TV_REFRESH -> {
                val self = target as TvLiveFragment
                self.loadState = 2
                self.controller.refresh()
            }
            // ── Surface release ──
            K_TEXTURE_RELEASE -> {
                val self = target as VideoSurfaceView
                // Listeners clear their owner's video surface only when a surface exists. The
                // texture and surface are released and both fields set to null, so a second run
                // finds nothing to release.
                val surface = self.surface
                if (surface != null) {
                    for (listener in self.listeners) {
                        listener.owner.setVideoSurface(null)
                    }
                }
                self.surfaceTexture?.release()
                surface?.release()
                self.surfaceTexture = null
                self.surface = null
            }
            K_DISPATCH_RESULT -> {
                dispatchResult()
            }
            K_CAROUSEL_RUN -> {
                (target as CarouselLayoutManager).refreshKeylineState()
            }
            K_ONBACKINVOKED -> {
                val self = target as ReportFullyDrawnExecutor
                // The pending runnable runs and is then cleared; if it throws, it stays set.
                val pending = self.currentRunnable
                if (pending != null) {
                    pending.run()
                    self.currentRunnable = null
                }
            }
            K_FALLBACK_ONBACKPRESSED -> {
                ComponentActivity.fallbackOnBackPressed(target as ComponentActivity)
            }
            // ── Emoji ──
            K_EMOJI_LOAD -> {
                loadEmojiTypeface()
            }
            K_LIFECYCLE_REGISTRYEV -> {
                val self = target as ProcessLifecycleOwner
                val registry = self.registry
                // ON_PAUSE is sent when resumedCounter is 0. ON_STOP needs startedCounter at 0 and
                // a pause already sent, in this run or an earlier one. E.g. both counters at 0
                // dispatch ON_PAUSE then ON_STOP; resumed 1 and started 0 dispatch nothing unless
                // a pause was sent before.
                if (self.resumedCounter == 0) {
                    self.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (self.startedCounter == 0 && self.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    self.stopSent = true
                }
            }
            K_PRIORITY_ITERATOR -> {
                processPriorityQueue()
            }
            K_UTIL_ITERATOR -> {
                verifyEmptyIterator()
            }
            else -> {
                (target as RadialViewGroup).updateLayoutParams()
            }
        }
    }
}
