@file:JvmName("AppCompatHintHelper")

package androidx.appcompat.widget

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import androidx.appcompat.R.style
import androidx.appcompat.resources.R.drawable
import androidx.lifecycle.CloseableCoroutineScope
import androidx.lifecycle.ViewModel
import bytestring.SegmentList
import com.google.android.apps.gmm.map.api.model.zzv
import com.tutelatechnologies.sdk.framework.LogLevel
import coroutines.CoroutineDebug
import coroutines.CoroutineId
import coroutines.DispatchedCoroutine
import coroutines.LazyStartCoroutine
import coroutines.StandardCoroutine
import coroutines.ThreadLocalContinuation
import dispatch.ContextContinuation
import dispatch.ThreadContextUtil
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.reflect.KClass
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import logging.ErrorLogger
import org.koin.core.qualifier.Qualifier
import org.koin.mp.KoinPlatformTools
import app.qos.ServerUrlProvider
import settings.UtilPreferences

/**
 * Stores the device ID in the preferences.
 * @return true if it was stored, false if storing failed.
 */
public fun storeDeviceId(context: Context?, deviceId: String?): Boolean {
    return try {
        UtilPreferences.writeStringPref(context, null, "DeviceID", deviceId)
        true
    } catch (exc: Exception) {
        // Any exception is reported only as false.
        false
    }
}

/**
 * Creates a new job, a child of parent when one is given.
 */
public fun newJob(parent: Job? = null): CompletableJob = Job(parent)

/**
 * This function gets the currently set refresh frequency value. There is a default value that
 * will be used if the stored value is not valid.
 * @param context The valid context reference for the application instance.
 * @return The stored refresh frequency, the default if it is invalid, or 1440 if it could not be read.
 */
public fun getDeviceIdRefreshFrequency(context: Context?): Long {
    return try {
        val frequency = ServerUrlProvider.getInstance(context).getLong("tutUIDRefreshFrequency")
        // Long.MIN_VALUE marks an unset value and is replaced by the default.
        if (frequency == Long.MIN_VALUE) {
            ServerUrlProvider.defaultRefreshFrequency
        } else {
            frequency
        }
    } catch (exc: Exception) {
        // Any failure while reading falls back to 1440.
        1440L
    }
}

/**
 * This function will retrieve a stored device ID from the preferences repository.
 * @param context The valid application context object reference.
 * @return The found device ID or null if it could not be read.
 */
public fun getStoredDeviceId(context: Context?): String? {
    return try {
        UtilPreferences.getDefaultPref(context, "DeviceID")
    } catch (exc: Exception) {
        // A failed read is logged as a warning and reported as null.
        ErrorLogger.log(exc, StringBuilder("Could not retrieve device ID from pref: "), LogLevel.WARNING.priority, "TUDeviceID", exc)
        null
    }
}

/**
 * [CoroutineScope] tied to this [ViewModel].
 * It is created on first use and stored as a tag of the ViewModel.
 *
 * This scope is bound to [Dispatchers.Main]
 */
public fun ViewModel.viewModelScope(): CoroutineScope {
    val scope: CoroutineScope? = this.getTag(JOB_KEY)
    if (scope != null) {
        return scope
    }
    // setTagIfAbsent returns any scope stored first, so racing first calls get one shared scope.
    return setTagIfAbsent(
        JOB_KEY,
        CloseableCoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    )
}

internal const val JOB_KEY = "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY"

/**
 * Returns the class name of [clazz], followed by `::` and the qualifier's value when there is one.
 */
public fun indexKey(clazz: KClass<*>, qualifier: Qualifier?): String {
    val className = KoinPlatformTools.getClassName(clazz)
    // A null qualifier or value gives the bare name; otherwise for example "Foo::bar".
    return if (qualifier?.value != null) "$className::${qualifier.value}" else className
}

/**
 * Creates new coroutine and starts it.
 * Additional context elements can be specified with [context] argument.
 *
 * @param context additional to [CoroutineScope.coroutineContext] context of the coroutine.
 * @param start coroutine start option. The default value is [CoroutineStart.DEFAULT].
 * @param block the coroutine code which will be invoked in the context of the provided scope.
 */
