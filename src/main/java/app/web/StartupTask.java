/*
 * Runs one of three startup steps on the activity, chosen by `mode`: mode 0 restarts a 30-second
 * timeout, mode 1 restarts SMS code retrieval, and any other mode records that courier push
 * registration succeeded. `JsBridge` posts these tasks to the activity's handler, and they read
 * and replace state stored on the activity (`timeoutRunnable`, `sms`, `courierFcmSent`).
 */
package app.web;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.pedarpesar.app.MainActivity;

import api.ApiClient;
import api.ApiOptions;
import api.Options;
import api.Settings;

import apis.Apis;

import async.PendingTask;
import async.TaskThreads;

import calls.CallBuilder;

import features.Feature;

import invokers.ClientInvoker;

import kotlin.jvm.internal.Intrinsics;

import listeners.TaskListener;

import receivers.SmsReceiver;

import remote.RemoteCall;

import sms.SmsClient;
import sms.SmsFeatures;

import timers.TimeoutRunnable;

import util.ApiKey;
import util.SmsRetriever;

public final class StartupTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public StartupTask(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                TimeoutRunnable timeoutRunnable = mainActivity.timeoutRunnable;
                Handler handler = mainActivity.handler;
                if (timeoutRunnable != null) {
                    // Removing the previous runnable first keeps at most one timeout pending from
                    // this path; repeated token saves push the deadline back instead of stacking
                    // timeouts.
                    handler.removeCallbacks(timeoutRunnable);
                }
                TimeoutRunnable nextRunnable = new TimeoutRunnable(20, mainActivity);
                mainActivity.timeoutRunnable = nextRunnable;
                // 30000 ms is 30 seconds after the latest call.
                handler.postDelayed(nextRunnable, 30000L);
                break;
            case 1:
                SmsRetriever smsRetriever = mainActivity.sms;
                if (smsRetriever != null) {
                    // The retriever is stopped before it is given a newly created receiver, which
                    // is stored on it at the assignment below.
                    smsRetriever.stop();
                    SmsReceiver smsReceiver = new SmsReceiver(2, smsRetriever);
                    IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
                    Context context = smsRetriever.context;
                    // From Android 13 (API 33), registration goes through `ReceiverCompat`. On
                    // older versions, the broadcast permission argument restricts delivery to
                    // senders that hold the Play services SEND permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ReceiverCompat.register(context, smsReceiver, intentFilter);
                    } else {
                        context.registerReceiver(smsReceiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
                    }
                    smsRetriever.receiver = smsReceiver;
                    ApiOptions apiOptions = Options.NONE;
                    Settings settings = Settings.DEFAULT;
                    ApiKey apiKey = Apis.SMS;
                    ApiClient client = new SmsClient(context, apiKey, apiOptions, settings);
                    CallBuilder callBuilder = new CallBuilder(16, false);
                    callBuilder.target = new ClientInvoker(client);
                    // The SMS client call is asynchronous; the listener attached next reports its
                    // completion to `smsRetriever` on the main thread executor.
                    PendingTask task = client.call(1, new RemoteCall(callBuilder, new Feature[]{SmsFeatures.RETRIEVER}, true, 1567));
                    TaskListener listener = new TaskListener(14, smsRetriever);
                    task.addListener(TaskThreads.MAIN, listener);
                    break;
                }
                // Reached only when `sms` was never set, which raises the late-initialization
                // exception.
                Intrinsics.throwUninitializedPropertyAccessException("sms");
                throw null;
            default:
                // The in-memory flag stops `AppWebViewClient.onPageFinished` from sending the
                // token again on later courier pages, until the login page clears it; the
                // preference keeps a persisted copy.
                mainActivity.courierFcmSent = true;
                Context applicationContext = mainActivity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                applicationContext.getSharedPreferences("pp", Context.MODE_PRIVATE).edit().putBoolean("pp_courier_fcm_sent", true).apply();
                break;
        }
    }
}
