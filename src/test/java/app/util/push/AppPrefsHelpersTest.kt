package app.util.push

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.view.ActionMode
import android.view.ContextThemeWrapper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.model.WorkSpec
import java.io.Closeable
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPrefsHelpersTest {

    private val context: Context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light)

    @Test
    fun colours() {
        assertEquals(Color.rgb(127, 127, 127), AppPrefs.blendColors(Color.WHITE, Color.BLACK, 0.5f))
        assertTrue(AppPrefs.isLightColor(Color.WHITE))
        assertFalse(AppPrefs.isLightColor(Color.rgb(128, 128, 128)))
        assertFalse(AppPrefs.isLightColor(0))
        assertNotEquals(0x12345678, AppPrefs.resolveColor(context, android.R.attr.colorPrimary, 0x12345678))
        assertEquals(0x12345678, AppPrefs.resolveColor(context, android.R.attr.layout_width, 0x12345678))
        assertThrows(IllegalArgumentException::class.java) { AppPrefs.resolveViewColor(View(context), android.R.attr.layout_width) }
    }

    @Test
    fun textViews() {
        val tv = TextView(context)
        AppPrefs.setFirstBaselineToTopHeight(tv, 100)
        assertEquals(100, tv.firstBaselineToTopHeight)
        AppPrefs.setLastBaselineToBottomHeight(tv, 100)
        assertEquals(100 - tv.paint.fontMetricsInt.bottom, tv.paddingBottom)
        AppPrefs.setLineHeight(tv, 50)
        assertEquals((50 - tv.paint.getFontMetricsInt(null)).toFloat(), tv.lineSpacingExtra, 0f)
        assertThrows(IllegalArgumentException::class.java) { AppPrefs.setFirstBaselineToTopHeight(tv, -1) }
        assertThrows(IllegalArgumentException::class.java) { AppPrefs.setLastBaselineToBottomHeight(tv, -1) }
        assertThrows(IllegalArgumentException::class.java) { AppPrefs.setLineHeight(tv, -1) }

        val params = AppPrefs.textMetricsParams(tv)
        assertEquals(tv.breakStrategy, params.breakStrategy)
        assertEquals(tv.hyphenationFrequency, params.hyphenationFrequency)

        val callback = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = true
            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
            override fun onDestroyActionMode(mode: ActionMode?) {}
        }
        assertSame(callback, AppPrefs.wrapActionModeCallback(callback, tv))
        assertSame(callback, AppPrefs.unwrapActionModeCallback(TextViewCompat.OreoCallback(callback, tv)))
        assertSame(callback, AppPrefs.unwrapActionModeCallback(callback))
        assertNull(AppPrefs.unwrapActionModeCallback(null))

        val edit = EditText(context)
        assertTrue(AppPrefs.isEditable(edit))
        edit.inputType = 0
        assertFalse(AppPrefs.isEditable(edit))
    }

    @Test
    fun rangesAndIndices() {
        val array = arrayOf<Any?>(1, 2, 3, 4)
        AppPrefs.clearRange(array, 1, 3)
        assertArrayEquals(arrayOf<Any?>(1, null, null, 4), array)
        assertTrue(AppPrefs.rangeEquals(arrayOf(1, 2, 3), 1, 2, listOf(2, 3)))
        assertFalse(AppPrefs.rangeEquals(arrayOf(1, 2, 3), 1, 2, listOf(2)))
        assertFalse(AppPrefs.rangeEquals(arrayOf(1, 2, 3), 0, 2, listOf(2, 3)))
        val self = ArrayList<Any?>()
        assertEquals("[1, (this Collection), a]", AppPrefs.rangeToString(arrayOf(0, 1, self, "a"), 1, 3, self))

        AppPrefs.checkRange(0, 0, 0)
        assertEquals("fromIndex: -1, toIndex: 2, size: 5",
            assertThrows(IndexOutOfBoundsException::class.java) { AppPrefs.checkRange(-1, 2, 5) }.message)
        assertEquals("fromIndex: 3 > toIndex: 2",
            assertThrows(IllegalArgumentException::class.java) { AppPrefs.checkRange(3, 2, 5) }.message)

        assertEquals(0, AppPrefs.clamp(-1, 0, 3))
        assertEquals(2, AppPrefs.clamp(2, 0, 3))
        assertEquals(3, AppPrefs.clamp(5, 0, 3))
        assertEquals(4, AppPrefs.typeIndex(16))
        assertEquals("type needs to be >= FIRST and <= LAST, type=3",
            assertThrows(IllegalArgumentException::class.java) { AppPrefs.typeIndex(3) }.message)
    }

    @Test
    fun closeFinallyAndColumns() {
        val failure = IOException("close")
        val closeable = Closeable { throw failure }
        AppPrefs.closeFinally(null, null)
        assertSame(failure, assertThrows(IOException::class.java) { AppPrefs.closeFinally(closeable, null) })
        val cause = IllegalStateException("cause")
        AppPrefs.closeFinally(closeable, cause)
        assertArrayEquals(arrayOf<Throwable>(failure), cause.suppressed)

        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE t (a INTEGER, b TEXT)")
        db.rawQuery("SELECT a, b FROM t", null).use { cursor ->
            assertEquals(1, AppPrefs.columnIndexOrThrow(cursor, "b"))
            val e = assertThrows(IllegalArgumentException::class.java) { AppPrefs.columnIndexOrThrow(cursor, "c") }
            assertTrue(e.message!!.startsWith("column 'c' does not exist"))
        }
        db.close()
    }

    @Test
    fun scrollbars() {
        val start = View(context)
        val end = View(context)
        var children = 2
        val manager = object : RecyclerView.LayoutManager() {
            override fun getChildCount() = children
            override fun getPosition(view: View) = if (view === start) 3 else 7
        }
        val state = object : RecyclerView.State() {
            override fun getItemCount() = 100
        }
        val orientation = object : OrientationHelper() {
            override fun getDecoratedStart(view: View) = -20
            override fun getDecoratedEnd(view: View) = 500
            override fun getTotalSpace() = 400
            override fun getStartAfterPadding() = 10
        }
        assertEquals(5, AppPrefs.scrollExtent(state, orientation, start, end, manager, false))
        assertEquals(400, AppPrefs.scrollExtent(state, orientation, start, end, manager, true))
        assertEquals(3, AppPrefs.scrollOffset(state, orientation, start, end, manager, false, false))
        assertEquals(92, AppPrefs.scrollOffset(state, orientation, start, end, manager, false, true))
        assertEquals(342, AppPrefs.scrollOffset(state, orientation, start, end, manager, true, false))
        assertEquals(100, AppPrefs.scrollRange(state, orientation, start, end, manager, false))
        assertEquals(10400, AppPrefs.scrollRange(state, orientation, start, end, manager, true))
        assertEquals(0, AppPrefs.scrollRange(state, orientation, null, end, manager, true))
        children = 0
        assertEquals(0, AppPrefs.scrollExtent(state, orientation, start, end, manager, true))
        assertEquals(0, AppPrefs.scrollOffset(state, orientation, start, end, manager, true, false))
    }

    @Test
    fun coroutines() {
        val upstream = IllegalStateException("up")
        val collected = ArrayList<Any?>()
        val returned = runBlocking { AppPrefs.collectCatching(flow { emit(1); throw upstream }, FlowCollector { collected += it }) }
        assertSame(upstream, returned)
        assertEquals(listOf<Any?>(1), collected)
        val downstream = IllegalArgumentException("down")
        assertSame(downstream, assertThrows(IllegalArgumentException::class.java) {
            runBlocking { AppPrefs.collectCatching(flowOf(1), FlowCollector { throw downstream }) }
        })
        assertNull(runBlocking { AppPrefs.collectCatching(flowOf(1, 2), FlowCollector { }) })

        assertEquals(1, runBlocking { AppPrefs.firstValue(flowOf(1, 2, 3)) })
        assertThrows(NoSuchElementException::class.java) { runBlocking { AppPrefs.firstValue(emptyFlow()) } }

        var result: Result<Any?>? = null
        val completion = Continuation<Any?>(EmptyCoroutineContext) { result = it }
        AppPrefs.startCancellable({ 42 }, completion, completion)
        assertEquals(Result.success<Any?>(42), result)

        assertEquals(7, AppPrefs.launchFuture(EmptyCoroutineContext) { 7 }.get())
    }

    @Test
    fun drawablesEmojiAndWork() {
        assertNotNull(AppPrefs.drawable(context, android.R.drawable.ic_delete))
        assertNotNull(AppPrefs.emojiConsistencySet())
        val id = AppPrefs.workId(WorkSpec("work-1", 3))
        assertEquals("work-1", id.workSpecId)
        assertEquals(3, id.generation)
    }
}
