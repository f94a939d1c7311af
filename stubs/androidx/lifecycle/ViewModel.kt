// Stand-in for androidx.lifecycle's ViewModel and CloseableCoroutineScope (lifecycle-viewmodel),
// whose tag members are not public: a model's tag store, closed when the model is cleared.
package androidx.lifecycle

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * clear() here calls no onCleared and marks nothing cleared; lifecycle's ViewModel closes any tag
 * added after clearing at once.
 */
abstract class ViewModel {
    private val tags = HashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> getTag(key: String): T? = synchronized(tags) { tags[key] as T? }

    /** Stores [value] under [key] unless a value is there already, and returns the stored value. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> setTagIfAbsent(key: String, value: T): T = synchronized(tags) { tags.getOrPut(key) { value } as T }

    /** Ends the model: every tag that is [Closeable] is closed. */
    fun clear() = synchronized(tags) { tags.values.forEach { (it as? Closeable)?.close() } }
}

/** A scope that is cancelled when it is closed. */
class CloseableCoroutineScope(context: CoroutineContext) : Closeable, CoroutineScope {
    override val coroutineContext: CoroutineContext = context

    override fun close() = coroutineContext.cancel()
}
