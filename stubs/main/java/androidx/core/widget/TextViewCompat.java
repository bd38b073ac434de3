// Minimal stand-in for androidx.core.widget.TextViewCompat (not served by any reachable registry):
// only the OreoCallback members AppPrefs uses.
package androidx.core.widget;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public final class TextViewCompat {
    private TextViewCompat() {}

    /** Wraps an action mode callback of a TextView and delegates to it. */
    public static class OreoCallback implements ActionMode.Callback {
        private final ActionMode.Callback callback;
        private final TextView textView;

        public OreoCallback(ActionMode.Callback callback, TextView textView) {
            this.callback = callback;
            this.textView = textView;
        }

        public ActionMode.Callback getWrappedCallback() { return callback; }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) { return callback.onCreateActionMode(mode, menu); }

        /**
         * Only delegates here; androidx first rebuilds the process-text menu items.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return callback.onPrepareActionMode(mode, menu); }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return callback.onActionItemClicked(mode, item); }

        @Override
        public void onDestroyActionMode(ActionMode mode) { callback.onDestroyActionMode(mode); }
    }
}
