/*
 * Robolectric tests of push registration and notification polling against a ShopServer that is
 * started for each test, records calls by path and serves items queued per API token. Saving an
 * API token through the bridge registers the device and arms a 30-second poll timer. Polled items
 * become notifications whose taps open paths in the WebView, and courier pages post the push token
 * once. All tests share state through the "pp" preferences keys (pp_api_token, pp_after_id,
 * pp_device_id, pp_courier_fcm) and through the server's call log.
 */
package com.pedarpesar.app;

import static com.pedarpesar.app.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import app.util.push.AppPrefs;
import app.web.JsBridge;
import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String REGISTER = "/wp-json/storefront/v1/register-device";
    private static final String POLL = "/wp-json/storefront/v1/notifications/poll";

    private Application app;
    private SharedPreferences prefs;
    private NotificationManager notifications;
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the app may post notifications; pollAndRegisterRules later disables
        // them through the shadow instead.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // This is the preferences file the app reads and writes, so the tests seed and check its
        // keys directly.
        prefs = app.getSharedPreferences("pp", 0);
        notifications = app.getSystemService(NotificationManager.class);
        server = new ShopServer().start();
        // Only "tok" is accepted by the server; pollAndRegisterRules shows that a refused token
        // ("unknown") is removed from preferences.
        server.allow("tok");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<MainActivity> controller() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private static String pushToken() {
        // Result of the Firebase Messaging token task, used as the expected push token in register
        // bodies and courier scripts.
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    private static JSONObject button(String label, String path) throws Exception {
        return new JSONObject().put("label", label).put("path", path);
    }

    private static String lastScript(MainActivity activity) {
        // Runs posted work first, so a script queued by a page callback has already been evaluated
        // when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.ui.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void saveApiTokenRegistersTheDeviceAndArmsTheTimer() throws Exception {
        // A stale token and poll cursor are seeded to show that switching tokens replaces the
        // token and drops pp_after_id.
        prefs.edit().putString("pp_api_token", "old").putInt("pp_after_id", 9).apply();
        JsBridge bridge = (JsBridge) shadowOf(controller().create().get().ui.webView).getJavascriptInterface("PedarpesarApp");
        // An empty string, a space-padded "null" and "{}" are all ignored, leaving "old" stored.
        for (String none : new String[]{"", " null ", "{}"}) {
            bridge.saveApiToken(none);
        }
        assertEquals("old", prefs.getString("pp_api_token", null));
        // Surrounding spaces are trimmed before the token is stored.
        bridge.saveApiToken(" tok ");
        assertEquals("tok", prefs.getString("pp_api_token", null));
        assertFalse(prefs.contains("pp_after_id"));

        // Registration happens off the main thread; two register calls are expected, each carrying
        // the API token and a body with the push token, platform and app version.
        waitFor(() -> server.calls(REGISTER).size() == 2);
        for (ShopServer.Call call : server.calls(REGISTER)) {
            JSONObject body = new JSONObject(call.body);
            assertEquals("tok", call.token);
            assertEquals(pushToken(), body.getString("token"));
            assertEquals("android", body.getString("platform"));
            assertEquals("1.0.2", body.getString("app_version"));
        }
        // After registering, the push token is kept as pp_device_id.
        assertEquals(pushToken(), prefs.getString("pp_device_id", null));

        // Advancing the main looper clock by 30 seconds fires the timer that saving the token
        // armed, giving a single poll with source "timer".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> server.calls(POLL).size() == 1);
        assertEquals("timer", new JSONObject(server.calls(POLL).get(0).body).getString("source"));

        // Saving the same token again keeps pp_after_id at 5, so only a change of token resets the
        // cursor.
        prefs.edit().putInt("pp_after_id", 5).apply();
        bridge.saveApiToken("tok");
        assertEquals(5, prefs.getInt("pp_after_id", 0));
    }

    @Test
    public void resumePollShowsEachItemAsANotification() throws Exception {
        prefs.edit().putString("pp_api_token", "tok").apply();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 30 by 10 PNG is served so the image download succeeds and the notification can
        // use the big-picture style.
        ImageIO.write(new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        server.file("/img.png", png.toByteArray());
        // Of the five button objects plus a bare string, only Open and Ship appear. The empty
        // label, the full web link and the non-object are dropped, and Third is not shown because
        // only two actions are posted.
        int pictured = server.queue("tok", new JSONObject().put("title", "Order 1").put("body", "New order")
                .put("image", "https://app.storefront.example/img.png").put("buttons", new JSONArray().put(button("Open", "/orders/1/open"))
                        .put(button("", "/x")).put(button("Web", "https://x")).put("text").put(button("Ship", "/ship")).put(button("Third", "/third"))));
        int plain = server.queue("tok", new JSONObject().put("body", "Plain"));

        // setup runs create, start and resume; the resume triggers the first poll, which sends
        // after_id 0.
        controller().setup();
        // The cursor ends at the id of the last queued item, which shows that both items were
        // handled.
        waitFor(() -> prefs.getInt("pp_after_id", 0) == plain);
        JSONObject poll = new JSONObject(server.calls(POLL).get(0).body);
        assertEquals("resume", poll.getString("source"));
        assertEquals(0, poll.getInt("after_id"));
        assertTrue(prefs.getBoolean("pp_push_enabled", false));

        // Notifications are posted under the item ids that the server returned from queue.
        Notification first = shadowOf(notifications).getNotification(pictured);
        assertEquals("pp_orders", first.getChannelId());
        assertEquals("Order 1", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New order", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, first.actions.length);
        assertEquals("Open", first.actions[0].title.toString());
        assertEquals("Ship", first.actions[1].title.toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), first.extras.getString(Notification.EXTRA_TEMPLATE));
        Notification second = shadowOf(notifications).getNotification(plain);
        // With no title the app falls back to "Shop Portal", and with no image the body goes into
        // the big-text style.
        assertEquals("Shop Portal", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Plain", second.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void tappingANotificationOrItsButtonOpensItsPath() throws Exception {
        prefs.edit().putString("pp_api_token", "tok").apply();
        int id = server.queue("tok", new JSONObject().put("title", "Order 2").put("path", "/orders/2")
                .put("buttons", new JSONArray().put(button("Ship", "/orders/2/ship"))));
        ActivityController<MainActivity> controller = controller().setup();
        waitFor(() -> shadowOf(notifications).getNotification(id) != null);
        Notification shown = shadowOf(notifications).getNotification(id);

        // Replaying the saved content intent as a new intent loads the item's path under the
        // portal base URL; the button's intent then loads its own path.
        controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("https://portal.shop.example/orders/2", shadowOf(controller.get().ui.webView).getLastLoadedUrl());
        controller.newIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent());
        assertEquals("https://portal.shop.example/orders/2/ship", shadowOf(controller.get().ui.webView).getLastLoadedUrl());
    }

    @Test
    public void courierPagePostsThePushTokenOnce() {
        MainActivity activity = controller().create().get();
        WebView webView = activity.ui.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Finishing a courier page makes the app evaluate a script that posts the push token and
        // calls back courierRegistered. The token is also cached in pp_courier_fcm.
        client.onPageFinished(webView, "https://portal.shop.example/courier/orders");
        String script = lastScript(activity);
        assertTrue(script.contains("token:\"" + pushToken() + "\"") && script.contains("PedarpesarApp.courierRegistered()"));
        assertEquals(pushToken(), prefs.getString("pp_courier_fcm", null));

        ((JsBridge) shadowOf(webView).getJavascriptInterface("PedarpesarApp")).courierRegistered();
        // Lets the main-thread work of courierRegistered run before the page finishes again.
        shadowOf(Looper.getMainLooper()).idle();
        // The marker stays last, which shows the second page finish sends nothing once
        // registration is recorded.
        webView.evaluateJavascript("marker", null);
        client.onPageFinished(webView, "https://portal.shop.example/courier/orders");
        assertEquals("marker", lastScript(activity));

        // A new activity starts with courierFcmSent already true, so the flag outlives the
        // activity; finishing a courier login page resets it.
        MainActivity restarted = controller().create().get();
        assertTrue(restarted.courierFcmSent);
        WebViewClient restartedClient = shadowOf(restarted.ui.webView).getWebViewClient();
        restartedClient.onPageFinished(restarted.ui.webView, "https://portal.shop.example/courier/login");
        assertFalse(restarted.courierFcmSent);
        // With the flag reset, the next courier page posts whatever pp_courier_fcm holds.
        prefs.edit().putString("pp_courier_fcm", "cached").apply();
        restartedClient.onPageFinished(restarted.ui.webView, "https://portal.shop.example/courier");
        assertTrue(lastScript(restarted).contains("token:\"cached\""));
    }

    @Test
    public void notificationDelegationIsSetOncePerInstall() {
        // The first create sets the notification delegate and records
        // proxy_notification_initialized. Once that flag is set, a later create leaves the cleared
        // delegate alone.
        controller().create();
        assertEquals("com.google.android.gms", notifications.getNotificationDelegate());
        assertTrue(prefs.getBoolean("proxy_notification_initialized", false));
        notifications.setNotificationDelegate(null);
        controller().create();
        assertNull(notifications.getNotificationDelegate());
    }

    @Test
    public void pollAndRegisterRules() throws Exception {
        // Without a stored API token, a poll makes no request.
        AppPrefs.pollNotifications(app, "timer");
        assertTrue(server.calls.isEmpty());

        // A token the server refuses is removed from preferences.
        prefs.edit().putString("pp_api_token", "unknown").apply();
        AppPrefs.pollNotifications(app, "timer");
        assertNull(prefs.getString("pp_api_token", null));

        // A stored pp_device_id is sent as the device token.
        prefs.edit().putString("pp_api_token", "tok").putString("pp_device_id", "stored").apply();
        AppPrefs.registerDevice(app);
        assertEquals("stored", new JSONObject(server.calls(REGISTER).get(0).body).getString("token"));

        int id = server.queue("tok", new JSONObject().put("body", "hidden").put("image", "https://app.storefront.example/img.png"));
        // With notifications disabled nothing is posted and the image is never fetched, yet
        // pp_after_id still moves to the item id, so the item is not shown later.
        shadowOf(notifications).setNotificationsEnabled(false);
        AppPrefs.pollNotifications(app, "timer");
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(server.calls("/img.png").isEmpty());
        assertEquals(id, prefs.getInt("pp_after_id", 0));
        // With the cursor already past the queued item, a poll leaves it at id + 5.
        prefs.edit().putInt("pp_after_id", id + 5).apply();
        AppPrefs.pollNotifications(app, "timer");
        assertEquals(id + 5, prefs.getInt("pp_after_id", 0));
    }
}
