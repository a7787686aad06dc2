/*
 * Opens a named trace section, which must be ended on the same thread.
 */
package tracing

import android.os.Trace

object TraceUtils {
    fun beginSection(name: String) = Trace.beginSection(name)
}
