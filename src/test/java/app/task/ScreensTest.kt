/*
 * Robolectric tests for the screen tasks. Each test starts an activity or hosts a fragment, runs
 * one TaskRunnable kind on it, and checks the resulting state. start drives an activity to
 * resumed, shown hosts a fragment at once, and listed fills the items table before waiting for a
 * list task to set the adapter.
 */
package app.task

import android.app.*
import android.content.*
import android.content.pm.*
import android.os.Looper
import android.view.*
import app.task.TaskRunnable.Companion as K
import com.live.deportzy.*
import com.live.deportzy.room.db.AppDatabase
import com.live.deportzy.tv.TvSplashActivity
import content.*
import handlers.FragmentRef
import home.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import tvhome.*
import tvlive.TvLiveFragment

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * setup runs create, start and resume, so views and fragments exist on return.
     */
    private fun <T : Activity> start(type: Class<T>) = Robolectric.buildActivity(type).setup().get()

    private fun <T : Fragment> shown(fragment: T): T {
        // commitNow runs the transaction at once, so onCreateView has run before this returns.
        start(Activity::class.java).fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun LoadingFragment.visibility() = listOf(progressBar, loadingText, contentView).map { it.visibility }

    @Test
    fun landscapeActivityGoesSensorLandscapeFullScreen() {
        val activity = start(LandscapeActivity::class.java)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
    }

    @Test
    fun mainShowsHomeAndPostClearsIconLoaded() {
        val main = start(MainActivity::class.java)
        // The HomeFragment that onCreate added on this first start.
        assertTrue(main.fragmentManager.findFragmentById(android.R.id.content) is HomeFragment)
        main.iconLoaded = true
        TaskRunnable(K.K_MAIN_POST, main).run()
        assertFalse(main.iconLoaded)
    }

    @Test
    fun changeIconEnablesTheDefaultLauncher() {
        val main = start(MainActivity::class.java)
        val splash = ComponentName(main, SplashActivity::class.java)
        main.packageManager.setComponentEnabledSetting(splash, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0)
        // The task should re-enable SplashActivity itself, the component that an empty suffix
        // names in changeIcon.
        TaskRunnable(K.K_MAIN_CHANGE_ICON, MainBridge(main)).run()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, main.packageManager.getComponentEnabledSetting(splash))
    }

    @Test
    fun splashRecheckShowsTheErrorView() {
        // Runs the same check for the phone and TV splash screens.
        for ((kind, type) in listOf(K.K_SPLASH_RECHECK to SplashActivity::class.java, K.K_TV_SPLASH_RECHECK to TvSplashActivity::class.java)) {
            val splash = start(type)
            assertEquals(View.GONE, splash.binding.errorLayout.visibility)
            TaskRunnable(kind, splash).run()
            assertEquals(1, splash.retryCount)
            assertFalse(splash.isLoading)
            assertEquals(View.VISIBLE, splash.binding.errorLayout.visibility)
        }
    }

    @Test
    fun loadingScreensShowTheirContent() {
        val screens = listOf(K.K_PLACEHOLDER to HomeFragment(), K.K_EPG_REFRESH to EpgFragment(),
            K.K_TV_PLACEHOLDER to TvHomeFragment(), K.K_TV_GRID_REFRESH to TvGridFragment())
        for ((kind, fragment) in screens) {
            // The loading layout first: progress and text shown, content hidden.
            assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), shown(fragment).visibility())
            TaskRunnable(kind, fragment).run()
            assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), fragment.visibility())
        }
    }

    @Test
    fun tvLiveRefreshDrawsTheLoadedState() {
        val live = shown(TvLiveFragment())
        TaskRunnable(K.K_TV_LIVE_TV_REFRESH, live).run()
        assertEquals(2, live.loadState)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), live.visibility())
    }

    @Test
    fun fallbackBackPressFinishes() {
        val splash = start(SplashActivity::class.java)
        TaskRunnable(K.K_FALLBACK_ONBACKPRESSED, splash).run()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun recreateReplacesARunningActivityOnly() {
        val running = start(MainActivity::class.java)
        TaskRunnable(K.K_RECREATE_ACTIVITY, running).run()
        // Idling the main looper lets the recreation finish, destroying the old instance.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(running.isDestroyed)
        // A finishing activity must be left alone, so it is not destroyed.
        val finishing = start(MainActivity::class.java).apply { finish() }
        TaskRunnable(K.K_RECREATE_ACTIVITY, finishing).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(finishing.isDestroyed)
    }

    // Runs the task over items the test inserts; returns the titles the list shows.
    private fun listed(fragment: ItemListFragment, task: TaskRunnable): List<Any> {
        val db = AppDatabase.getInstance(fragment.requireContext()).writableDatabase
        // Starts from an empty items table so that only the four rows below can match.
        db.delete("items", null, null)
        // Two rows of each type, interleaved, so a filter by type shows. Ids are left out, and
        // SQLite assigns them through the INTEGER PRIMARY KEY.
        for ((title, type) in listOf("Match of the day" to 1, "Sports 1" to 2, "Highlights" to 1, "Sports 2" to 2)) {
            db.insert("items", null, ContentValues().apply { put("title", title); put("type", type); put("category", "c") })
        }
        task.run()
        // The task may load on another thread, so this loops up to 100 times, idling the main
        // looper and sleeping 20 ms, about 2 s in all, until an adapter appears.
        for (i in 1..100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (fragment.listView.adapter != null) break
            Thread.sleep(20)
        }
        // The adapter's items are the titles that showItems mapped.
        return fragment.listView.adapter.run { List(count) { getItem(it) } }
    }

    @Test
    fun showsListTypeOneItems() {
        val shows = shown(ShowsFragment())
        // Only type 1 rows, in insertion order.
        assertEquals(listOf("Match of the day", "Highlights"), listed(shows, TaskRunnable(K.K_LOAD_SHOW_LIVE_ITEM, shows)))
    }

    @Test
    fun liveTvListsTypeTwoItemsAlsoOnAnExecutor() {
        val live = shown(LiveTvFragment())
        assertEquals(listOf("Sports 1", "Sports 2"), listed(live, TaskRunnable(K.K_LOAD_LIVE_TV_ITEMS, live)))
        // Cleared so that the second listed call waits for a fresh adapter instead of returning
        // the old one.
        live.listView.adapter = null
        // The same titles are expected through the FragmentRef form of the task.
        assertEquals(listOf("Sports 1", "Sports 2"), listed(live, TaskRunnable(FragmentRef(live), true)))
    }
}