public fun CoroutineScope.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    val combined = coroutineContext + context
    var newContext = if (CoroutineDebug.debugEnabled) combined + CoroutineId(CoroutineDebug.idCounter.incrementAndGet()) else combined
    // Use the default dispatcher when the context has no interceptor
    if (combined !== Dispatchers.Default && combined[ContinuationInterceptor] == null) {
        newContext += Dispatchers.Default
    }
    // For a lazy start, start() does not run the block, so only the lazy coroutine keeps it for
    // later.
    val coroutine = if (start.isLazy)
        LazyStartCoroutine(newContext, block) else
        StandardCoroutine(newContext, active = true)
    coroutine.initParentJob()
    start(block, receiver = coroutine, completion = coroutine)
    return coroutine
}

/**
 * This function will search the direct children of the given toolbar for a TextView object
 * and return it if its text matches the input sub-title string, or null otherwise.
 * @param toolbar The toolbar object to search in for the TextView object matching the input
 *                sub-title string.
 * @param subtitle The sub-title string to search for in the TextView objects of the input
 *                 toolbar.
 * @return The TextView object matching the input sub-title or null if one is not found.
 */
public fun getTextView(toolbar: Toolbar, subtitle: CharSequence): TextView? {
    // Only direct children are checked, and the first match in child order wins.
    for (index in 0 until toolbar.childCount) {
        val child = toolbar.getChildAt(index)
        if (child is TextView && TextUtils.equals(child.text, subtitle)) {
            return child
        }
    }
    return null
}

/**
 * Fills in the hint text of [editorInfo] from the nearest parent view that provides one.
 */
public fun InputConnection?.onCreateInputConnection(editorInfo: EditorInfo, view: View): InputConnection? {
    // A null connection is returned as is, and an existing hint is never overwritten.
    if (this == null || editorInfo.hintText != null) {
        return this
    }
    var parent = view.parent
    // The walk stops at the first parent that is not a View.
    while (parent is View) {
        if (parent is WithHint) {
            // The nearest WithHint ancestor ends the search even when its hint is null.
            editorInfo.hintText = parent.hint
            return this
        }
        parent = parent.parent
    }
    return this
}

/**
 * Returns the index of the segment that holds [position].
 */
public fun SegmentList.segmentIndex(position: Int): Int {
    val segments = this.segments
    val values = this.offsets

    // With offsets [3, 7, 10], position 2 gives key 3 and returns 0; position 3 gives key 4 and
    // falls through to insertion point 1.
    val key = position + 1
    var low = 0
    var high = segments.size - 1

    while (low <= high) {
        // Unsigned shift halves the sum correctly even if low + high overflows Int.
        val mid = (low + high).ushr(1)
        val midVal = values[mid]

        when {
            midVal < key -> low = mid + 1
            midVal > key -> high = mid - 1
            else -> return mid
        }
    }

    // Not found: the insertion point is the segment holding the position
    return low
}

/**
 * Calls the specified suspending block in a context of the given [context], suspends until it completes, and returns the result.
 */
public suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T {
    return suspendCoroutineUninterceptedOrReturn sc@ { uCont ->
        // compute new context
        val oldContext = uCont.context
        val newContext = oldContext + context
        // always check for cancellation of new context
        val job = newContext[Job.Key]
        // Checked before any fast path, so a cancelled job throws even when the context is
        // unchanged.
        if (job != null && !job.isActive) {
            throw job.getCancellationException()
        }
        // FAST PATH #1 -- new context is the same as the old one
        if (newContext === oldContext) {
            val coroutine = ContextContinuation<T>(newContext, uCont)
            return@sc drawable.startUndispatchedOrReturn(coroutine, coroutine, block)
        }
        // FAST PATH #2 -- the new dispatcher is the same as the old one (something else changed)
        if (newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]) {
            val coroutine = ThreadLocalContinuation<T>(newContext, uCont)
            // Thread context elements apply only for the block and are restored even if it throws.
            val oldValue = ThreadContextUtil.updateThreadContext(newContext, null)
            return@sc try {
                drawable.startUndispatchedOrReturn(coroutine, coroutine, block)
            } finally {
                ThreadContextUtil.restoreThreadContext(newContext, oldValue)
            }
        }
        // SLOW PATH -- use new dispatcher
        val coroutine = DispatchedCoroutine<T>(newContext, uCont)
        coroutine.initParentJob()
        style.startCoroutineCancellable(block, coroutine, coroutine, null, 4)
        coroutine.getResult()
    }
}

