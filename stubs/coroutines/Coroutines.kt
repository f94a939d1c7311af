// Stand-in for a renamed copy of kotlinx-coroutines (package `coroutines`, named by the merged
// helpers in AppCompatHintHelper.kt): what kotlinx keeps internal, its debug flag, coroutine id and
// launched-coroutine classes, the latter built on its AbstractCoroutine.
@file:OptIn(InternalCoroutinesApi::class, InternalForInheritanceCoroutinesApi::class)

package coroutines

import dispatch.ContextContinuation
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.InternalForInheritanceCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.handleCoroutineException

/** Debug mode is on with the system property kotlinx.coroutines.debug=on; it numbers coroutines. */
object CoroutineDebug {
    /**
     * Unlike kotlinx, which by default (auto) also turns debug mode on whenever JVM assertions are
     * enabled, this reads only the value "on".
     */
    val debugEnabled = System.getProperty("kotlinx.coroutines.debug") == "on"
    val idCounter = AtomicLong()
}

/** The number debug mode gives a coroutine, kept in its context. */
data class CoroutineId(val id: Long) : AbstractCoroutineContextElement(CoroutineId) {
    /**
     * Unlike kotlinx's CoroutineId, this is not a ThreadContextElement, so it never adds the
     * coroutine's number to the running thread's name.
     */
    companion object Key : CoroutineContext.Key<CoroutineId>
}

/** A launched coroutine: a job that completes when its block and its children have. */
open class StandardCoroutine(private val parentContext: CoroutineContext, active: Boolean) :
    AbstractCoroutine<Unit>(parentContext, false, active) {

    /** Makes this a child of the context's job: cancelled with it, and failing it when it fails. */
    fun initParentJob() = initParentJob(parentContext[Job])

    // A failure that no parent takes goes to the context's exception handler.
    override fun handleJobException(exception: Throwable): Boolean {
        handleCoroutineException(context, exception)
        return true
    }
}

/** A launched coroutine that runs [block] only once it is started. */
class LazyStartCoroutine(parentContext: CoroutineContext, private val block: suspend CoroutineScope.() -> Unit) :
    StandardCoroutine(parentContext, active = false) {

    override fun onStart() = CoroutineStart.DEFAULT(block, this, this)
}

/**
 * A [ContextContinuation] whose context differs from the caller's in elements other than the
 * dispatcher; the caller applies its thread-context elements around the start, and kotlinx's
 * dispatcher applies them again whenever the block resumes.
 */
class ThreadLocalContinuation<T>(context: CoroutineContext, uCont: Continuation<T>) :
    ContextContinuation<T>(context, uCont)

/** A [ContextContinuation] for a block started on another dispatcher; the caller resumes on its own. */
class DispatchedCoroutine<T>(context: CoroutineContext, uCont: Continuation<T>) :
    ContextContinuation<T>(context, uCont) {

    /** Nothing left to do: the job became a child of the context's job when this was made. */
    fun initParentJob() {}
}
