package listeners;

import app.web.ValueHandler;

import async.PendingTask;

import handlers.TokenHandler;

import util.SmsRetriever;

/**
 * Listener of pending tasks; mode 12 hands the finished token task to a TokenHandler, mode 13 hands
 * a successful result to a ValueHandler, and mode 14 stops the SMS retriever when its start fails.
 */
public final class TaskListener implements PendingTask.CompleteListener, PendingTask.FailureListener {
    public final int mode;
    public final Object target;

    public TaskListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // async.PendingTask.CompleteListener
    public final void onComplete(PendingTask<?> task) {
        if (mode == 12) {
            ((TokenHandler) this.target).invoke(task);
        } else if (mode == 13 && task.isSuccessful()) {
            ((ValueHandler) this.target).invoke(task.getResult());
        }
    }

    @Override // async.PendingTask.FailureListener
    public final void onFailure(Exception error) {
        if (mode == 14) {
            ((SmsRetriever) this.target).stop();
        }
    }
}
