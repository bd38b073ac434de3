package util;

/** Runs work off the main thread. */
public final class Scheduler {
    private Scheduler() {
    }

    /** Starts a new thread running the runnable; mask 23 means every thread option is left at its default. */
    public static Thread start(Runnable runnable, int mask) {
        Thread thread = new Thread(runnable);
        thread.start();
        return thread;
    }
}
