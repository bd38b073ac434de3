/*
 * Polls a condition for up to ten seconds, idling the main looper between checks so that callbacks
 * posted by background threads get to run.
 */
package com.pedarpesar.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for the app's background threads, running the main looper meanwhile. */
final class Waits {
    private Waits() {
    }

    /**
     * Checks every 20 ms; the final assert evaluates the condition once more, so a late success
     * still passes.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
