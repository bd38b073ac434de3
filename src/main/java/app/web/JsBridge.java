/*
 * Exposes methods that page JavaScript can call, registered on the WebView elsewhere under the
 * interface name the courier script uses. These calls arrive on a WebView bridge thread, so each
 * method posts a task to the activity's handler instead of touching the UI directly.
 * `saveApiToken` also writes preferences, reschedules background work and requests a Firebase
 * token before posting its task.
 */
package app.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pedarpesar.app.MainActivity;

import org.json.JSONException;

import async.PendingTask;
import async.TaskThreads;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import listeners.TaskListener;

import app.util.push.AppPrefs;

public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @JavascriptInterface
    public final void courierRegistered() {
        MainActivity mainActivity = this.activity;
        // `StartupTask` mode 2 records that the courier device was registered, both in memory and
        // in preferences.
        mainActivity.handler.post(new StartupTask(mainActivity, 2));
    }

    @JavascriptInterface
    public final void installUpdate(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        MainActivity mainActivity = this.activity;
        // Mode 2 sends the URL through `ActivityTask`'s update path, which enforces the busy,
        // scheme and host checks.
        mainActivity.handler.post(new ActivityTask(mainActivity, url, 2));
    }

    @JavascriptInterface
    public final void otpWait() {
        MainActivity mainActivity = this.activity;
        // `StartupTask` mode 1 restarts SMS retrieval so an incoming one-time code can be filled
        // in.
        mainActivity.handler.post(new StartupTask(mainActivity, 1));
    }

    @JavascriptInterface
    public final void saveApiToken(String token) throws JSONException {
        Intrinsics.checkNotNullParameter(token, "token");
        String apiToken = StringsKt.trim(token).toString();
        // After trimming, empty input and the literal strings "null" and "{}" are ignored,
        // covering a page that stringifies a missing value.
        if (apiToken.length() == 0 || apiToken.equals("null") || apiToken.equals("{}")) {
            return;
        }
        MainActivity mainActivity = this.activity;
        Context applicationContext = mainActivity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        SharedPreferences.Editor editor = AppPrefs.getPrefs(applicationContext).edit();
        // The stored `pp_after_id` is dropped whenever the new token differs from the saved one,
        // including the first save, when none is stored.
        if (!Intrinsics.areEqual(AppPrefs.getPrefs(applicationContext).getString("pp_api_token", null), apiToken)) {
            editor.remove("pp_after_id");
        }
        // `apply` writes asynchronously; `reschedule` is called right after, with the editor's
        // in-memory change already applied.
        editor.putString("pp_api_token", apiToken).apply();
        AppPrefs.reschedule(applicationContext);
        Context applicationContext2 = mainActivity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
        // Push registration defaults to enabled when the preference has never been set.
        if (applicationContext2.getSharedPreferences("pp", Context.MODE_PRIVATE).getBoolean("pp_push_enabled", true)) {
            try {
                PendingTask task = FirebaseMessaging.getInstance().getToken();
                // `ValueHandler` mode 3 stores the Firebase token as `pp_device_id` and
                // reschedules; it receives the application context rather than the activity.
                ValueHandler valueHandler = new ValueHandler(applicationContext2, 3);
                TaskListener listener = new TaskListener(13, valueHandler);
                task.addCompleteListener(TaskThreads.MAIN, listener);
            } catch (Throwable unused) {
                // push registration is optional
            }
        }
        // `StartupTask` mode 0 cancels any pending timeout and starts a new 30-second one.
        mainActivity.handler.post(new StartupTask(mainActivity, 0));
    }

    @JavascriptInterface
    public final void share(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        String trimmed = StringsKt.trim(text).toString();
        // Whitespace-only text is not shared.
        if (trimmed.length() == 0) {
            return;
        }
        MainActivity mainActivity = this.activity;
        // The two-argument constructor always creates a share task (mode 1).
        mainActivity.handler.post(new ActivityTask(trimmed, mainActivity));
    }
}
