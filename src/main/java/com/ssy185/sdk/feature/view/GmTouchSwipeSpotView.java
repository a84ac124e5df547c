package com.ssy185.sdk.feature.view;

import _sg.simulate.ActivityStack;
import _sg.simulate.ClickPlayer;
import _sg.simulate.SwipeSpotRegistry;
import _sg.widget.SpotItem;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ssy185.sdk.feature.model.RecordBean;

/**
 * Marks where a recorded swipe starts; play() swipes on the top activity as recorded. Registered
 * under the bean's tag.
 */
public class GmTouchSwipeSpotView extends View implements SpotItem {
    public final RecordBean bean;

    public GmTouchSwipeSpotView(Context context, RecordBean bean) {
        super(context);
        this.bean = bean;
        // dp to px, with the cast dropping any fraction: 40 dp at density 1.5 gives 60 px, and at
        // 2.75 gives 110 px.
        int size = (int) (GmTouchSpotView.DEFAULT_SIZE * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new FrameLayout.LayoutParams(size, size));
        // Looked up by name at run time. If no drawable has that name, getIdentifier returns 0 and
        // the view gets no background.
        setBackgroundResource(context.getResources().getIdentifier("sg_spot", "drawable", context.getPackageName()));
        // Registered during construction, before the view is attached to any parent.
        SwipeSpotRegistry.INSTANCE.register(bean.getTag(), this);
    }

    public void play() {
        ClickPlayer.touch(ActivityStack.INSTANCE.top(), bean.x, bean.y, bean.toX, bean.toY);
    }

    /** Centres the mark on the swipe's start, kept inside the spot view's width. */
    @Override
    public void onWidthMeasured(int width) {
        int size = getLayoutParams().width;
        // Example: size 110, start x 30, width 1080 gives 30 - 55 = -25, clamped to 0. If width is
        // smaller than size, max still gives 0. Y has only the lower bound.
        setTranslationX(Math.max(0, Math.min(bean.x - size / 2f, width - size)));
        setTranslationY(Math.max(0, bean.y - size / 2f));
    }
}
