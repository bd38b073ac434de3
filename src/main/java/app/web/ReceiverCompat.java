package app.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** Receiver registration from API 33 on, which must say whether other apps may send to it. */
public final class ReceiverCompat {
    private ReceiverCompat() {
    }

    /** Exported: the SMS_RETRIEVED broadcast comes from outside the app. */
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
