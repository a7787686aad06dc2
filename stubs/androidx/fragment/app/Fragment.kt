// Stand-in for androidx's Fragment (an AAR), on the platform fragment.
package androidx.fragment.app

import android.content.Context

@Suppress("DEPRECATION")
open class Fragment : android.app.Fragment() {
    // The context this fragment is attached to.
    fun requireContext(): Context = context ?: throw IllegalStateException("Fragment $this not attached to a context.")
}
