// Stand-in for a renamed copy of kotlinx-coroutines (package `dispatch`, named by the merged
// helpers in AppCompatHintHelper.kt): the coroutine behind withContext and the thread-context
// switch, which kotlinx keeps internal.
package dispatch

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ThreadContextElement

private const val UNDECIDED = 0
private const val SUSPENDED = 1
private const val RESUMED = 2

/**
 * Runs a block in [context] under a job that is a child of the context's job, and hands the
 * block's result, once its children are done, back: from [getResult] when it is there by then,
 * otherwise to [uCont]. A failed block ends its children and its failure goes to the caller only;
 * the parent job is not cancelled by it.
 */
open class ContextContinuation<T>(context: CoroutineContext, private val uCont: Continuation<T>) :
    Continuation<T>, CoroutineScope {
    private val job = Job(context[Job])
    final override val context: CoroutineContext = context + job
    override val coroutineContext: CoroutineContext get() = context
    private val decision = AtomicInteger(UNDECIDED)
    @Volatile private var outcome: Result<T>? = null

    override fun resumeWith(result: Result<T>) {
        val failure = result.exceptionOrNull()
        if (failure == null) job.complete() else job.cancel(CancellationException("Block failed", failure))
        // A job that ends cancelled or with a failed child turns a returned value into that cause.
        job.invokeOnCompletion { cause -> finish(if (cause != null && failure == null) Result.failure(cause) else result) }
    }

    private fun finish(result: Result<T>) {
        outcome = result
        if (!decision.compareAndSet(UNDECIDED, RESUMED)) uCont.intercepted().resumeWith(result)
    }

    /** The result (or its failure thrown), or COROUTINE_SUSPENDED when it is not there yet. */
    fun getResult(): Any? =
        if (decision.compareAndSet(UNDECIDED, SUSPENDED)) COROUTINE_SUSPENDED else outcome!!.getOrThrow()
}

/** Applies and restores the context's [ThreadContextElement]s on the current thread. */
object ThreadContextUtil {
    /** Applies each element; returns the thread's earlier values. [countOrElement] is not needed. */
    @Suppress("UNCHECKED_CAST")
    fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? =
        context.fold(emptyList<Pair<ThreadContextElement<Any?>, Any?>>()) { saved, element ->
            if (element is ThreadContextElement<*>) {
                val e = element as ThreadContextElement<Any?>
                saved + (e to e.updateThreadContext(context))
            } else saved
        }

    /** Puts back the values [updateThreadContext] returned, last applied first. */
    @Suppress("UNCHECKED_CAST")
    fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
        (oldState as List<Pair<ThreadContextElement<Any?>, Any?>>).asReversed()
            .forEach { (element, old) -> element.restoreThreadContext(context, old) }
    }
}