/**
 * Ray-casting step: checks whether the edge from this point to [a] passes above [b]
 * at the x coordinate of [b].
 */
public fun zzv.edgePassesAbove(a: zzv, b: zzv): Boolean {
    val ax = zza
    val ay = zzb

    val bx = a.zza
    val by = a.zzb

    val cx = b.zza
    val cy = b.zzb

    // Neither endpoint is above the point, so the edge cannot pass above it.
    if (ay <= cy && by <= cy) {
        return false
    }
    // Together with the next check this keeps cx in [min(ax, bx), max(ax, bx)), so a vertex shared
    // by two edges counts once and vertical edges never count.
    if (cx >= ax && cx >= bx) {
        return false
    }

    if (cx < ax && cx < bx) {
        return false
    }

    // The edge's y at cx exceeds cy exactly when this cross product comparison holds. Dividing by
    // bx - ax flips the inequality when that is negative, hence the two forms. Products are taken
    // as Long so they do not overflow Int.
    if (bx >= ax) {
        return (cx - ax).toLong() * (by - ay) > (cy - ay).toLong() * (bx - ax)
    }

    return (cx - ax).toLong() * (by - ay) < (cy - ay).toLong() * (bx - ax)
}

/**
 * Checks whether the segment from [x1] to [x2] intersects the segment from [y1] to [y2].
 */
fun segmentsIntersect(x1: zzv, x2: zzv, y1: zzv, y2: zzv): Boolean {
    val x2x1xdiff = x2.zza - x1.zza
    val x2x1ydiff = x2.zzb - x1.zzb
    val y2y1xdiff = y2.zza - y1.zza
    val y2y1ydiff = y2.zzb - y1.zzb

    val x1y1xdiff = y1.zza - x1.zza
    val x1y1ydiff = y1.zzb - x1.zzb

    val denom = y2y1xdiff.toLong() * x2x1ydiff - y2y1ydiff.toLong() * x2x1xdiff

    // A zero denominator means the segments are parallel or one of them is a single point.
    if (denom == 0L) {
        if (x1y1xdiff == 0 && x1y1ydiff == 0) {
            return true
        }

        // A non-zero cross product means y1 is off the line through x1 and x2, so the parallel
        // lines are distinct.
        if (x1y1xdiff * x2x1ydiff.toLong() - x1y1ydiff * x2x1xdiff.toLong() != 0L) {
            return false
        }

        // The first segment is a single point, so it must lie on the second.
        if (x2x1xdiff == 0 && x2x1ydiff == 0) {
            return isOnSegment(y1, y2, x1)
        }

        if (y2y1xdiff == 0 && y2y1ydiff == 0) {
            return isOnSegment(x1, x2, y1)
        }

        // Collinear segments overlap only if some endpoint lies on the other segment.
        return isOnSegment(x1, x2, y1) || isOnSegment(x1, x2, y2) || isOnSegment(y1, y2, x1) || isOnSegment(y1, y2, x2)
    }

    // b is the fraction along x1→x2 and a the fraction along y1→y2. For (0,0)→(2,2) against
    // (0,2)→(2,0), denom is 8 and both equal 0.5, crossing at (1,1).
    val a = (x2x1xdiff.toLong() * x1y1ydiff - x1y1xdiff.toLong() * x2x1ydiff) / denom.toDouble()
    val b = (x1y1xdiff.toLong() * y2y1ydiff - x1y1ydiff.toLong() * y2y1xdiff) / (-denom).toDouble()
    return (a in 0.0..1.0 && b >= 0 && b <= 1)
}

/**
 * Checks whether [point] lies on the segment from [start] to [end].
 */
fun isOnSegment(start: zzv, end: zzv, point: zzv): Boolean {
    // The box limits the point to the segment's extent, and the cross-product equality then requires it
    // to be collinear. Products are taken as Long so they do not overflow Int.
    val minx = minOf(start.zza, end.zza)
    val maxx = maxOf(start.zza, end.zza)
    val miny = minOf(start.zzb, end.zzb)
    val maxy = maxOf(start.zzb, end.zzb)

    return point.zza <= maxx && point.zza >= minx && point.zzb <= maxy && point.zzb >= miny
            && (point.zza - start.zza).toLong() * (end.zzb - start.zzb) == (end.zza - start.zza).toLong() * (point.zzb - start.zzb)
}
