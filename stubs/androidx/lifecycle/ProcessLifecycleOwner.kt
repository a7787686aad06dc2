// Stand-in for androidx.lifecycle's ProcessLifecycleOwner and its registry (AARs); Lifecycle is the real one.
package androidx.lifecycle

class LifecycleRegistry {
    var state = Lifecycle.State.RESUMED

    fun handleLifecycleEvent(event: Lifecycle.Event) {
        state = event.targetState
    }
}

class ProcessLifecycleOwner {
    var startedCounter = 0
    var resumedCounter = 0
    var pauseSent = true
    var stopSent = true
    val registry = LifecycleRegistry()
}
