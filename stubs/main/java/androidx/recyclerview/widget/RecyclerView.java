// Minimal stand-in for androidx.recyclerview.widget.RecyclerView (not served by any reachable
// registry): only the LayoutManager and State members AppPrefs uses; callers hand them in.
package androidx.recyclerview.widget;

import android.view.View;

public class RecyclerView {
    public abstract static class LayoutManager {
        public abstract int getChildCount();

        public abstract int getPosition(View view);
    }

    /**
     * Abstract here; androidx's State is a concrete class that counts items itself.
     */
    public abstract static class State {
        public abstract int getItemCount();
    }
}
