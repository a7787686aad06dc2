/*
 * Acts on target by kind: 2 stores arg as the callbacks' recreating token, and 3 unregisters arg
 * from the Application. Other kinds do nothing.
 */
package runnable

import android.app.Application
import recreate.LifecycleCheckCallbacks

class PairRunnable(
    val target: Any?,
    val kind: Int,
    val arg: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            2 -> (target as LifecycleCheckCallbacks).currentlyRecreatingToken = arg
            3 -> (target as Application).unregisterActivityLifecycleCallbacks(arg as LifecycleCheckCallbacks)
        }
    }
}
