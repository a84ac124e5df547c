package com.valnonor.sdk.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts the SMS-code button down: disabled and showing the seconds left, then enabled again.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final Button button;
    private final CharSequence text;

    public CountDownTimerUtils(Context ctx, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(text);
    }
}
