// Stand-in for androidx.lifecycle's ProcessLifecycleOwner, its registry and its events.
package androidx.lifecycle

enum class State { CREATED, STARTED, RESUMED }

enum class m_2(val next: State) { ON_PAUSE(State.STARTED), ON_STOP(State.CREATED) }

class LifecycleRegistry {
    var state = State.RESUMED

    fun d(event: m_2) {
        state = event.next
    }
}

class C_2 {
    var u = 0 // started activities
    var v = 0 // resumed activities
    var w = true // pause sent
    var x = true // stop sent
    val z = LifecycleRegistry()
}
