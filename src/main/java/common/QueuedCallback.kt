/*
 * Each QueuedCallback adds itself to its owner's concurrent set when it is built, so the owner can
 * reach every pending one.
 */
package common

import java.util.concurrent.ConcurrentHashMap

class CallbackOwner {
    val pendingCallbacks: MutableSet<QueuedCallback> = ConcurrentHashMap.newKeySet()
}

fun interface PayloadHandler {
    fun deliver(payload: Any?)
}

class QueuedCallback(val owner: CallbackOwner, val handler: PayloadHandler?, val payload: Any?) {
    /**
     * Volatile so that a change on one thread is seen by readers on others.
     */
    @Volatile
    var finished = false

    init {
        owner.pendingCallbacks.add(this)
    }
}
