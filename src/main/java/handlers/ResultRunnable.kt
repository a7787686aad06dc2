/*
 * Delivers a loaded list by kind: 12 goes to a ShowsFragment, 13 to a LiveTvFragment, and other
 * kinds are ignored. A target of the wrong type throws ClassCastException.
 */
package handlers

import androidx.fragment.app.Fragment
import content.LiveTvFragment
import content.ShowsFragment

class FragmentRef(val fragment: Fragment?)

class ResultRunnable(
    val target: Any?,
    val kind: Int,
    val items: List<*>
) : Runnable {
    override fun run() {
        when (kind) {
            12 -> (target as ShowsFragment).showItems(items)
            13 -> (target as LiveTvFragment).showItems(items)
        }
    }
}
