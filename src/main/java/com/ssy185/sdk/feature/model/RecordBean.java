package com.ssy185.sdk.feature.model;

/**
 * One recorded action: a click at (x, y), or (type 4) a swipe from (x, y) to (toX, toY). Swipes are
 * played by the GmTouchSwipeSpotView registered under tag.
 */
public class RecordBean {
    public static final int TYPE_CLICK = 1;
    /**
     * Only these two types are named here.
     */
    public static final int TYPE_SWIPE = 4;

    private final int type;
    /**
     * Names the GmTouchSwipeSpotView that plays a swipe.
     */
    private final String tag;
    public final float x;
    public final float y;
    /**
     * toX and toY only matter for swipes.
     */
    public final float toX;
    public final float toY;

    public RecordBean(int type, String tag, float x, float y, float toX, float toY) {
        this.type = type;
        this.tag = tag;
        this.x = x;
        this.y = y;
        this.toX = toX;
        this.toY = toY;
    }

    public int getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }
}
