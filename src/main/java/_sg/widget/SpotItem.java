package _sg.widget;

/**
 * A spot shown in a GmTouchSpotView; it is told the view's measured width.
 */
public interface SpotItem {
    void onWidthMeasured(int width);
}
