/*
 * Looks up Android internals by reflection: the Activity fields mToken and mMainThread,
 * ActivityThread's performStopActivity in two signatures, and requestRelaunchActivity, which is
 * looked up only on API 26 and 27.
 */
package recreate

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import java.lang.reflect.Field
import java.lang.reflect.Method

// Members for recreating an activity below API 28, looked up by reflection; a method not found is null.
object ActivityRecreator {
    val mainHandler = Handler(Looper.getMainLooper())

    // Reading these throws when the field is missing; the caller catches it.
    val tokenField: Field by lazy { Activity::class.java.getDeclaredField("mToken").apply { isAccessible = true } }
    /**
     * Lazy, so a missing field throws on first read rather than when the object loads; a failed
     * initializer runs again on the next read.
     */
    val mainThreadField: Field by lazy { Activity::class.java.getDeclaredField("mMainThread").apply { isAccessible = true } }

    /**
     * When the class can't be loaded, every method lookup below yields null.
     */
    private val activityThread = try {
        Class.forName("android.app.ActivityThread")
    } catch (t: Throwable) {
        null
    }

    private val bool = Boolean::class.javaPrimitiveType!!

    /**
     * The three-argument form; the caller tries it before the two-argument one.
     */
    val performStopMethod3 = method("performStopActivity", IBinder::class.java, bool, String::class.java)
    val performStopMethod2 = method("performStopActivity", IBinder::class.java, bool)
    val relaunchMethod = if (Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27) {
        method("requestRelaunchActivity", IBinder::class.java, List::class.java, List::class.java,
            Int::class.javaPrimitiveType!!, bool, Configuration::class.java, Configuration::class.java, bool, bool)
    } else {
        null
    }

    private fun method(name: String, vararg types: Class<*>): Method? = try {
        activityThread?.getDeclaredMethod(name, *types)?.apply { isAccessible = true }
    } catch (t: Throwable) {
        null
    }
}
