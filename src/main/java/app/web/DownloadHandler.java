/*
 * Forwards every WebView download to `openExternal` as a parsed URI, instead of downloading inside
 * the app.
 */
package app.web;

import android.net.Uri;
import android.webkit.DownloadListener;

import com.pedarpesar.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Uri uri = Uri.parse(url);
        Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
        // The MIME type, size, user agent and content disposition are ignored; only the URL is
        // used.
        this.activity.openExternal(uri);
    }
}
