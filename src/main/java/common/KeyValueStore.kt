/*
 * Holds session key-value data. KeySet is a concurrent map that can be copied; KeyWriter writes a
 * map as JSON to dir/sessionId/keys or internal-keys; KeyValueStore keeps the current KeySet under
 * a mark bit plus a slot for a pending write.
 */
package common

import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

class KeySet {
    val map = ConcurrentHashMap<String, String>()

    /**
     * Returns a HashMap copy, so callers iterate a fixed view while writers keep going.
     */
    fun snapshot(): Map<String, String> = HashMap(map)
}

class KeyWriter(private val dir: File) {
    fun writeKeyData(sessionId: String, keys: Map<String, String>, isInternal: Boolean) {
        val session = File(dir, sessionId).apply { mkdirs() }
        File(session, if (isInternal) "internal-keys" else "keys").writeText(JSONObject(keys).toString())
    }
}

class Persister(val sessionId: String, val writer: KeyWriter)

class KeyValueStore(val persister: Persister, val isInternal: Boolean) {
    val pendingWrite = AtomicReference<Runnable?>()
    val entries = AtomicMarkableReference(KeySet(), false)
}
