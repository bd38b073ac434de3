/*
 * Robolectric tests of in-app updates started by the bridge's installUpdate(url). A request is
 * refused for plain http, for another host, or while activity.updater.busy is set. Otherwise the
 * file is downloaded in the background and written into a PackageInstaller session. The page
 * learns the outcome through a ppUpdateProgress script: 100 after a finished download, and -1 for
 * a refusal or a failed download. Installer status comes back to MainActivity as an
 * ACTION_INSTALL_STATUS intent.
 */
package com.pedarpesar.app;

import static com.pedarpesar.app.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.web.JsBridge;
import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private ShopServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private JsBridge bridge;

    @Before
    public void setUp() throws Exception {
        server = new ShopServer().start();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).create();
        activity = controller.get();
        bridge = (JsBridge) shadowOf(activity.ui.webView).getJavascriptInterface("PedarpesarApp");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles so the call's main-thread work runs, waits until the background download clears busy,
     * then idles again so the final progress script has been evaluated before it is read.
     */
    private String progressAfter(String url) throws Exception {
        bridge.installUpdate(url);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !activity.updater.busy);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.ui.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void installUpdateDownloadsAndHandsTheApkToTheInstaller() throws Exception {
        // 50,000 zero bytes are enough for a download that reaches 100.
        server.file("/app.apk", new byte[50000]);
        assertEquals("window.ppUpdateProgress && window.ppUpdateProgress(100);", progressAfter("https://portal.shop.example/app.apk"));
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionInfo session = installer.getAllSessions().get(0);
        // Marking the session successful makes Robolectric send its status, which arrives as an
        // activity start with ACTION_INSTALL_STATUS.
        shadowOf(installer).setSessionSucceeds(session.getSessionId());
        Intent status = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_INSTALL_STATUS, status.getAction());

        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // A pending-user-action status that carries a confirmation intent makes the activity start
        // that intent.
        controller.newIntent(new Intent(status).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals(confirm.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void otherHostsSchemesAndSecondRequestsAreRefused() throws Exception {
        String refused = "window.ppUpdateProgress && window.ppUpdateProgress(-1);";
        assertEquals(refused, progressAfter("http://portal.shop.example/app.apk"));
        assertEquals(refused, progressAfter("https://evil.example/app.apk"));
        // Forcing busy shows that a request during a running update is also refused. server.calls
        // stays empty, so none of the three refusals reached the server.
        activity.updater.busy = true;
        bridge.installUpdate("https://portal.shop.example/app.apk");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(refused, shadowOf(activity.ui.webView).getLastEvaluatedJavascript());
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void failedDownloadReportsMinusOneAndFreesTheUpdater() throws Exception {
        // A missing file reports -1, clears busy for the next attempt and is requested exactly
        // once.
        assertEquals("window.ppUpdateProgress && window.ppUpdateProgress(-1);", progressAfter("https://portal.shop.example/missing.apk"));
        assertFalse(activity.updater.busy);
        assertEquals(1, server.calls("/missing.apk").size());
    }
}
