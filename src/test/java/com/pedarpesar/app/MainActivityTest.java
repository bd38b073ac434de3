package com.pedarpesar.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.web.AppWebViewClient;
import app.web.DownloadHandler;
import app.web.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView web;
    private ShadowActivity shadowActivity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("path", "/orders/7");
        activity = Robolectric.buildActivity(MainActivity.class, intent).create().start().get();
        webView = activity.ui.webView;
        web = shadowOf(webView);
        shadowActivity = shadowOf(activity);
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private void assertOpenedOutside(String url) {
        Intent view = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void startLoadsPortalPathWithBridgeAndClients() {
        assertEquals("https://portal.shop.example/orders/7", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("PedarpesarApp") instanceof JsBridge);
        assertTrue(web.getWebViewClient() instanceof AppWebViewClient);
        assertTrue(web.getWebChromeClient() != null);
        assertTrue(web.getDownloadListener() instanceof DownloadHandler);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, activity.ui.loadingView.getVisibility());
        web.getWebViewClient().onPageFinished(webView, "https://portal.shop.example/orders/7");
        assertEquals(View.GONE, activity.ui.loadingView.getVisibility());
    }

    @Test
    public void linksStayInsideOnlyForAppHosts() {
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(webView, request("https://portal.shop.example/a", true)));
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(webView, request("https://m.shop.example/", true)));
        for (String url : new String[]{"https://sep.shaparak.ir/pay", "https://pay.shaparak.ir/", "https://portal.shop.example/app.APK",
                "https://other.example/", "https://xshop.example/", "tel:123"}) {
            assertTrue(url, web.getWebViewClient().shouldOverrideUrlLoading(webView, request(url, true)));
            assertOpenedOutside(url);
        }
    }

    @Test
    public void pageStatesAndPullToRefresh() {
        activity.ui.swipeRefresh.setRefreshing(true);
        web.getWebViewClient().onPageFinished(webView, "https://portal.shop.example/");
        assertFalse(activity.ui.swipeRefresh.isRefreshing());
        web.getWebViewClient().onReceivedError(webView, request("https://cdn.example/x.js", false), error());
        assertEquals(View.GONE, activity.ui.errorView.getVisibility());
        web.getWebViewClient().onReceivedError(webView, request("https://portal.shop.example/", true), error());
        assertEquals(View.VISIBLE, activity.ui.errorView.getVisibility());

        activity.ui.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.ui.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        activity.ui.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300, 0));
        assertEquals(1, web.getReloadInvocations());
        assertTrue(activity.ui.swipeRefresh.isRefreshing());
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    @Test
    public void downloadsOpenOutside() {
        web.getDownloadListener().onDownloadStart("https://portal.shop.example/invoice.pdf", "ua", "", "application/pdf", 10);
        assertOpenedOutside("https://portal.shop.example/invoice.pdf");
    }

    @Test
    public void shareSendsTrimmedTextAndSkipsBlank() {
        JsBridge bridge = (JsBridge) web.getJavascriptInterface("PedarpesarApp");
        bridge.share("   ");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowActivity.getNextStartedActivity());
        bridge.share("  text ");
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fileChooserAnswersThePageOnceForEachResult() {
        Uri one = Uri.parse("content://files/1");
        Uri two = Uri.parse("content://files/2");
        ClipData clip = ClipData.newRawUri("", one);
        clip.addItem(new ClipData.Item(two));
        assertArrayEquals(new Uri[]{one}, choose(Activity.RESULT_OK, new Intent().setData(one)));
        assertArrayEquals(new Uri[]{one, two}, choose(Activity.RESULT_OK, withClip(one, clip)));
        assertNull(choose(Activity.RESULT_CANCELED, new Intent().setData(one)));
    }

    private static Intent withClip(Uri data, ClipData clip) {
        Intent intent = new Intent().setData(data);
        intent.setClipData(clip);
        return intent;
    }

    private Uri[] choose(int resultCode, Intent data) {
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        assertTrue(web.getWebChromeClient().onShowFileChooser(webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        }));
        Intent started = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        shadowActivity.receiveResult(started, resultCode, data);
        shadowActivity.receiveResult(started, resultCode, data);
        assertEquals(1, answers.size());
        assertNull(activity.filePathCallback);
        return answers.get(0);
    }

    @Test
    public void geolocationAsksAndAnswersTheOriginOnce() {
        List<String> answers = new ArrayList<>();
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://portal.shop.example/",
                (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        String[] asked = shadowActivity.getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, asked);
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("https://portal.shop.example/ true false"), answers);

        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://portal.shop.example/",
                (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("https://portal.shop.example/ false false", answers.get(1));
        assertNull(activity.geoOrigin);
    }
}
