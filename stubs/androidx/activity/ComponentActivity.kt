// Stand-in for androidx's ComponentActivity (an AAR, not served as a jar): the app's activity base.
package androidx.activity

import android.app.Activity

open class o_2 : Activity() {
    companion object {
        // The fallback back press: the platform's own handling (the activity finishes).
        @Suppress("DEPRECATION")
        fun b(activity: Activity) = activity.onBackPressed()
    }
}
