/*
 * Schedules background work through `AppPrefs`, tagged "resume" in mode 0 and "timer" in any other
 * mode. It passes the application context rather than the activity, and it returns `Unit` so it
 * can be used as a Kotlin no-argument function.
 */
package app.web;

import android.content.Context;

import com.pedarpesar.app.MainActivity;

import app.util.push.AppPrefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ResumeTimerAction implements Function0<Object> {
    public final int mode;
    public final MainActivity activity;

    public ResumeTimerAction(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The activity is only used to reach its application context, which the scheduling call
        // receives in both branches.
        Context context = this.activity;
        switch (mode) {
            case 0:
                Context applicationContext = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                AppPrefs.schedule(applicationContext, "resume");
                break;
            default:
                Context applicationContext2 = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
                AppPrefs.schedule(applicationContext2, "timer");
                break;
        }
        return Unit.INSTANCE;
    }
}
