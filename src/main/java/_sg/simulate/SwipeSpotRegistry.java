/*
 * Maps tags to swipe-spot views so a replayed swipe can find its spot by tag.
 */
package _sg.simulate;

import com.ssy185.sdk.feature.view.GmTouchSwipeSpotView;

import java.util.HashMap;
import java.util.Map;

/**
 * The swipe spots on screen, by their tag.
 */
public final class SwipeSpotRegistry {
    public static final SwipeSpotRegistry INSTANCE = new SwipeSpotRegistry();

    private final Map<String, GmTouchSwipeSpotView> spots = new HashMap<>();

    public void register(String tag, GmTouchSwipeSpotView view) {
        // A second view under the same tag replaces the first.
        spots.put(tag, view);
    }

    public GmTouchSwipeSpotView findByTag(String tag) {
        return spots.get(tag);
    }
}
