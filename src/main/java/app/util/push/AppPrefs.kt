/*
 * Holds static helpers that Java callers reach through @JvmStatic: push-notification polling and
 * device registration over JSON POST, notification display, text-view metrics, RecyclerView
 * scrollbar maths, flow and coroutine helpers, theme colors and cursor column lookup. The push
 * path shares one preferences file, "pp", which holds the API token, the cached device id, the
 * last polled notification id and the push flag. registerDevice and pollNotifications do nothing
 * until an API token has been stored there, and postJson deletes that token on a 401 reply, which
 * halts both until a new one is stored. pollNotifications calls showItem for each item, and
 * showItem downloads images on the calling thread, which is why schedule and reschedule run their
 * work through Scheduler.
 */
package app.util.push

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.icu.text.DecimalFormatSymbols
import android.os.Build
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.InputType
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.TypedValue
import android.view.ActionMode
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.concurrent.futures.AbstractResolvableFuture
import androidx.core.graphics.ColorUtils
import androidx.core.text.PrecomputedTextCompat
import androidx.core.widget.TextViewCompat
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec

import com.google.android.material.shape.ShapePath
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.messaging.FirebaseMessaging
import com.pedarpesar.app.MainActivity
import com.pedarpesar.app.R

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.concurrent.CancellationException

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.guava.future

import org.json.JSONObject

import util.Scheduler

/**
 * Declares abstract callbacks for fonts, future fields and shape edges with no bodies; every
 * working method lives in the companion object.
 */
abstract class AppPrefs {

    abstract fun onFontFailed(reason: Int)

    abstract fun onFontLoaded(typeface: Typeface, synchronous: Boolean)

    abstract fun putNext(waiter: AbstractResolvableFuture.Waiter?, next: AbstractResolvableFuture.Waiter?)

    abstract fun putThread(waiter: AbstractResolvableFuture.Waiter?, thread: Thread?)

    /**
     * The three cas methods return a Boolean result that a caller can test before trying again.
     */
    abstract fun casListeners(future: AbstractResolvableFuture<*>, expect: AbstractResolvableFuture.Listener?, update: AbstractResolvableFuture.Listener?): Boolean

    abstract fun casValue(future: AbstractResolvableFuture<*>, expect: Any?, update: Any?): Boolean

    abstract fun casWaiters(future: AbstractResolvableFuture<*>, expect: AbstractResolvableFuture.Waiter?, update: AbstractResolvableFuture.Waiter?): Boolean

    abstract fun appendEdge(path: ShapePath, length: Float, offset: Float)

