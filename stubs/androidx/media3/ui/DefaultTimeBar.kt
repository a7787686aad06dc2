// Stand-in for media3's DefaultTimeBar (an AAR): only the scrubbing state.
package androidx.media3.ui

import android.content.Context
import android.view.View

class DefaultTimeBar(context: Context) : View(context) {
    var scrubbing = false

    fun stopScrubbing(canceled: Boolean) {
        scrubbing = false
        invalidate()
    }
}
