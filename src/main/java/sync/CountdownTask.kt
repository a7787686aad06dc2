/*
 * A FutureTask finished by complete or fail. FutureTask keeps only the first result, though
 * finished is set on every call.
 */
package sync

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

class CountdownTask(var remaining: Long) : FutureTask<Unit>(Callable {}) {
    val lock = Any()
    var finished = false

    fun complete() {
        finished = true
        set(Unit)
    }

    fun fail(e: Throwable) {
        finished = true
        setException(e)
    }
}
