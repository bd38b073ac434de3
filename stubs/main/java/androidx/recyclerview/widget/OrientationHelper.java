// Minimal stand-in for androidx.recyclerview.widget.OrientationHelper (not served by any reachable
// registry): only the members AppPrefs uses; callers hand it in.
package androidx.recyclerview.widget;

import android.view.View;

public abstract class OrientationHelper {
    public abstract int getDecoratedStart(View view);

    public abstract int getDecoratedEnd(View view);

    public abstract int getTotalSpace();

    public abstract int getStartAfterPadding();
}
