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

/**
 * Methods exposed to page JavaScript; they run on a binder thread, so UI work is posted to the
 * main handler.
 */
public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @JavascriptInterface
    public final void courierRegistered() {
        MainActivity mainActivity = this.activity;
        mainActivity.handler.post(new StartupTask(mainActivity, 2));
    }

    @JavascriptInterface
    public final void installUpdate(String str) {
        Intrinsics.checkNotNullParameter(str, "url");
        MainActivity mainActivity = this.activity;
        mainActivity.handler.post(new ActivityTask(mainActivity, str, 2));
    }

    @JavascriptInterface
    public final void otpWait() {
        MainActivity mainActivity = this.activity;
        mainActivity.handler.post(new StartupTask(mainActivity, 1));
    }

    @JavascriptInterface
    public final void saveApiToken(String str) throws JSONException {
        Intrinsics.checkNotNullParameter(str, "token");
        String string = StringsKt.trim(str).toString();
        // Blank values and the literal strings "null" and "{}" are treated as no token.
        if (string.length() == 0 || string.equals("null") || string.equals("{}")) {
            return;
        }
        MainActivity mainActivity = this.activity;
        Context applicationContext = mainActivity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        SharedPreferences.Editor editorEdit = AppPrefs.getPrefs(applicationContext).edit();
        // A changed token clears pp_after_id so the stored position for the old account is not
        // reused.
        if (!Intrinsics.areEqual(AppPrefs.getPrefs(applicationContext).getString("pp_api_token", null), string)) {
            editorEdit.remove("pp_after_id");
        }
        editorEdit.putString("pp_api_token", string).apply();
        AppPrefs.reschedule(applicationContext);
        Context applicationContext2 = mainActivity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
        // Push defaults to enabled when the preference was never set.
        if (applicationContext2.getSharedPreferences("pp", Context.MODE_PRIVATE).getBoolean("pp_push_enabled", true)) {
            try {
                PendingTask taskE = FirebaseMessaging.getInstance().getToken();
                ValueHandler valueHandler = new ValueHandler(applicationContext2, 3);
                TaskListener listener = new TaskListener(13, valueHandler);
                taskE.addCompleteListener(TaskThreads.MAIN, listener);
            } catch (Throwable unused) {
                // push registration is optional
            }
        }
        // Posted last, after the token is stored, to restart the timeout.
        mainActivity.handler.post(new StartupTask(mainActivity, 0));
    }

    @JavascriptInterface
    public final void share(String str) {
        Intrinsics.checkNotNullParameter(str, "text");
        String string = StringsKt.trim(str).toString();
        // Whitespace-only text is not shared.
        if (string.length() == 0) {
            return;
        }
        MainActivity mainActivity = this.activity;
        mainActivity.handler.post(new ActivityTask(string, mainActivity));
    }
}
