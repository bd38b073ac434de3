/*
 * Steers the activity's WebView. When a page finishes loading, it hides the refresh and loading
 * indicators and, on courier pages, registers a push token with the site once per login. It shows
 * the error view only when the main frame fails to load. For each navigation it decides whether
 * the WebView loads the URL itself or hands it to `openExternal`, based on the scheme, the two
 * host lists in `AllowedHosts` and an ".apk" path check.
 */
package app.web;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pedarpesar.app.MainActivity;

import async.PendingTask;
import async.TaskThreads;

import handlers.TokenHandler;

import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import listeners.TaskListener;

import views.MainUi;

public final class AppWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AppWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        MainActivity mainActivity = this.activity;
        MainUi mainUi = mainActivity.ui;
        if (mainUi == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        mainUi.swipeRefresh.setRefreshing(false);
        MainUi mainUi2 = mainActivity.ui;
        if (mainUi2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        mainUi2.loadingView.setVisibility(View.GONE);
        // `getPath` can be null for opaque or malformed URLs; such pages skip the courier logic
        // entirely.
        String path = Uri.parse(url).getPath();
        if (path != null) {
            // Reaching the login page clears the sent flag, so the next courier page after a fresh
            // login registers the token again.
            if (path.startsWith("/courier/login")) {
                mainActivity.courierFcmSent = false;
            } else if (path.startsWith("/courier") && !mainActivity.courierFcmSent) {
                ValueHandler valueHandler = new ValueHandler(mainActivity, 2);
                // A token cached in the "pp" preferences is used directly, which skips the
                // asynchronous Firebase request.
                String cachedToken = mainActivity.getSharedPreferences("pp", Context.MODE_PRIVATE).getString("pp_courier_fcm", null);
                if (cachedToken != null) {
                    // `ValueHandler` mode 2 builds a fetch script that posts the token to the site
                    // and posts it back to the WebView to run.
                    valueHandler.invoke(cachedToken);
                    return;
                }
                try {
                    // `getToken` completes later; the listener is attached on the main thread
                    // executor, and `TokenHandler` forwards the result to the same `valueHandler`.
                    PendingTask task = FirebaseMessaging.getInstance().getToken();
                    TokenHandler tokenHandler = new TokenHandler(mainActivity, 1, valueHandler);
                    TaskListener listener = new TaskListener(12, tokenHandler);
                    task.addCompleteListener(TaskThreads.MAIN, listener);
                } catch (Throwable th) {
                    // push registration is optional
                }
            }
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        Intrinsics.checkNotNullParameter(webResourceError, "error");
        // Subresource failures such as images or scripts are ignored; only a failed top-level
        // document shows the error view.
        if (webResourceRequest.isForMainFrame()) {
            MainUi mainUi = this.activity.ui;
            if (mainUi == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            mainUi.swipeRefresh.setRefreshing(false);
            MainUi mainUi2 = this.activity.ui;
            if (mainUi2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            mainUi2.loadingView.setVisibility(View.GONE);
            MainUi mainUi3 = this.activity.ui;
            if (mainUi3 != null) {
                mainUi3.errorView.setVisibility(View.VISIBLE);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        Uri url = webResourceRequest.getUrl();
        Intrinsics.checkNotNullExpressionValue(url, "getUrl(...)");
        MainActivity mainActivity = this.activity;
        String scheme = url.getScheme();
        if (scheme != null) {
            // Any non-web scheme, such as tel or mailto, goes to `openExternal`, and returning
            // true cancels the WebView's own load.
            if (!scheme.equals("http") && !scheme.equals("https")) {
                mainActivity.openExternal(url);
                return true;
            }
            String host = url.getHost();
            if (host != null) {
                Iterable paymentHosts = AllowedHosts.paymentHosts;
                // The empty-collection check only skips the loop; an empty list means no host
                // counts as a payment host.
                if (!(paymentHosts instanceof Collection) || !((Collection) paymentHosts).isEmpty()) {
                    Iterator it = paymentHosts.iterator();
                    while (it.hasNext()) {
                        String paymentHost = (String) it.next();
                        // A host matches when it equals the entry or ends with "." plus the entry.
                        // For entry "a.b", "x.a.b" matches, but "xa.b" does not, because of the
                        // required dot. Payment hosts are checked before app hosts, so a payment
                        // host always opens outside.
                        if (host.equals(paymentHost) || StringsKt.endsWith(host, "." + paymentHost, false)) {
                            mainActivity.openExternal(url);
                            return true;
                        }
                    }
                }
                String path = url.getPath();
                // The ".apk" test ignores case (third argument true), so "/FILE.APK" also goes to
                // the final external branch.
                if (path == null || !StringsKt.endsWith(path, ".apk", true)) {
                    Iterable appHosts = AllowedHosts.appHosts;
                    if (!(appHosts instanceof Collection) || !((Collection) appHosts).isEmpty()) {
                        Iterator it2 = appHosts.iterator();
                        while (it2.hasNext()) {
                            String appHost = (String) it2.next();
                            if (host.equals(appHost) || StringsKt.endsWith(host, "." + appHost, false)) {
                                // Returning false lets the WebView load app hosts and their
                                // subdomains itself.
                                return false;
                            }
                        }
                    }
                    // Web URLs on hosts that appear in neither list leave the app.
                    mainActivity.openExternal(url);
                    return true;
                }
                mainActivity.openExternal(url);
                return true;
            }
        }
        // A URL with no scheme, or an http(s) URL with no host, is left for the WebView to load.
        return false;
    }
}
