package com.valnonor.sdk.view;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A screen built in code: its inflater, its root view, and clicks handled by the screen itself.
 */
public abstract class BaseView implements View.OnClickListener {
    protected LayoutInflater inflater;
    protected View content_view;

    public abstract View getContentView();
}
