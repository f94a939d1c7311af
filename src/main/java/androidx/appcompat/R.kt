/*
 * Groups two helpers in nested objects: color writes into a string map while allowing null values,
 * and style starts a suspending block with the default coroutine start.
 */
package androidx.appcompat

/** This app's R8-merged helpers under a borrowed name (not the library's R). */
object R {
    /**
     * The cast only widens the value type; at run time a HashMap accepts null either way, so a
     * null value still leaves its key present.
     */
    object color {
        /** Puts [key] with [value], null included, so the key set stays the same. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun putNullable(map: HashMap<String, Any>, key: String, value: Any?) {
            (map as HashMap<String, Any?>)[key] = value
        }
    }

    /**
     * Invoking CoroutineStart.DEFAULT with block, receiver and completion starts the coroutine so
     * that it can be cancelled, then returns at once, before the block has run.
     */
    object style {
        /**
         * Starts [block] on [receiver] through the dispatcher of [completion]'s context; a job
         * cancelled before the block runs resumes [completion] with the cancellation instead.
         * [onCancellation] and [mask] carry the merged call's defaults (null, 4) and are not used.
         */
        @JvmStatic
        fun <R, T> startCoroutineCancellable(
            block: suspend R.() -> T, receiver: R, completion: kotlin.coroutines.Continuation<T>,
            onCancellation: ((Throwable) -> Unit)?, mask: Int
        ) = kotlinx.coroutines.CoroutineStart.DEFAULT(block, receiver, completion)
    }
}
