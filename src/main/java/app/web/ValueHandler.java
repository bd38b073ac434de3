/*
 * Applies a value received from another component, with the behaviour fixed at construction by
 * `mode`. Modes 0 to 2 cast `context` to `MainActivity` and act through its WebView or handler, so
 * they must be built with the activity. Mode 3 writes preferences and works with any context.
 * `invoke` returns `Unit`, except mode 2, which returns the Boolean result of posting its script.
 */
package app.web;

import android.content.Context;

import com.pedarpesar.app.MainActivity;

import org.json.JSONObject;

import app.util.push.AppPrefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import views.MainUi;

/**
 * Function with four modes: fill an OTP, report update progress, register a courier push token,
 * or store a device id.
 */
public final class ValueHandler implements Function1<Object, Object> {
    public final int mode;
    public final Context context;

    public ValueHandler(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (mode) {
            case 0:
                String code = (String) value;
                Intrinsics.checkNotNullParameter(code, "code");
                MainActivity mainActivity = (MainActivity) this.context;
                StringBuilder sb = new StringBuilder();
                // Only digits are kept, so "12 34-5" becomes "12345" and no quote can end the
                // JavaScript string literal below.
                for (int i = 0; i < code.length(); i++) {
                    char c = code.charAt(i);
                    if (Character.isDigit(c)) {
                        sb.append(c);
                    }
                }
                String digits = sb.toString();
                // Input with no digits injects nothing.
                if (digits.length() != 0) {
                    MainUi mainUi = mainActivity.ui;
                    if (mainUi == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ui");
                        throw null;
                    }
                    // The `window.ppOtpFill &&` guard makes the call a no-op on pages that don't
                    // define the function.
                    mainUi.webView.evaluateJavascript("window.ppOtpFill && window.ppOtpFill('" + digits + "');", null);
                }
                break;
            case 1:
                // `ActivityTask` passes -1 here when it rejects an update request; the page
                // receives that number unchanged.
                int percent = ((Integer) value).intValue();
                MainUi mainUi2 = ((MainActivity) this.context).ui;
                if (mainUi2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ui");
                    throw null;
                }
                mainUi2.webView.evaluateJavascript("window.ppUpdateProgress && window.ppUpdateProgress(" + percent + ");", null);
                break;
            case 2:
                String token = (String) value;
                Intrinsics.checkNotNullParameter(token, "token");
                // The script reads the CSRF meta tag and stops if it is absent. It then POSTs the
                // token as JSON with same-origin credentials. `JSONObject.quote` escapes the token
                // into a valid string literal. Only on an ok response does it call back
                // `courierRegistered`, which leads to `StartupTask` mode 2.
                String script = "(function(){var m=document.querySelector('meta[name=csrf-token]');if(!m)return;fetch('/courier/device',{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/json','Accept':'application/json','X-CSRF-TOKEN':m.content},body:JSON.stringify({token:" + JSONObject.quote(token) + ",version:" + JSONObject.quote("1.0.2") + "})}).then(function(r){if(r.ok)PedarpesarApp.courierRegistered();}).catch(function(){});})()";
                MainActivity mainActivity2 = (MainActivity) this.context;
                // Posting wraps the script in `ActivityTask` mode 0, so it runs in the WebView
                // through the activity's handler.
                return mainActivity2.handler.post(new ActivityTask(mainActivity2, script, 0));
            default:
                String deviceId = (String) value;
                // A null or empty id leaves the stored id and schedule unchanged.
                if (deviceId != null && deviceId.length() != 0) {
                    Context context = this.context;
                    AppPrefs.getPrefs(context).edit().putString("pp_device_id", deviceId).apply();
                    AppPrefs.reschedule(context);
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
