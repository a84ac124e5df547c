package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's SwipeRefreshLayout (the support library is not served): a
 * FrameLayout around one scrolling child; pulling down further than 64dp while the child is at
 * its top calls the OnRefreshListener. While refreshing, a bar in the first scheme colour shows
 * at the top.
 */
public class SwipeRefreshLayout extends FrameLayout {
    private final Paint paint = new Paint();
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setColorSchemeResources(int... colorResIds) {
        paint.setColor(getResources().getColor(colorResIds[0], null));
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        listener = l;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // A pull is taken even while refreshing. The support layout ignores pulls during a
        // refresh.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && child != null && !child.canScrollVertically(-1)
                && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && ev.getY() - downY > 64 * getResources().getDisplayMetrics().density && listener != null) {
            setRefreshing(true);
            listener.onRefresh();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing) {
            canvas.drawRect(0, 0, getWidth(), 4 * getResources().getDisplayMetrics().density, paint);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
