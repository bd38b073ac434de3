package com.pedarpesar.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import shop.ShopServer;

/**
 * The start, run in Robolectric as its host (not a test: surefire's default pattern skips it):
 * mvn -q test -Dtest=AppRun [-Dapp.path=/orders/1]
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        ShopServer server = new ShopServer().start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PATH, System.getProperty("app.path"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(activity.ui.webView);
        System.out.println("loaded:            " + web.getLastLoadedUrl());
        System.out.println("bridge:            " + MainActivity.BRIDGE_NAME + " -> " + web.getJavascriptInterface(MainActivity.BRIDGE_NAME).getClass().getName());
        System.out.println("web view client:   " + web.getWebViewClient().getClass().getName());
        System.out.println("chrome client:     " + web.getWebChromeClient().getClass().getName());
        System.out.println("download listener: " + web.getDownloadListener().getClass().getName());
        server.stop();
    }
}
