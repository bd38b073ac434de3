// Stand-in for Play services' Task (not served by any reachable registry): a result that
// completes once, with listeners run on the executor they were added with.
package async;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class PendingTask<T> {
    public interface CompleteListener {
        void onComplete(PendingTask<?> task);
    }

    public interface FailureListener {
        void onFailure(Exception error);
    }

    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception error;

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && error == null;
    }

    /**
     * On a failed task this stub throws IllegalStateException, where Play services' Task throws
     * RuntimeExecutionException; before completion it returns null, where Task throws
     * IllegalStateException.
     */
    public synchronized T getResult() {
        if (error != null) {
            throw new IllegalStateException(error);
        }
        return result;
    }

    public PendingTask<T> addCompleteListener(Executor executor, CompleteListener listener) {
        whenDone(() -> executor.execute(() -> listener.onComplete(this)));
        return this;
    }

    /** The listener hears only a failure. */
    public PendingTask<T> addListener(Executor executor, FailureListener listener) {
        whenDone(() -> {
            if (error != null) {
                executor.execute(() -> listener.onFailure(error));
            }
        });
        return this;
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(T value, Exception e) {
        List<Runnable> listeners;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            error = e;
            listeners = new ArrayList<>(waiting);
            waiting.clear();
        }
        listeners.forEach(Runnable::run);
    }

    private void whenDone(Runnable action) {
        synchronized (this) {
            if (!complete) {
                waiting.add(action);
                return;
            }
        }
        action.run();
    }
}
