// Stand-in for androidx's SwipeRefreshLayout (not served by any reachable registry): a pull down
// while the child is at its top calls the listener; while refreshing a bar shows at the top.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final Paint paint = new Paint();
    private final float pullDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY = -1;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1976D2);
        pullDistance = 64 * getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The androidx layout stops intercepting while it is disabled or refreshing, but this stub
        // checks neither isEnabled() nor refreshing here.
        View child = getChildAt(0);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = child != null && child.canScrollVertically(-1) ? -1 : event.getY();
        }
        return downY >= 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > pullDistance / 4;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && downY >= 0 && event.getY() - downY >= pullDistance && !refreshing) {
            downY = -1;
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh();
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing) {
            // Draws a flat bar pullDistance/8 tall, where androidx shows a circular progress
            // spinner.
            canvas.drawRect(0, 0, getWidth(), pullDistance / 8, paint);
        }
    }
}
