// Stand-in for Play services' SMS retriever client (not served by any reachable registry).
// A call starts the service's work on the device; here that always succeeds, and the SMS itself
// arrives as the SMS_RETRIEVED broadcast that a run or test sends.
package api;

import android.content.Context;

import async.PendingTask;
import remote.RemoteCall;
import util.ApiKey;

public class ApiClient {
    public ApiClient(Context context, ApiKey key, ApiOptions options, Settings settings) {
    }

    /**
     * Both arguments are ignored and the task is already done on return; a Play services call
     * completes only after the service answers.
     */
    public PendingTask<Void> call(int type, RemoteCall call) {
        PendingTask<Void> task = new PendingTask<>();
        task.setResult(null);
        return task;
    }
}
