package com.valnonor.sdk.floatwindow;

import com.valnonor.sdk.ui.WebActivity;

/**
 * The web page opened from the login screens (extras "title", "url"), as WebActivity shows it.
 */
public class FloatWebActivity extends WebActivity {
}
