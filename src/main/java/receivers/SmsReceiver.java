package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.web.ValueHandler;

import util.SmsRetriever;

/** Mode 2: takes the one-time code from the retrieved SMS, fills it into the page and stops the wait. */
public final class SmsReceiver extends BroadcastReceiver {
    // the first run of 4 to 8 digits, dashes allowed between digits
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d(?:-?\\d){3,7}(?!\\d)");

    public final int mode;
    public final SmsRetriever retriever;

    public SmsReceiver(int mode, SmsRetriever smsRetriever) {
        this.mode = mode;
        this.retriever = smsRetriever;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        if (!"com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
        Matcher matcher = CODE.matcher(message == null ? "" : message);
        if (matcher.find()) {
            new ValueHandler(this.retriever.context, 0).invoke(matcher.group());
        }
        this.retriever.stop();
    }
}
