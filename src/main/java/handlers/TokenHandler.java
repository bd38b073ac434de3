package handlers;

import com.pedarpesar.app.MainActivity;

import app.web.ValueHandler;

import async.PendingTask;

import core.UnitValue;

import functions.Transform;

/** Mode 1: caches a fetched push token as "pp_courier_fcm" and hands it on to be registered. */
public final class TokenHandler implements Transform {
    public final MainActivity activity;
    public final int mode;
    public final ValueHandler valueHandler;

    public TokenHandler(MainActivity mainActivity, int i, ValueHandler valueHandler) {
        this.activity = mainActivity;
        this.mode = i;
        this.valueHandler = valueHandler;
    }

    @Override // functions.Transform
    public final Object process(Object obj) {
        PendingTask<?> task = (PendingTask<?>) obj;
        String token = task.isSuccessful() ? (String) task.getResult() : null;
        if (token != null && token.length() != 0) {
            this.activity.getSharedPreferences("pp", 0).edit().putString("pp_courier_fcm", token).apply();
            this.valueHandler.process(token);
        }
        return UnitValue.INSTANCE;
    }
}
