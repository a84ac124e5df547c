package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test stand-in for a Cocos2d-x game's helper class: keeps what is queued for its GL thread. */
public class Cocos2dxHelper {
    private static Object sCocos2dxHelperListener;
    /**
     * Synchronized so that tasks can be added from any thread. Iterating over the list still needs
     * a lock on it.
     */
    public static final List<Runnable> queued = Collections.synchronizedList(new ArrayList<Runnable>());

    public static void setListener(Object listener) {
        sCocos2dxHelperListener = listener;
    }

    /**
     * Tasks are only queued here; nothing runs them.
     */
    public static void runOnGLThread(Runnable runnable) {
        queued.add(runnable);
    }
}
