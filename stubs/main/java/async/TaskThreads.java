// Stand-in for Play services' TaskExecutors: MAIN runs listeners on the main looper.
package async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskThreads {
    public static final Executor MAIN = command -> new Handler(Looper.getMainLooper()).post(command);

    private TaskThreads() {
    }
}
