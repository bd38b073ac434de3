/*
 * Robolectric tests of SMS one-time-code entry through the page's JavaScript bridge. otpWait
 * registers a receiver for the SMS-retrieved broadcast. When a message arrives, the receiver pulls
 * a code out of its text, evaluates a ppOtpFill script in the WebView, unregisters itself and
 * clears activity.sms.receiver. setUp takes the bridge that MainActivity exposes under the
 * interface name PedarpesarApp, so each test drives the same objects the page would.
 */
package com.pedarpesar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.web.JsBridge;
import async.PendingTask;
import async.TaskThreads;
import listeners.TaskListener;
import receivers.SmsReceiver;

@RunWith(RobolectricTestRunner.class)
public class OtpTest {
    private static final String RETRIEVED = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";

    private Application app;
    private MainActivity activity;
    private JsBridge bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).create().get();
        bridge = (JsBridge) shadowOf(activity.ui.webView).getJavascriptInterface("PedarpesarApp");
    }

    /**
     * Counts live receivers for the retrieved action: 1 means a wait is armed and 0 means it has
     * finished.
     */
    private int waiting() {
        return shadowOf(app).getReceiversForIntent(new Intent(RETRIEVED)).size();
    }

    private String receive(String message) {
        // A marker script runs first, so when no code is found and nothing is evaluated, the last
        // script reads "none" rather than one left from an earlier case.
        activity.ui.webView.evaluateJavascript("none", null);
        app.sendBroadcast(new Intent(RETRIEVED).putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", message));
        // Delivers the broadcast and any work the receiver posts to the main thread before the
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.ui.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void otpWaitFillsTheCodeFromTheSms() {
        bridge.otpWait();
        // A second call while already waiting must not register another receiver, as the count of
        // 1 below checks.
        bridge.otpWait();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, waiting());
        assertEquals("window.ppOtpFill && window.ppOtpFill('482913');", receive("Your code is 482913"));
        assertEquals(0, waiting());
        assertNull(activity.sms.receiver);
    }

    @Test
    public void codeIsTheFirstRunOfFourToEightDigits() {
        // Expected results: the hyphens in "12-34-56" are ignored, giving 123456; the three-digit
        // 123 is skipped, so 4821 wins over the later 999999; a thirteen-digit run gives no code
        // at all.
        String[][] cases = {{"Code 12-34-56, valid 5 min", "123456"}, {"Order 123: code 4821 or 999999", "4821"},
                {"Call 0912345678901 now", null}, {"no code here", null}};
        for (String[] c : cases) {
            // Resets the SMS helper so each case starts from a freshly armed wait.
            activity.sms.stop();
            bridge.otpWait();
            shadowOf(Looper.getMainLooper()).idle();
            String script = receive(c[0]);
            assertEquals(c[0], c[1] == null ? "none" : "window.ppOtpFill && window.ppOtpFill('" + c[1] + "');", script);
            assertEquals(0, waiting());
        }
    }

    @Test
    public void failedRetrieverStartStopsTheReceiver() {
        // Arms a receiver by hand, then fails the retriever start task, so the listener run on the
        // main thread must unregister the receiver and drop it.
        activity.sms.receiver = new SmsReceiver(2, activity.sms);
        app.registerReceiver(activity.sms.receiver, new IntentFilter(RETRIEVED), Context.RECEIVER_EXPORTED);
        PendingTask<Void> start = new PendingTask<>();
        start.addListener(TaskThreads.MAIN, new TaskListener(14, activity.sms));
        start.setException(new IllegalStateException("API not available"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.sms.receiver);
        assertEquals(0, waiting());
    }
}
