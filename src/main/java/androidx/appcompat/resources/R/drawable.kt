/*
 * Starts a suspending block without dispatching and reports its outcome through a
 * ContextContinuation's getResult. Both a thrown failure and a value returned at once go to the
 * continuation's resumeWith, so getResult alone decides what the caller sees.
 */
package androidx.appcompat.resources.R

import dispatch.ContextContinuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** This app's R8-merged helpers under a borrowed name (Kotlin callers; Java ones use R$drawable). */
object drawable {
    /**
     * Runs [block] on [receiver] at once, in the caller's thread, with [coroutine] as its
     * completion. Returns the block's result (or throws its failure) when it is done, its children
     * included; otherwise COROUTINE_SUSPENDED, and the result later goes to the coroutine's caller.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T, R> startUndispatchedOrReturn(coroutine: ContextContinuation<T>, receiver: R, block: suspend R.() -> T): Any? {
        // startCoroutineUninterceptedOrReturn runs the block on this thread up to its first
        // suspension and bypasses any dispatcher.
        val value = try {
            block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
        } catch (e: Throwable) {
            // A failure thrown before the first suspension goes through the continuation instead
            // of out of this method, so getResult handles it like a later failure.
            coroutine.resumeWith(Result.failure(e))
            return coroutine.getResult()
        }
        // A suspended block resumes the continuation itself later, so resuming it here as well
        // would complete it twice.
        if (value !== COROUTINE_SUSPENDED) coroutine.resumeWith(Result.success(value as T))
        return coroutine.getResult()
    }
}
