// Stand-in for androidx's ComponentActivity (an AAR): the app's activity base, and its report-fully-drawn executor.
package androidx.activity

import android.app.Activity

open class ComponentActivity : Activity() {
    companion object {
        // The fallback back press: the platform's own handling (the activity finishes).
        @Suppress("DEPRECATION")
        fun fallbackOnBackPressed(activity: Activity) = activity.onBackPressed()
    }
}

class ReportFullyDrawnExecutor {
    var currentRunnable: Runnable? = null
}
