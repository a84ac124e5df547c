/*
 * Routes a click to one of two static MainActivity handlers, passing the activity given at
 * construction: mode 0 goes to onPrimaryClick, any other mode to onSecondaryClick.
 */
package _sg.demo;

import android.view.View;

import com.ssy185.app.test.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {

    public final int mode;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: MainActivity.onPrimaryClick(activity, view); break;
            default: MainActivity.onSecondaryClick(activity, view); break;
        }
    }
}
