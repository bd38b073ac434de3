package handlers;

import android.content.Context;

import com.pedarpesar.app.MainActivity;

import app.web.ValueHandler;

import async.PendingTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Mode 1: caches a fetched push token as "pp_courier_fcm" and hands it on to be registered. */
public final class TokenHandler implements Function1<Object, Object> {
    public final MainActivity activity;
    public final int mode;
    public final ValueHandler valueHandler;

    public TokenHandler(MainActivity mainActivity, int mode, ValueHandler valueHandler) {
        this.activity = mainActivity;
        this.mode = mode;
        this.valueHandler = valueHandler;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        PendingTask<?> task = (PendingTask<?>) value;
        String token = task.isSuccessful() ? (String) task.getResult() : null;
        if (token != null && token.length() != 0) {
            this.activity.getSharedPreferences("pp", Context.MODE_PRIVATE).edit().putString("pp_courier_fcm", token).apply();
            this.valueHandler.invoke(token);
        }
        return Unit.INSTANCE;
    }
}
