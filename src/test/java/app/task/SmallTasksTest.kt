/*
 * Drives TaskRunnable against many unrelated targets, each built from a kind constant of its
 * companion plus a target object, then checks the state each target is left in. Several tests run
 * the task twice or more, so they also pin which repeated runs must do nothing. Robolectric
 * supplies the Android context, and the view tests lay out or detach real views first.
 */
package app.task

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.*
import androidx.activity.ReportFullyDrawnExecutor
import androidx.lifecycle.*
import androidx.media3.common.Player
import androidx.media3.ui.DefaultTimeBar
import app.task.TaskRunnable.Companion as K
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.timepicker.RadialViewGroup
import com.live.deportzy.room.db.Item
import common.*
import epg.*
import media.CategoryHandler
import org.junit.*
import org.junit.Assert.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import sync.CountdownTask
import video.*
import java.io.File
import java.util.concurrent.ExecutionException

@RunWith(RobolectricTestRunner::class)
class SmallTasksTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun keyStoreWritesOnlyMarkedKeys() {
        // With the entries' mark clear, the run is expected to write no file and still drop the
        // pending write.
        val store = KeyValueStore(Persister("s1", KeyWriter(tmp.root)), true)
        store.pendingWrite.set(Runnable {})
        store.entries.reference.map["team"] = "blue"
        TaskRunnable(K.K_DISPATCH_RESULT, store).run()
        assertFalse(File(tmp.root, "s1").exists())
        assertNull(store.pendingWrite.get())
        // Marking the same map makes the next run persist it as JSON under s1/internal-keys and
        // clear the mark.
        store.entries.set(store.entries.reference, true)
        TaskRunnable(K.K_DISPATCH_RESULT, store).run()
        assertEquals("{\"team\":\"blue\"}", File(tmp.root, "s1/internal-keys").readText())
        assertFalse(store.entries.isMarked)
    }

    @Test
    fun queuedCallbackDeliversOnce() {
        val owner = CallbackOwner()
        val delivered = mutableListOf<Any?>()
        val callback = QueuedCallback(owner, { delivered += it }, "payload")
        // The second run must find the callback already delivered and gone from its owner, so the
        // payload arrives once.
        repeat(2) { TaskRunnable(K.K_JOB_WRAP_CHECK, callback).run() }
        assertEquals(listOf("payload"), delivered)
        assertTrue(owner.pendingCallbacks.isEmpty())
    }

    @Test
    fun futureCompletesWithNull() {
        val future = ResultFuture()
        TaskRunnable(K.K_FUTURE_TASK_RUN, future).run()
        assertTrue(future.isDone)
        assertNull(future.get())
    }

    @Test
    fun countdownCompletesAtZeroAndFailsBelow() {
        val task = CountdownTask(2)
        TaskRunnable(K.K_COUNTDOWN, task).run()
        assertFalse(task.isDone)
        // Three runs in all on a count of 2 still expect remaining to be 0 and get() to return
        // normally.
        repeat(2) { TaskRunnable(K.K_COUNTDOWN, task).run() }
        assertEquals(0L, task.remaining)
        task.get()
        val past = CountdownTask(0)
        // A count already at zero should fail the task, which get() reports as an
        // ExecutionException wrapping IllegalStateException.
        TaskRunnable(K.K_COUNTDOWN, past).run()
        assertTrue(assertThrows(ExecutionException::class.java) { past.get() }.cause is IllegalStateException)
    }

    @Test
    fun categoriesKeepFirstSeenOrder() {
        val items = listOf(Item(1, "A", 1, "Football"), Item(2, "B", 1, "Tennis"), Item(3, "C", 1, "Football"))
        val handler = CategoryHandler(items)
        TaskRunnable(K.K_HANDLING_OF_CATEGORIES, handler).run()
        // Map equality ignores order, so the next line checks that keys follow first appearance:
        // Football from item 0, then Tennis.
        assertEquals(mapOf("Football" to listOf(items[0], items[2]), "Tennis" to listOf(items[1])), handler.categories)
        assertEquals(listOf("Football", "Tennis"), handler.categories.keys.toList())
    }

    @Test
    fun epgFindsTheProgrammeOnAir() {
        val now = System.currentTimeMillis()
        // Live spans now, while Earlier ended a second ago, so only Live qualifies; a list holding
        // only a later programme gives null.
        val onAir = Programme("Live", now - 1000, now + 60000)
        val updater = EpgUpdater(listOf(Programme("Earlier", now - 7200000, now - 1000), onAir))
        TaskRunnable(K.K_EPG_UPDATE, updater).run()
        assertEquals(onAir, updater.current)
        val none = EpgUpdater(listOf(Programme("Later", now + 60000, now + 120000)))
        TaskRunnable(K.K_EPG_UPDATE, none).run()
        assertNull(none.current)
    }

    @Test
    fun detachedVideoViewReleasesItsSurface() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = VideoSurfaceView(activity)
        activity.setContentView(view)
        val texture = SurfaceTexture(0)
        val player = Player()
        view.surfaceTexture = texture
        val surface = Surface(texture).also { player.setVideoSurface(it) }
        view.surface = surface
        view.listeners += SurfaceListener(player)
        (view.parent as ViewGroup).removeView(view)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(player.surface)
        assertFalse(surface.isValid)
        assertNull(view.surface)
        assertNull(view.surfaceTexture)
    }

    @Test
    fun pendingReportRunsOnce() {
        var runs = 0
        val executor = ReportFullyDrawnExecutor().apply { currentRunnable = Runnable { runs++ } }
        repeat(2) { TaskRunnable(K.K_ONBACKINVOKED, executor).run() }
        assertEquals(1, runs)
        assertNull(executor.currentRunnable)
    }

    @Test
    fun processLifecyclePausesAndStops() {
        // The stub's flags start true, so they are reset first; one started activity expects
        // ON_PAUSE, landing on STARTED, while a zero counter expects ON_STOP, landing on CREATED.
        val started = ProcessLifecycleOwner().apply { startedCounter = 1; pauseSent = false; stopSent = false }
        TaskRunnable(K.K_LIFECYCLE_REGISTRYEV, started).run()
        assertEquals(Lifecycle.State.STARTED, started.registry.state)
        assertTrue(started.pauseSent)
        assertFalse(started.stopSent)
        val none = ProcessLifecycleOwner().apply { pauseSent = false; stopSent = false }
        TaskRunnable(K.K_LIFECYCLE_REGISTRYEV, none).run()
        assertEquals(Lifecycle.State.CREATED, none.registry.state)
        assertTrue(none.stopSent)
    }

    @Test
    fun timeBarStopsScrubbing() {
        val bar = DefaultTimeBar(context).apply { scrubbing = true }
        TaskRunnable(K.K_MINI_TIME_BAR, bar).run()
        assertFalse(bar.scrubbing)
    }

    @Test
    fun carouselRefreshesKeylinesAndRelayouts() {
        // A 300-pixel width gives keylines 0, 150 and 300; layout() has just cleared any request,
        // so isLayoutRequested shows the run asked again.
        val view = View(context).apply { layout(0, 0, 300, 100) }
        val manager = CarouselLayoutManager(view)
        TaskRunnable(K.K_CAROUSEL_RUN, manager).run()
        assertArrayEquals(floatArrayOf(0f, 150f, 300f), manager.keylineState, 0f)
        assertTrue(view.isLayoutRequested)
    }

    @Test
    fun otherKindsLayTheTimePickerOnACircle() {
        val picker = RadialViewGroup(context)
        repeat(4) { picker.addView(View(context)) }
        // This layout ran with radius 0; kind 99 is expected to place the children again at radius
        // 40.
        picker.layout(0, 0, 100, 100)
        picker.radius = 40
        TaskRunnable(99, picker).run()
        // Unmeasured children are 0 by 0, so left and top are the centres: in a 100-pixel box at
        // radius 40, child 0 sits at (50, 50-40) = (50, 10), child 1 at (90, 50), and so on
        // clockwise.
        val centres = List(4) { picker.getChildAt(it).run { left to top } }
        assertEquals(listOf(50 to 10, 90 to 50, 50 to 90, 10 to 50), centres)
    }
}
