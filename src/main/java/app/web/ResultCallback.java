/*
 * Delivers two kinds of results back to callbacks the activity saved earlier. In mode 0, an
 * activity result from the file chooser becomes a URI array for the WebView's `filePathCallback`.
 * In any other mode, a map of permission grants becomes a geolocation answer for `geoCallback`.
 * After answering, each branch clears the saved callback (and, for geolocation, the origin) so the
 * same request is not answered twice.
 */
package app.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;

import com.pedarpesar.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import permissions.PermissionHandler;

import results.ActivityOutcome;
import results.ResultHandler;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class ResultCallback implements ResultHandler, PermissionHandler {
    public final int mode;
    public final MainActivity activity;

    public ResultCallback(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // results.ResultHandler
    public void onResult(Object result) {
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0: {
                ActivityOutcome activityResult = (ActivityOutcome) result;
                // Mode 0 expects an `ActivityOutcome`; any other mode expects a map of permission
                // names to Booleans.
                Intrinsics.checkNotNullParameter(activityResult, "result");
                Uri[] uris = null;
                // Any result code other than `RESULT_OK` leaves `uris` null, which the WebView
                // file chooser treats as a cancellation.
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    Intent intent = activityResult.data;
                    // Multi-selection results arrive as `ClipData` and are checked first; for
                    // example, three picked files give an array of three URIs. Only when there is
                    // no clip data is the single `getData` URI used.
                    if ((intent != null ? intent.getClipData() : null) != null) {
                        ClipData clipData = intent.getClipData();
                        Intrinsics.checkNotNull(clipData);
                        int itemCount = clipData.getItemCount();
                        uris = new Uri[itemCount];
                        for (int i = 0; i < itemCount; i++) {
                            ClipData itemClipData = intent.getClipData();
                            Intrinsics.checkNotNull(itemClipData);
                            uris[i] = itemClipData.getItemAt(i).getUri();
                        }
                    } else if ((intent != null ? intent.getData() : null) != null) {
                        uris = new Uri[1];
                        Uri data = intent.getData();
                        Intrinsics.checkNotNull(data);
                        uris[0] = data;
                    }
                }
                ValueCallback valueCallback = mainActivity.filePathCallback;
                if (valueCallback != null) {
                    // Without a pending callback, the result is dropped, but the field is still
                    // cleared below.
                    valueCallback.onReceiveValue(uris);
                }
                mainActivity.filePathCallback = null;
                return;
            }
            default: {
                Map granted = (Map) result;
                Intrinsics.checkNotNullParameter(granted, "granted");
                Collection values = granted.values();
                // granted when any requested permission was granted
                boolean anyGranted = false;
                // An empty map leaves `anyGranted` false; for {fine: false, coarse: true}, the
                // loop stops at the true value and grants access.
                if (values == null || !values.isEmpty()) {
                    Iterator it = values.iterator();
                    while (it.hasNext()) {
                        if ((Boolean) it.next()) {
                            anyGranted = true;
                            break;
                        }
                    }
                }
                GeolocationPermissions.Callback callback = mainActivity.geoCallback;
                if (callback != null) {
                    // The final `false` tells WebView not to remember the decision, so the page
                    // asks again next time.
                    callback.invoke(mainActivity.geoOrigin, anyGranted, false);
                }
                mainActivity.geoCallback = null;
                mainActivity.geoOrigin = null;
                return;
            }
        }
    }
}
