package util;

import android.content.BroadcastReceiver;
import android.content.Context;

/** Holds the receiver of the one-time code SMS while a wait is running. */
public final class SmsRetriever {
    public final Context context;
    public BroadcastReceiver receiver;

    public SmsRetriever(Context context) {
        this.context = context;
    }

    public final void stop() {
        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }
}
