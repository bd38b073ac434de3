package app.web;

import com.pedarpesar.app.MainActivity;

/** State of the in-app update: whether one is running, and where its progress is reported. */
public final class Updater {
    public final MainActivity activity;
    public final ValueHandler progress;
    public volatile boolean busy;

    public Updater(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.progress = new ValueHandler(mainActivity, 1);
    }
}
