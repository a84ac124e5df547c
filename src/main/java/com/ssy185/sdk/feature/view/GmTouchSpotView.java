package com.ssy185.sdk.feature.view;

import _sg.widget.SpotItem;

import android.content.Context;
import android.widget.FrameLayout;

import app.ui.tasks.ActionRunnable;

import com.ssy185.sdk.feature.model.GmSpaceLinkerConfig;
import com.ssy185.sdk.feature.model.RecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer over the game that shows a config's swipe spots. In mode 0 the spots are placed again
 * whenever the layer's size changes.
 */
public class GmTouchSpotView extends FrameLayout {
    /** Size of a spot mark in dp. */
    public static int DEFAULT_SIZE = 40;

    /**
     * Set to 0 here and not changed in this class; per the class comment, mode 0 is the one where
     * spots are placed again on resize.
     */
    public int mode = 0;
    public final List<SpotItem> spots = new ArrayList<>();

    public GmTouchSpotView(Context context, GmSpaceLinkerConfig config) {
        super(context);
        // Only swipe records get a spot, so spots can hold fewer items than the config's record
        // list.
        for (RecordBean bean : config.getRecordBeanList()) {
            if (bean.getType() == RecordBean.TYPE_SWIPE) {
                GmTouchSwipeSpotView spot = new GmTouchSwipeSpotView(context, bean);
                spots.add(spot);
                addView(spot);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, not run inline, so placement runs on a later turn of the UI thread, after this
        // size change has been applied.
        post(new ActionRunnable(this));
    }
}
