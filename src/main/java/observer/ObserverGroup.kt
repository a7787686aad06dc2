/*
 * A list of observers of any type, with no locking.
 */
package observer

class ObserverGroup {
    val observers = mutableListOf<Any?>()
}
