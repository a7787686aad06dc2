/*
 * update sets current to the first programme with start ≤ now < end, or to null.
 */
package epg

class Programme(val title: String, val start: Long, val end: Long)

class EpgUpdater(val programmes: List<Programme>) {
    var current: Programme? = null

    fun update() {
        val now = System.currentTimeMillis()
        current = programmes.firstOrNull { it.start <= now && now < it.end }
    }
}
