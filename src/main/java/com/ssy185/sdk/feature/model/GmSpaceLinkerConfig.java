package com.ssy185.sdk.feature.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A recorded click script: its actions, whether it is playing, and the method of the top activity to
 * call on resume.
 */
public class GmSpaceLinkerConfig {
    /**
     * The getter hands out this list itself, so callers add actions to it; it is not synchronized.
     */
    private final List<RecordBean> recordBeanList = new ArrayList<>();
    /**
     * Volatile, so a change made on one thread is seen at once on the others.
     */
    private volatile boolean playStatus;
    /**
     * Null until a name is saved.
     */
    public String methodName;

    public List<RecordBean> getRecordBeanList() {
        return recordBeanList;
    }

    public boolean getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(boolean playStatus) {
        this.playStatus = playStatus;
    }
}
