/*
 * Runs under Robolectric with a real application context and covers the helpers in this package.
 * These include device-id storage and refresh frequency in shared preferences, a ViewModel's
 * scope, toolbar subtitle lookup, and hint filling. They also include a Koin index key, launch,
 * newJob and withContext, segment lookup, and segment-intersection geometry. Koin is stopped after
 * every test.
 */
package androidx.appcompat.widget

import android.content.Context
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModel
import app.qos.PrefsStore
import app.qos.ServerUrlProvider
import bytestring.SegmentList
import com.google.android.apps.gmm.map.api.model.zzv
import java.io.IOException
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppCompatHintHelperTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Stores a JSON text as the "device" entry; commit writes synchronously, so the next read
     * already sees it.
     */
    private fun storeConfig(section: String) =
        context.getSharedPreferences("TUCPPSharedPreferences", 0).edit().putString("device", section).commit()

    @Test
    fun storesAndReadsTheDeviceId() {
        // A successful store returns true, and the id is then readable both through
        // getStoredDeviceId and as PrefsStore's DeviceID default preference.
        assertTrue(storeDeviceId(context, "00000000000000FF"))
        assertEquals("00000000000000FF", getStoredDeviceId(context))
        assertEquals("00000000000000FF", PrefsStore.getDefaultPref(context, "DeviceID"))
    }

    @Test
    fun anUnreadableDeviceIdIsNull() {
        // An Int under DeviceID cannot be read as a string, and getStoredDeviceId turns that into
        // null rather than throwing.
        context.getSharedPreferences(PrefsStore.getConfigPrefsName(context), 0).edit().putInt("DeviceID", 7).commit()
        assertNull(getStoredDeviceId(context))
    }

    @Test
    fun readsTheStoredRefreshFrequency() {
        storeConfig("""{"tutUIDRefreshFrequency":60}""")
        assertEquals(60L, getDeviceIdRefreshFrequency(context))
    }

    @Test
    fun refreshFrequencyFallsBackToItsDefaultWhenUnsetAndToADayWhenUnreadable() {
        // defaultRefreshFrequency is shared static state, so it is restored in finally, or later
        // tests would see 720.
        val default = ServerUrlProvider.defaultRefreshFrequency
        ServerUrlProvider.defaultRefreshFrequency = 720L
        try {
            // With no config stored the default 720 comes back; a non-numeric "daily" gives the
            // fixed 1440 instead.
            assertEquals(720L, getDeviceIdRefreshFrequency(context))
            storeConfig("""{"tutUIDRefreshFrequency":"daily"}""")
            assertEquals(1440L, getDeviceIdRefreshFrequency(context))
        } finally {
            ServerUrlProvider.defaultRefreshFrequency = default
        }
    }

    @Test
    fun eachViewModelHasOneMainScopeCancelledWhenItIsCleared() {
        // The scope is cached per model: repeat calls return the same one, another model gets its
        // own, it dispatches on Main.immediate, and clear cancels its Job.
        val model = object : ViewModel() {}
        val scope = model.viewModelScope()
        assertSame(scope, model.viewModelScope())
        assertNotSame(scope, object : ViewModel() {}.viewModelScope())
        assertSame(Dispatchers.Main.immediate, scope.coroutineContext[ContinuationInterceptor])
        model.clear()
        assertFalse(scope.coroutineContext[Job]!!.isActive)
    }

    @Test
    fun findsTheDirectChildShowingTheSubtitle() {
        // Only direct children match: the nested TextView with the same text is skipped, and a
        // text with no match gives null.
        val toolbar = Toolbar(context)
        val nested = FrameLayout(context).apply { addView(TextView(context).apply { text = "Sub" }) }
        val subtitle = TextView(context).apply { text = "Sub" }
        toolbar.addView(nested)
        toolbar.addView(TextView(context).apply { text = "Title" })
        toolbar.addView(subtitle)
        assertSame(subtitle, getTextView(toolbar, "Sub"))
        assertNull(getTextView(toolbar, "Other"))
    }

    private class HintLayout(context: Context, private val text: CharSequence?) : FrameLayout(context), WithHint {
        override fun getHint() = text
    }

    private fun editorIn(vararg hints: String): EditText {
        val edit = EditText(context)
        // Each hint wraps everything built so far, so ("inner", "outer") nests outer around inner
        // around a plain frame holding the editor.
        hints.fold<String, android.view.View>(FrameLayout(context).apply { addView(edit) }) { inner, hint ->
            HintLayout(context, hint).apply { addView(inner) }
        }
        return edit
    }

    @Test
    fun fillsAnEmptyHintFromTheNearestWithHintAncestor() {
        val edit = editorIn("inner", "outer")
        val info = EditorInfo()
        val connection = BaseInputConnection(edit, true)
        // With an empty hint, the connection comes back unchanged and hintText is taken from the
        // nearest WithHint ancestor, "inner" rather than "outer".
        assertSame(connection, connection.onCreateInputConnection(info, edit))
        assertEquals("inner", info.hintText)
    }

    @Test
    fun keepsASetHintAndLeavesANullConnection() {
        val edit = editorIn("inner")
        // A hint already set is kept; a null connection returns null and leaves an empty
        // EditorInfo's hint unset.
        val info = EditorInfo().apply { hintText = "own" }
        BaseInputConnection(edit, true).onCreateInputConnection(info, edit)
        assertEquals("own", info.hintText)
        val empty = EditorInfo()
        assertNull(null.onCreateInputConnection(empty, edit))
        assertNull(empty.hintText)
    }

    @After
    fun tearDown() {
        // Clears the global Koin container, so a later startKoin does not meet one left behind.
        stopKoin()
    }

    @Test
    fun keyIsTheClassNameWithTheQualifierValue() {
        // Without a qualifier the key is the full class name; with one it is that name, "::", and
        // the qualifier value.
        assertEquals("java.lang.String", indexKey(String::class, null))
        assertEquals("java.lang.String::main", indexKey(String::class, named("main")))
    }

    @Test
    fun launchRunsTheBlockOnTheDefaultDispatcherAsAChildOfTheScopesJob() = runBlocking {
        // The launched block runs on Dispatchers.Default and stays suspended until cancelled;
        // cancelling the root parent cancels the job and the newJob made under it.
        val parent = newJob()
        val started = CompletableDeferred<CoroutineContext>()
        val job = CoroutineScope(parent).launch { started.complete(coroutineContext); awaitCancellation() }
        assertSame(Dispatchers.Default, started.await()[ContinuationInterceptor])
        val child = newJob(job)
        parent.cancel()
        job.join()
        assertTrue(job.isCancelled && child.isCancelled)
    }

    @Test
    fun aLazyLaunchRunsOnlyOnceStarted() = runBlocking {
        var ran = false
        // A LAZY job stays inactive until start, and join then waits for the block to run.
        val job = CoroutineScope(newJob()).launch(start = CoroutineStart.LAZY) { ran = true }
        assertFalse(job.isActive)
        job.start()
        job.join()
        assertTrue(ran)
    }

    @Test
    fun withContextRunsTheBlockOnTheNewDispatcherAndReturnsItsResult() = runBlocking {
        val caller = Thread.currentThread()
        // The block runs on a Default worker, not the runBlocking thread, and its pair is
        // returned.
        val (thread, value) = withContext(Dispatchers.Default) { Thread.currentThread() to 42 }
        assertNotSame(caller, thread)
        assertEquals(42, value)
    }

    @Test
    fun withContextThrowsForACancelledJob() = runBlocking {
        val job = newJob()
        assertTrue(job.isActive)
        job.cancel()
        // A cancelled Job as the context makes withContext throw CancellationException.
        assertTrue(runCatching { withContext(job) { 1 } }.exceptionOrNull() is CancellationException)
    }

    @Test
    fun withContextAppliesThreadContextElementsForTheBlockOnly() = runBlocking {
        val local = ThreadLocal<String>()
        // The thread-local holds "inside" only while the block runs and is null again afterwards.
        assertEquals("inside", withContext(local.asContextElement("inside")) { local.get() })
        assertNull(local.get())
    }

    @Test
    fun withContextWaitsForTheBlocksChildren() = runBlocking {
        var childDone = false
        // withContext returns only after the launched child ends, so the 20 ms delay has passed
        // and childDone is true.
        val value = withContext(EmptyCoroutineContext) {
            launch { delay(20); childDone = true }
            7
        }
        assertTrue(childDone)
        assertEquals(7, value)
    }

    @Test
    fun aFailedBlockThrowsToTheCallerWithoutCancellingItsJob() = runBlocking {
        // The IOException reaches the caller unchanged, and the runBlocking Job stays active.
        val failure = runCatching { withContext(Dispatchers.Default) { throw IOException("read failed") } }.exceptionOrNull()
        assertTrue(failure is IOException)
        assertTrue(coroutineContext[Job]!!.isActive)
    }

    @Test
    fun findsTheSegmentHoldingAPosition() {
        // Sizes 3, 4 and 3 cover positions 0–2, 3–6 and 7–9, so each segment's first and last
        // position map to its index.
        val list = SegmentList(arrayOf(ByteArray(3), ByteArray(4), ByteArray(3)))
        assertEquals(listOf(0, 0, 1, 1, 2, 2), listOf(0, 2, 3, 6, 7, 9).map { list.segmentIndex(it) })
    }

    private fun p(x: Int, y: Int) = zzv(x, y)

    @Test
    fun segmentsThatCrossAndSegmentsThatDoNot() {
        // The diagonals cross at (1,1); on the second pair's line x+y=3, the first segment reaches
        // at most x+y=2, so they miss.
        assertTrue(segmentsIntersect(p(0, 0), p(2, 2), p(0, 2), p(2, 0)))
        assertFalse(segmentsIntersect(p(0, 0), p(1, 1), p(3, 0), p(0, 3)))
    }

    @Test
    fun parallelCollinearAndPointSegments() {
        // The cases cover parallel lines, collinear overlap, a collinear gap, a shared endpoint, a
        // point on a segment, and a point past a segment's end.
        assertFalse(segmentsIntersect(p(0, 0), p(2, 0), p(0, 1), p(2, 1)))
        assertTrue(segmentsIntersect(p(0, 0), p(2, 0), p(1, 0), p(3, 0)))
        assertFalse(segmentsIntersect(p(0, 0), p(1, 0), p(2, 0), p(3, 0)))
        assertTrue(segmentsIntersect(p(1, 1), p(5, 3), p(1, 1), p(3, 2)))
        assertTrue(segmentsIntersect(p(1, 1), p(1, 1), p(0, 0), p(2, 2)))
        assertFalse(segmentsIntersect(p(0, 0), p(2, 2), p(3, 3), p(3, 3)))
        // Coordinates whose cross products pass Int's range.
        assertFalse(isOnSegment(p(0, 0), p(65536, 65536), p(65536, 0)))
        assertFalse(segmentsIntersect(p(65536, 0), p(65536, 0), p(0, 0), p(65536, 65536)))
        // 46341² = 2147488281 exceeds Int.MAX_VALUE 2147483647, yet the point on the diagonal is
        // still found.
        assertTrue(segmentsIntersect(p(46341, 46341), p(46341, 46341), p(0, 0), p(65536, 65536)))
    }

    @Test
    fun rayCastStepCountsAnEdgeAboveThePoint() {
        // The edge runs from (0,2) to (4,2): (1,0) below it counts, (1,3) above does not, and
        // (4,0) at the edge's end x does not.
        assertTrue(p(0, 2).edgePassesAbove(p(4, 2), p(1, 0)))
        assertFalse(p(0, 2).edgePassesAbove(p(4, 2), p(1, 3)))
        assertFalse(p(0, 2).edgePassesAbove(p(4, 2), p(4, 0)))
        // The same edge test holds when the ends are reversed: (1,0) lies below the line from
        // (4,4) to (0,0), while (1,2) lies above it.
        assertTrue(p(4, 4).edgePassesAbove(p(0, 0), p(1, 0)))
        assertFalse(p(4, 4).edgePassesAbove(p(0, 0), p(1, 2)))
    }
}
