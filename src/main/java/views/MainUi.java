package views;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pedarpesar.app.R;

/** The views of the main layout. */
public final class MainUi {
    public final FrameLayout root;
    public final WebView webView;
    public final SwipeRefreshLayout swipeRefresh;
    public final FrameLayout loadingView;
    public final LinearLayout errorView;

    private MainUi(FrameLayout root) {
        this.root = root;
        this.webView = root.findViewById(R.id.webView);
        this.swipeRefresh = root.findViewById(R.id.swipeRefresh);
        this.loadingView = root.findViewById(R.id.loadingView);
        this.errorView = root.findViewById(R.id.errorView);
    }

    public static MainUi inflate(LayoutInflater inflater) {
        return new MainUi((FrameLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