    companion object {
        // pollNotifications sends this id as after_id and only ever moves it forward.
        private const val PREF_AFTER_ID = "pp_after_id"
        // Lets registerDevice reuse one device token instead of choosing a new one on every call.
        private const val PREF_DEVICE_ID = "pp_device_id"
        // Written from the push flag of each poll response's channels object, defaulting to true
        // when the flag is absent.
        private const val PREF_PUSH_ENABLED = "pp_push_enabled"
        // Sent as app_version in the registration payload.
        private const val APP_VERSION = "1.0.2"

        @JvmStatic
        fun blendColors(backgroundColor: Int, overlayColor: Int, overlayAlpha: Float): Int {
            // Scales the overlay's own alpha by overlayAlpha and then composites it over the
            // background; an opaque overlay with overlayAlpha 0.5 gets alpha round(127.5) = 128
            // and so covers the background about halfway.
            return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlayColor, Math.round(Color.alpha(overlayColor) * overlayAlpha)), backgroundColor)
        }

        @JvmStatic
        fun setupNotificationDelegation(context: Context) {
            // Uses the same "pp" preferences file that every other helper here reads and writes.
            val pref = getPrefs(context)
            // Runs at most once per install; the flag is written after the delegate is set.
            if (pref.getBoolean(KEY_DELEGATION_INITIALIZED, false)) return
            // Reads the delegation switch from the app's manifest metadata; a missing key or a
            // failed package lookup both count as enabled.
            val enabled = try {
                context.applicationContext.packageManager
                    ?.getApplicationInfo(context.applicationContext.packageName, android.content.pm.PackageManager.GET_META_DATA)
                    ?.metaData
                    ?.takeIf { it.containsKey(META_DATA_KEY_PROXY_ENABLED) }
                    ?.getBoolean(META_DATA_KEY_PROXY_ENABLED) ?: true
            } catch (ignored: android.content.pm.PackageManager.NameNotFoundException) {
                true
            }
            // Below Android Q neither the delegate nor the flag is written, so each call there
            // repeats the metadata lookup and then returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A false switch sets the delegate to null, which clears any earlier value instead
                // of leaving it in place.
                checkNotNull(context.getSystemService(NotificationManager::class.java)).notificationDelegate = if (enabled) "com.google.android.gms" else null
                pref.edit().putBoolean(KEY_DELEGATION_INITIALIZED, true).apply()
            }
        }

        /** Polls notifications for [source] off the main thread. */
        @JvmStatic
        fun schedule(context: Context, source: String) {
            Scheduler.start({ pollNotifications(context, source) }, 23)
        }

        /** Registers the device again off the main thread, after the API or device token changed. */
        @JvmStatic
        fun reschedule(context: Context) {
            Scheduler.start({ registerDevice(context) }, 23)
        }

        @JvmStatic
        fun registerDevice(context: Context) {
            // Nothing is sent without a stored, non-empty API token.
            val apiToken = apiToken(context) ?: return
            // Prefers the cached id, then a Firebase token, then a generated local id, and stores
            // whichever was chosen; because a cached local id wins on later calls, a Firebase
            // token that becomes ready later is not used until the stored id is cleared.
            val deviceToken = cachedToken(context) ?: (freshToken(context) ?: localToken()).also { token ->
                context.getSharedPreferences("pp", Context.MODE_PRIVATE).edit().putString(PREF_DEVICE_ID, token).apply()
            }
            val payload = JSONObject()
                .put("token", deviceToken)
                .put("platform", "android")
                .put("app_version", APP_VERSION)
            // The reply is ignored and no success is recorded, so each later call posts the
            // registration again.
            postJson(context, "/wp-json/storefront/v1/register-device", payload.toString(), apiToken)
        }

        @JvmStatic
        fun pollNotifications(context: Context, source: String) {
            val apiToken = apiToken(context) ?: return
            // A first poll, with nothing stored yet, sends after_id 0.
            val afterId = context.getSharedPreferences("pp", Context.MODE_PRIVATE).getInt(PREF_AFTER_ID, 0)
            val payload = JSONObject().put("after_id", afterId).put("source", source).toString()
            // Any network, HTTP or JSON failure yields null and returns before after_id is
            // touched, so the next poll asks for the same range again.
            val response = postJson(context, "/wp-json/storefront/v1/notifications/poll", payload, apiToken) ?: return
            // channels is optional, and the stored push flag changes only when it is present.
            response.optJSONObject("channels")?.let { channels ->
                context.getSharedPreferences("pp", Context.MODE_PRIVATE).edit().putBoolean(PREF_PUSH_ENABLED, channels.optBoolean("push", true)).apply()
            }
            val items = response.optJSONArray("items")
            if (items != null) {
                // walk the items from the last one to the first
                for (i in items.length() - 1 downTo 0) {
                    // Entries that are not objects are skipped without stopping the loop; with
                    // three items, indexes 2, 1 and 0 are visited, so item 0 is posted last.
                    val item = items.optJSONObject(i) ?: continue
                    // showItem may download an image on this same thread, so the poll must already
                    // be running off the main thread, as schedule arranges.
                    showItem(context, item)
                }
            }
            // max_id defaults to the after_id that was sent, so a reply without it leaves the
            // cursor as it was; the check below also stops it from going back, so sending 40 and
            // receiving 35 keeps 40.
            val maxId = response.optInt("max_id", afterId)
            if (maxId > afterId) {
                context.getSharedPreferences("pp", Context.MODE_PRIVATE).edit().putInt(PREF_AFTER_ID, maxId).apply()
            }
        }

        /**
         * Shows one polled notification item, with an optional big picture
         * and at most two action buttons, each opening its own path.
         */
        private fun showItem(context: Context, item: JSONObject) {
            val id = item.optInt("id")
            // The app name is used only when the title key is absent; an explicit empty title
            // stays empty.
            val title = item.optString("title", context.getString(R.string.app_name))
            val body = item.optString("body", "")
            // Only paths that begin with "/" are kept; any other value becomes null and is passed
            // on as null to MainActivity.pendingIntentFor.
            val path = item.optString("path", "").takeIf { it.startsWith("/") }
            // Only values that begin with "http" are fetched; any other value leaves the
            // notification text-only.
            val image = item.optString("image", "").takeIf { it.startsWith("http") }

            // Invalid entries are dropped before the cap of two is applied, so entries [invalid,
            // A, B, C] give buttons A and B.
            val buttons = item.optJSONArray("buttons")
                ?.let { array -> (0 until array.length()).mapNotNull { i ->
                    val b = array.optJSONObject(i) ?: return@mapNotNull null
                    val label = b.optString("label", "")
                    val bPath = b.optString("path", "")
                    if (label.isNotBlank() && bPath.startsWith("/")) Pair(label, bPath) else null
                }.take(2) }.orEmpty()

            val manager = checkNotNull(context.getSystemService(NotificationManager::class.java))
            // Returns before any download when the user has turned notifications off, so no image
            // is fetched for a post that would not appear.
            if (!manager.areNotificationsEnabled()) return

            // Any failure, such as a malformed URL, a timeout or a non-200 reply, gives a null
            // bitmap, and the item is then shown in the big-text style instead of being dropped.
            val bitmap = image?.let {
                try {
                    // These timeouts are shorter than the ones postJson uses, which limits how
                    // long one image can hold up the poll loop.
                    val conn = (URL(it).openConnection() as HttpURLConnection).apply { connectTimeout = 5000; readTimeout = 8000 }
                    try {
                        downloadBitmap(conn)
                    } finally {
                        // Disconnecting in finally releases the connection even when decoding
                        // throws.
                        conn.disconnect()
                    }
                } catch (e: Exception) { null }
            }

            // Posts on the "pp_orders" channel; on Android O and later, that channel must already
            // exist for the notification to appear.
            val builder = Notification.Builder(context, "pp_orders")
            builder.setSmallIcon(R.drawable.ic_stat_notify)
            builder.setContentTitle(title)
            builder.setContentText(body)
            builder.setPriority(Notification.PRIORITY_HIGH)
            builder.setAutoCancel(true)
            builder.setContentIntent(MainActivity.pendingIntentFor(context, path))
            // With an image, the bitmap serves as both the large icon and the expanded picture,
            // and body moves to the summary line; without one, body becomes expandable text.
            if (bitmap != null) {
                builder.setLargeIcon(bitmap)
                val style = Notification.BigPictureStyle()
                style.bigPicture(bitmap)
                style.setSummaryText(body)
                builder.setStyle(style)
            } else {
                val style = Notification.BigTextStyle()
                style.bigText(body)
                builder.setStyle(style)
            }
            // Each button gets its own pending intent for its own path, and the null icon leaves
            // the action as text only.
            for (btn in buttons) {
                val action = Notification.Action.Builder(null as android.graphics.drawable.Icon?, btn.first, MainActivity.pendingIntentFor(context, btn.second)).build()
                builder.addAction(action)
            }
            val notification = builder.build()
            // The notification id is the item id (0 when missing), so an item with an id already
            // shown replaces that notification.
            // A refused post is dropped silently rather than failing the whole poll.
            try { manager.notify(id, notification) } catch (ignored: SecurityException) {}
        }

        private fun downloadBitmap(conn: HttpURLConnection): Bitmap? {
            // Any status other than 200, redirects included, returns null without reading the
            // body.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
            val input = conn.inputStream
            try {
                // available() is only an estimate, so it sizes only the first buffer, and at least
                // 8192 bytes are reserved.
                val buf = ByteArrayOutputStream(maxOf(8192, input.available()))
                val tmp = ByteArray(8192)
                var n: Int
                // Copies until read returns -1; the whole image stays in memory because it is
                // decoded twice below.
                while (input.read(tmp).also { n = it } >= 0) {
                    buf.write(tmp, 0, n)
                }
                val bytes = buf.toByteArray()
                // The first pass reads only the dimensions and allocates no pixels.
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
                var sample = 1
                // Halves the image until its width is 1000 px or less: 3000 px gives sample 4 and
                // about 750 px; if the bounds pass fails, outWidth is -1 and sample stays 1.
                while (opts.outWidth / sample > 1000) sample *= 2
                val opts2 = BitmapFactory.Options().apply { inSampleSize = sample }
                // Still returns null when the bytes are not a decodable image.
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts2)
            } finally {
                // Only the stream is closed here; the caller disconnects the connection.
                input.close()
            }
        }

        private fun apiToken(context: Context): String? {
            // An empty stored token counts as no token, so callers skip their requests.
            return context.getSharedPreferences("pp", Context.MODE_PRIVATE).getString("pp_api_token", null)?.takeIf { it.isNotEmpty() }
        }

        private fun cachedToken(context: Context): String? {
            return context.getSharedPreferences("pp", Context.MODE_PRIVATE).getString(PREF_DEVICE_ID, null)?.takeIf { it.isNotEmpty() }
        }

        private fun freshToken(context: Context): String? {
            return try {
                val task = FirebaseMessaging.getInstance().token
                // Does not wait: a task that is still pending yields null and the caller falls
                // back to localToken, and the catch turns the exception from a failed task's
                // result into null as well.
                if (task.isComplete) task.result else null
            } catch (e: Throwable) {
                null
            }
        }

        private fun localToken(): String {
            // Millisecond time plus a random hex suffix drawn from 0..16777215; the suffix is not
            // zero-padded, so it has one to six digits.
            return "local-" + System.currentTimeMillis() + "-" + (0..16777215).random().toString(16)
        }

        @JvmStatic
        fun postJson(context: Context, path: String, json: String, apiToken: String): JSONObject? {
            // path is appended directly to a fixed base, so it must begin with "/".
            val url = "https://app.storefront.example$path"
            // A failure while opening the connection or setting its properties returns null at
            // once, before the try block that disconnects.
            val conn = try {
                (URL(url).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = 15000
                    readTimeout = 20000
                    doOutput = true
                    // The stored API token travels as a bearer credential on every call.
                    setRequestProperty("Authorization", "Bearer $apiToken")
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Accept", "application/json")
                }
            } catch (e: Throwable) {
                return null
            }
            try {
                // use closes the output stream, which finishes the request body before the status
                // is read.
                conn.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
                val responseCode: Int
                try {
                    responseCode = conn.responseCode
                } catch (e: Throwable) {
                    return null
                }
                val stream: InputStream = when (responseCode) {
                    HttpURLConnection.HTTP_OK -> try {
                        conn.inputStream
                    } catch (e: Throwable) {
                        return null
                    }
                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        // A 401 removes the stored API token, so registerDevice and
                        // pollNotifications stop sending until a new token is stored.
                        context.getSharedPreferences("pp", Context.MODE_PRIVATE).edit().remove("pp_api_token").apply()
                        return null
                    }
                    else -> return null
                }
                // Reads the whole body as text; bufferedReader decodes it as UTF-8 by default in
                // Kotlin.
                val responseText = stream.use { input ->
                    input.bufferedReader().use { it.readText() }
                }
                return try {
                    // A body that is valid JSON but not an object, such as an array, also gives
                    // null.
                    JSONObject(responseText)
                } catch (e: Throwable) {
                    null
                }
            } catch (e: Throwable) {
                // Covers failures of the write and read steps; the nested returns above still pass
                // through finally, so an opened connection is disconnected on every path.
                return null
            } finally {
                conn.disconnect()
            }
        }

        @JvmStatic
        fun getPrefs(context: Context): SharedPreferences {
            return context.getSharedPreferences("pp", Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun clearRange(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
            // Sets indexes fromIndex up to but not including toIndex to null; indexes outside the
            // array throw from the array access itself.
            for (i in fromIndex until toIndex) {
                array[i] = null
            }
        }

        @JvmStatic
        fun setFirstBaselineToTopHeight(textView: TextView, height: Int) {
            // A negative height throws IllegalArgumentException.
            require(height >= 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From Android P, the platform property does all the work.
                textView.firstBaselineToTopHeight = height
                return
            }
            val fontMetrics = textView.paint.fontMetricsInt
            // top and ascent are negative, so height + top is the padding that is still needed;
            // height 40 with top -30 gives top padding 10, and a height of 30 or less leaves the
            // padding unchanged.
            val top = if (textView.includeFontPadding) fontMetrics.top else fontMetrics.ascent
            if (height > Math.abs(top)) {
                textView.setPadding(textView.paddingLeft, height + top, textView.paddingRight, textView.paddingBottom)
            }
        }

        @JvmStatic
        fun setLastBaselineToBottomHeight(textView: TextView, height: Int) {
            require(height >= 0)
            val fontMetrics = textView.paint.fontMetricsInt
            // bottom and descent are positive, so height - bottom is the padding added below;
            // height 20 with a descent of 6 gives bottom padding 14.
            val bottom = if (textView.includeFontPadding) fontMetrics.bottom else fontMetrics.descent
            if (height > Math.abs(bottom)) {
                textView.setPadding(textView.paddingLeft, textView.paddingTop, textView.paddingRight, height - bottom)
            }
        }

        @JvmStatic
        fun setLineHeight(textView: TextView, height: Int) {
            require(height >= 0)
            // getFontMetricsInt(null) returns the font's own line spacing, and the difference
            // becomes extra spacing: font 19 and height 24 add 5 px per line, while a smaller
            // height gives negative spacing.
            val fontHeight = textView.paint.getFontMetricsInt(null)
            if (height != fontHeight) {
                textView.setLineSpacing((height - fontHeight).toFloat(), 1.0f)
            }
        }

        @JvmStatic
        fun startCancellable(block: suspend Continuation<Any?>.() -> Any?, receiver: Continuation<Any?>, completion: Continuation<Any?>) {
            try {
                // Builds the coroutine without interception and then wraps it with the interceptor
                // of completion's context, so the first resume is dispatched through that
                // interceptor.
                val continuation = block.createCoroutineUnintercepted(receiver, completion).intercepted()
                continuation.resume(Unit)
            } catch (e: Throwable) {
                // If creation or the first resume throws, completion gets the failure and the
                // exception is still rethrown to the caller.
                completion.resumeWith(Result.failure(e))
                throw e
            }
        }

        @JvmStatic
        fun unwrapActionModeCallback(callback: ActionMode.Callback?): ActionMode.Callback? {
            // Only the OreoCallback wrapper is unwrapped, which gives back the callback that
            // wrapActionModeCallback received.
            return if (callback is TextViewCompat.OreoCallback && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) callback.wrappedCallback else callback
        }

        @JvmStatic
        fun wrapActionModeCallback(callback: ActionMode.Callback?, textView: TextView): ActionMode.Callback? {
            val sdk = Build.VERSION.SDK_INT
            // Wraps only on Android O and O MR1, and never wraps null or an existing wrapper; on
            // every other version the callback passes through unchanged.
            if (sdk >= Build.VERSION_CODES.O && sdk <= Build.VERSION_CODES.O_MR1 && callback !is TextViewCompat.OreoCallback && callback != null) {
                return TextViewCompat.OreoCallback(callback, textView)
            }
            return callback
        }

        @JvmStatic
        fun rangeEquals(array: Array<Any?>, offset: Int, length: Int, other: List<*>): Boolean {
            // Compares the slice from offset with equals, element by element; a size mismatch
            // fails first, so length 0 against an empty list returns true.
            if (length != other.size) return false
            for (i in 0 until length) {
                if (array[offset + i] != other[i]) return false
            }
            return true
        }

        @JvmStatic
        fun rangeToString(array: Array<Any?>, offset: Int, length: Int, thisCollection: Collection<*>): String {
            // Starts with a capacity guess of three characters per element plus the brackets.
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (i in 0 until length) {
                if (i > 0) builder.append(", ")
                val element = array[offset + i]
                // An element that is the collection itself prints as a marker, which avoids
                // endless recursion through its own toString.
                if (element === thisCollection) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        /**
         * Collects [flow] into [collector] and returns an exception thrown upstream,
         * or null when the flow completed normally.
         */
        @JvmStatic
        @OptIn(InternalCoroutinesApi::class)
        suspend fun collectCatching(flow: Flow<Any?>, collector: FlowCollector<Any?>): Serializable? {
            // Records any exception thrown by the collector, so that it can be told apart from one
            // raised by the flow itself.
            var fromDownstream: Throwable? = null
            try {
                flow.collect { value -> try { collector.emit(value) } catch (e: Throwable) { fromDownstream = e; throw e } }
            } catch (e: Throwable) {
                val downstream = fromDownstream
                // An exception that is the collector's own is rethrown unchanged.
                if (downstream == null || downstream != e) {
                    val job = coroutineContext[Job]
                    // The coroutine's own cancellation is likewise rethrown instead of returned.
                    if (job == null || !job.isCancelled || job.getCancellationException() != e) {
                        // A failure that came only from upstream is returned as the result instead
                        // of being thrown.
                        if (downstream == null) return e
                        // When both sides failed, an upstream cancellation is added to the
                        // collector's exception, which is then thrown; any other upstream
                        // exception is thrown with the collector's exception added as suppressed.
                        if (e is CancellationException) {
                            downstream.addSuppressed(e)
                            throw downstream
                        }
                        e.addSuppressed(downstream)
                        throw e
                    }
                }
                throw e
            }
            return null
        }

        @JvmStatic
        fun checkRange(fromIndex: Int, toIndex: Int, size: Int) {
            // The range is half-open: (2, 5, 5) passes, (2, 6, 5) throws
            // IndexOutOfBoundsException, and (4, 3, 5) throws IllegalArgumentException; bounds are
            // checked before order, so (-1, -2, 5) reports the bounds error.
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        @JvmStatic
        fun clamp(value: Int, min: Int, max: Int): Int {
            // clamp(-3, 0, 10) gives 0, clamp(15, 0, 10) gives 10, and values already in range
            // come back unchanged.
            if (value < min) return min
            if (value > max) return max
            return value
        }

        @JvmStatic
        @Throws(IOException::class)
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            // A null closeable is ignored.
            if (closeable != null) {
                // With no pending cause, a close failure propagates. With one, it is added to the cause
                // as suppressed and never replaces it.
                if (cause == null) {
                    closeable.close()
                    return
                }
                try {
                    closeable.close()
                } catch (e: Throwable) {
                    cause.addSuppressed(e)
                }
            }
        }

        @JvmStatic
        fun scrollExtent(state: RecyclerView.State, orientation: OrientationHelper, startChild: View?, endChild: View?, layoutManager: RecyclerView.LayoutManager, smoothScrollbar: Boolean): Int {
            // No children, no items or a missing edge child gives 0 for the extent, and likewise
            // for the offset and range below.
            if (layoutManager.childCount != 0 && state.itemCount != 0 && startChild != null && endChild != null) {
                if (!smoothScrollbar) {
                    // Without smooth scrolling, the extent is a count of items: visible positions
                    // 3 to 7 give 5.
                    return Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1
                }
                // With smooth scrolling, the extent is in pixels, measured from the start of the
                // first child to the end of the last.
                val laidOutArea = orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)
                // The pixel span is capped by orientation.totalSpace.
                return Math.min(orientation.totalSpace, laidOutArea)
            }
            return 0
        }

        @JvmStatic
        fun scrollOffset(state: RecyclerView.State, orientation: OrientationHelper, startChild: View?, endChild: View?, layoutManager: RecyclerView.LayoutManager, smoothScrollbar: Boolean, reverseLayout: Boolean): Int {
            if (layoutManager.childCount != 0 && state.itemCount != 0 && startChild != null && endChild != null) {
                // min and max are taken because either child may hold the higher adapter position.
                val minPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild))
                val maxPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild))
                val itemsBefore = if (reverseLayout) {
                    // In a reversed layout, the items before the visible range are the ones after
                    // maxPosition: 20 items with a max of 14 give 5.
                    Math.max(0, state.itemCount - maxPosition - 1)
                } else {
                    Math.max(0, minPosition)
                }
                // The unsmooth offset is a count of items, which matches the item-count extent and
                // range.
                if (!smoothScrollbar) {
                    return itemsBefore
                }
                // Estimates pixels per item from the visible span, multiplies by the hidden items,
                // then adds how far the first child has scrolled past the padding edge: 5 items
                // over 500 px gives 100 each, so 3 hidden items with the start 40 px above the
                // padding give 340.
                return Math.round(itemsBefore
                        * (Math.abs(orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)).toFloat() / (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1))
                        + (orientation.startAfterPadding - orientation.getDecoratedStart(startChild)))
            }
            return 0
        }

        @JvmStatic
        fun scrollRange(state: RecyclerView.State, orientation: OrientationHelper, startChild: View?, endChild: View?, layoutManager: RecyclerView.LayoutManager, smoothScrollbar: Boolean): Int {
            if (layoutManager.childCount != 0 && state.itemCount != 0 && startChild != null && endChild != null) {
                if (!smoothScrollbar) {
                    // The unsmooth range is the item count, in the same units as the extent and
                    // offset.
                    return state.itemCount
                }
                // Average visible item size times the item count: 500 px over 5 items with 20
                // items in total gives 2000.
                return ((orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)).toFloat() / (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1) * state.itemCount).toInt()
            }
            return 0
        }

        /** Returns the first value emitted by [flow], or throws when it emits none. */
        @JvmStatic
        suspend fun firstValue(flow: Flow<Any?>): Any? {
            // A private sentinel separates "no value yet" from a null emitted by the flow.
            val noValue = NO_VALUE
            var result: Any? = noValue
            val collector = object : FlowCollector<Any?> {
                override suspend fun emit(value: Any?) {
                    result = value
                    // Throwing is what stops the upstream after its first value.
                    throw AbortFlowException(this)
                }
            }
            try {
                flow.collect(collector)
            } catch (e: AbortFlowException) {
                // only the abort raised by this collector is expected here
                if (e.owner !== collector) throw e
            }
            val value = result
            // Only the sentinel means nothing was emitted; an emitted null is returned as a value.
            if (value === noValue) {
                throw NoSuchElementException("Expected at least one element")
            }
            return value
        }

        @JvmStatic
        fun workId(spec: WorkSpec): WorkGenerationalId {
            // Pairs the spec's id with its generation.
            return WorkGenerationalId(spec.id, spec.generation)
        }

        @JvmStatic
        fun resolveColor(context: Context, attr: Int, defaultValue: Int): Int {
            // An attribute that points at a resource is read as a color resource; otherwise the
            // raw data is used as the color, and an attribute that does not resolve gives
            // defaultValue.
            val value = resolveAttribute(context, attr)
            val color: Int? = if (value != null) {
                val resourceId = value.resourceId
                if (resourceId != 0) context.getColor(resourceId) else value.data
            } else {
                null
            }
            return color ?: defaultValue
        }

        @JvmStatic
        fun resolveViewColor(view: View, attr: Int): Int {
            val context = view.context
            // Unlike resolveColor, a missing attribute is an error that names the view's class.
            val value = resolveAttribute(view.context, attr) ?: throw IllegalArgumentException("${view.javaClass.canonicalName} requires a value for the attribute $attr in its theme")
            val resourceId = value.resourceId
            if (resourceId != 0) {
                return context.getColor(resourceId)
            }
            return value.data
        }

        private fun resolveAttribute(context: Context, attr: Int): TypedValue? {
            val value = TypedValue()
            // With resolveRefs set to true, references are followed, so resourceId and data
            // describe the final value.
            return if (context.theme.resolveAttribute(attr, value, true)) value else null
        }

        @JvmStatic
        fun columnIndexOrThrow(cursor: Cursor, name: String): Int {
            // Tries the plain name first, then the backquoted name, and on Android N MR1 and lower
            // a name with a table prefix.
            var columnIndex = cursor.getColumnIndex(name)
            if (columnIndex < 0) {
                columnIndex = cursor.getColumnIndex("`$name`")
                if (columnIndex < 0) {
                    columnIndex = -1
                    // older platforms may report columns with a table prefix
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && name.length != 0) {
                        val columnNames = cursor.columnNames
                        val suffix = ".$name"
                        val quotedSuffix = ".$name`"
                        for ((index, columnName) in columnNames.withIndex()) {
                            // At least one prefix character and the dot are required: for name
                            // "id", "t.id" and "`t.id`" match, while ".id" is too short.
                            if (columnName.length >= name.length + 2
                                && (columnName.endsWith(suffix) || columnName[0] == '`' && columnName.endsWith(quotedSuffix))) {
                                columnIndex = index
                                break
                            }
                        }
                    }
                }
            }
            if (columnIndex >= 0) {
                return columnIndex
            }
            // Collects the column names only for the error message; if that fails, the error is
            // still thrown, with "unknown" in their place.
            val available = try {
                cursor.columnNames.joinToString()
            } catch (e: Exception) {
                Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e)
                "unknown"
            }
            throw IllegalArgumentException("column '$name' does not exist. Available columns: $available")
        }

        @JvmStatic
        fun drawable(context: Context, resId: Int): Drawable? {
            return context.getDrawable(resId)
        }

        @JvmStatic
        fun emojiConsistencySet(): Set<*> {
            return try {
                // Looks the platform class up by reflection; a missing class or method lands in
                // the catch and gives the empty set.
                val result = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet").invoke(null)
                    ?: return Collections.EMPTY_SET
                val set = result as Set<*>
                // The platform set is returned only when every element is an IntArray; any other
                // content gives the empty set.
                if (set.all { it is IntArray }) set else Collections.EMPTY_SET
            } catch (e: Throwable) {
                Collections.EMPTY_SET
            }
        }

        @JvmStatic
        fun textMetricsParams(textView: TextView): PrecomputedTextCompat.Params {
            val sdk = Build.VERSION.SDK_INT
            // From Android P the TextView already provides ready-made params.
            if (sdk >= Build.VERSION_CODES.P) {
                return PrecomputedTextCompat.Params(textView.textMetricsParams)
            }
            // Copies the paint so that later changes to the view's paint do not alter these
            // params.
            val paint = TextPaint(textView.paint)
            var heuristic: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
            val breakStrategy = textView.breakStrategy
            val hyphenationFrequency = textView.hyphenationFrequency
            // Password fields are always laid out left to right.
            if (textView.transformationMethod is PasswordTransformationMethod) {
                heuristic = TextDirectionHeuristics.LTR
            } else if (sdk >= Build.VERSION_CODES.P && (textView.inputType and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
                val directionality = Character.getDirectionality(
                    DecimalFormatSymbols.getInstance(textView.textLocale).digitStrings[0].codePointAt(0)
                ).toInt()
                heuristic = if (directionality != 1 && directionality != 2) TextDirectionHeuristics.LTR
                else TextDirectionHeuristics.RTL
            } else {
                // Matched textDirection values choose a fixed heuristic, and 6 keeps the default;
                // any other value switches to first-strong right-to-left only when layoutDirection
                // is 1.
                val rtl = textView.layoutDirection == 1
                when (textView.textDirection) {
                    2 -> heuristic = TextDirectionHeuristics.ANYRTL_LTR
                    3 -> heuristic = TextDirectionHeuristics.LTR
                    4 -> heuristic = TextDirectionHeuristics.RTL
                    5 -> heuristic = TextDirectionHeuristics.LOCALE
                    6 -> {}
                    7 -> heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                    else -> if (rtl) heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                }
            }
            return PrecomputedTextCompat.Params(paint, heuristic, breakStrategy, hyphenationFrequency)
        }

        @JvmStatic
        fun typeIndex(type: Int): Int {
            // Maps a single-bit flag to the position of its bit, so 1 gives 0, 8 gives 3 and 256
            // gives 8; zero, combined flags such as 3, and bits above 256 all throw.
            return when (type) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                else -> throw IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=$type")
            }
        }

        /** True when the relative luminance of [color] is above one half. */
        @JvmStatic
        fun isLightColor(color: Int): Boolean {
            // Color 0 returns false at once.
            if (color != 0) {
                // The per-thread buffer avoids allocating a new array on every call.
                val threadLocal = COLOR_XYZ
                var xyz = threadLocal.get()
                if (xyz == null) {
                    xyz = DoubleArray(3)
                    threadLocal.set(xyz)
                }
                val red = Color.red(color)
                val green = Color.green(color)
                val blue = Color.blue(color)
                if (xyz.size != 3) {
                    throw IllegalArgumentException("outXyz must have a length of 3.")
                }
                val r = red / 255.0
                // Each channel is converted from sRGB to linear light, and values below 0.04045
                // use the straight-line segment.
                val rLinear = if (r < 0.04045) r / 12.92 else Math.pow((r + 0.055) / 1.055, 2.4)
                val g = green / 255.0
                val gLinear = if (g < 0.04045) g / 12.92 else Math.pow((g + 0.055) / 1.055, 2.4)
                val b = blue / 255.0
                val bLinear = if (b < 0.04045) b / 12.92 else Math.pow((b + 0.055) / 1.055, 2.4)
                xyz[0] = (0.1805 * bLinear + (0.3576 * gLinear + 0.4124 * rLinear)) * 100.0
                xyz[1] = (0.0722 * bLinear + (0.7152 * gLinear + 0.2126 * rLinear)) * 100.0
                xyz[2] = (bLinear * 0.9505 + (gLinear * 0.1192 + rLinear * 0.0193)) * 100.0
                // xyz[1] is luminance on a 0 to 100 scale: white gives about 100 and counts as
                // light, pure red gives 21.26 and counts as dark, and pure green gives 71.52 and
                // counts as light.
                if (xyz[1] / 100.0 > 0.5) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isEditable(text: EditText): Boolean {
            // An input type of 0, InputType.TYPE_NULL, counts as not editable, and any other value
            // counts as editable.
            return text.inputType != 0
        }

        @JvmStatic
        fun launchFuture(context: CoroutineContext, block: suspend CoroutineScope.() -> Any?): ListenableFuture<*> {
            val start = CoroutineStart.DEFAULT
            // Starts the block at once with the default start; the future completes with the
            // block's result, and cancelling the future cancels the coroutine.
            return CoroutineScope(context).future(start = start, block = block)
        }

        private const val KEY_DELEGATION_INITIALIZED = "proxy_notification_initialized"
        private const val META_DATA_KEY_PROXY_ENABLED = "firebase_messaging_notification_delegation_enabled"
        // Each thread gets its own three-element buffer for isLightColor.
        private val COLOR_XYZ = ThreadLocal<DoubleArray>()
        // An identity-only sentinel, compared with === in firstValue.
        private val NO_VALUE = Any()
    }
}

/**
 * As a CancellationException, it ends collection the way a cancellation does, and owner records
 * the collector that threw it.
 */
private class AbortFlowException(val owner: FlowCollector<*>) : CancellationException("Flow was aborted, no more elements needed")
