package timers;

import com.pedarpesar.app.MainActivity;

import app.web.ResumeTimerAction;
import app.web.StartupTask;

/** The 30 s timer (mode 20): polls as "timer", then arms itself again. */
public final class TimeoutRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public TimeoutRunnable(int mode, MainActivity mainActivity) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        new ResumeTimerAction(this.activity, 1).invoke();
        new StartupTask(this.activity, 0).run();
    }
}
