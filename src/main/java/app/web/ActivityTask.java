/*
 * Runs one deferred action on the activity, chosen by `mode`: mode 0 runs `text` as JavaScript in
 * the WebView, mode 1 opens a share chooser for `text`, and any other mode treats `text` as an
 * update URL. For an update URL, the download only starts when the updater is idle and the URL
 * passes a scheme and host check. `JsBridge` and `ValueHandler` post these tasks through the
 * activity's handler, which moves the work off the JavaScript bridge thread.
 */
package app.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pedarpesar.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import text.UpdateRunnable;

import util.Scheduler;

import views.MainUi;

public final class ActivityTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String text;

    /**
     * Takes an explicit mode; `JsBridge` passes 2 for updates and `ValueHandler` passes 0 for
     * scripts.
     */
    public ActivityTask(MainActivity mainActivity, String text, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.text = text;
    }

    /**
     * Always selects mode 1, sharing `text` as plain text.
     */
    public ActivityTask(String text, MainActivity mainActivity) {
        this.mode = 1;
        this.text = text;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                MainUi mainUi = this.activity.ui;
                // `ui` is a late-initialized property, so running before it is set throws
                // `UninitializedPropertyAccessException` rather than a null pointer error.
                if (mainUi == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ui");
                    throw null;
                }
                // The null callback discards whatever value the script evaluates to.
                mainUi.webView.evaluateJavascript(this.text, null);
                break;
            case 1:
                Context context = this.activity;
                Intent intent = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", this.text);
                Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                try {
                    // The chooser lets the user pick a target; when no activity can handle it, the
                    // exception is swallowed and nothing happens.
                    context.startActivity(Intent.createChooser(intent, null));
                } catch (ActivityNotFoundException unused) {
                    // no app available to share with
                }
                break;
            default:
                MainActivity mainActivity = this.activity;
                String url = this.text;
                Updater updater = mainActivity.updater;
                if (updater == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("updater");
                    throw null;
                }
                Uri uri = Uri.parse(url);
                // Rejects the request when an update is already running, the scheme is not exactly
                // "https", or the host differs from the fixed portal host; an "http" URL, for
                // example, reports progress -1 and starts nothing.
                if (updater.busy || !Intrinsics.areEqual(uri.getScheme(), "https") || !Intrinsics.areEqual(uri.getHost(), Uri.parse("https://portal.shop.example").getHost())) {
                    updater.progress.invoke(-1);
                } else {
                    // Setting `busy` before scheduling means a second request that arrives
                    // meanwhile takes the rejection branch above.
                    updater.busy = true;
                    Scheduler.start(new UpdateRunnable(updater, url, 1), 23);
                }
                break;
        }
    }
}
