// Stand-in for androidx's Fragment (an AAR, not served as a jar), on the platform fragment.
package androidx.fragment.app

import android.content.Context

@Suppress("DEPRECATION")
open class Fragment : android.app.Fragment() {
    // requireContext(): the context this fragment is attached to.
    fun H(): Context = context ?: throw IllegalStateException("Fragment $this not attached to a context.")
}
