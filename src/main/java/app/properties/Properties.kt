/*
 * Wraps a map of values keyed by string, defaulting to a concurrent map.
 */
package app.properties

import java.util.concurrent.ConcurrentHashMap

data class Properties(
    val data: MutableMap<String, Any> = ConcurrentHashMap()
)
