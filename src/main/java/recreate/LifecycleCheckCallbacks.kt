/*
 * Tracks one watched activity, compared by identity in every callback. PairRunnable kind 2 sets
 * currentlyRecreatingToken and kind 3 unregisters these callbacks. On destroy, the stop call is
 * posted only when the activity never stopped and a token is set.
 */
package recreate

import android.app.Activity
import android.app.Application
import android.os.Bundle

// Watches the activity being recreated; one destroyed without having been stopped is stopped here.
class LifecycleCheckCallbacks(private var activity: Activity?) : Application.ActivityLifecycleCallbacks {
    /**
     * Written by another runnable, hence volatile; while it is null, a destroy does nothing.
     */
    @Volatile
    var currentlyRecreatingToken: Any? = null
    private var stopped = false

    override fun onActivityStopped(a: Activity) {
        if (a === activity) stopped = true
    }

    override fun onActivityDestroyed(a: Activity) {
        if (a !== activity) return
        // Cleared so that later callbacks never match and the activity is no longer held.
        activity = null
        val token = currentlyRecreatingToken
        if (stopped || token == null) return
        // Posted at the front of the queue, so the stop runs before main-thread messages already
        // waiting.
        ActivityRecreator.mainHandler.postAtFrontOfQueue {
            // Field and method lookups throw when absent; the catch below drops that.
            try {
                // Uses a, which the lambda still holds after activity was cleared.
                val thread = ActivityRecreator.mainThreadField.get(a)
                if (ActivityRecreator.performStopMethod3 != null) {
                    ActivityRecreator.performStopMethod3.invoke(thread, token, false, "AppCompat recreation")
                } else {
                    ActivityRecreator.performStopMethod2?.invoke(thread, token, false)
                }
            } catch (t: Throwable) {
            }
        }
    }

    override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(a: Activity) {}
    override fun onActivityResumed(a: Activity) {}
    override fun onActivityPaused(a: Activity) {}
    override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
}
