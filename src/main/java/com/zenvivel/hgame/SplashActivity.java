/*
 * onSplashStop, an override of the QuickSdkSplashActivity base, reads the "isFirstUse" flag from
 * the "privacy" preferences and either opens MainActivity at once or shows the consent dialog. In
 * the dialog, two key phrases in the tips text become blue 14dp links to TermsActivity and
 * PrivacyPolicyActivity. Agreeing stores the flag as false and moves on to MainActivity. Declining
 * only closes the dialog and this activity, so the dialog returns on the next launch.
 */
package com.zenvivel.hgame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quicksdk.QuickSdkSplashActivity;

/**
 * Shows the splash screen, then the privacy consent on first use, then the main screen.
 */
public class SplashActivity extends QuickSdkSplashActivity {
    /**
     * 第一次使用
     */
    private boolean isFirstUse;

    /**
     * Assigned in onSplashStop before showPrivacy runs. The agree button writes through it, so it
     * must already be set.
     */
    SharedPreferences preferences;

    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    public void onSplashStop() {
        preferences = getSharedPreferences("privacy", MODE_PRIVATE);
        // A missing key counts as first use, so a fresh install sees the dialog.
        isFirstUse = preferences.getBoolean("isFirstUse", true);
        if (isFirstUse) {
            showPrivacy();
            return;
        }
        // Consent was given before: control passes to the main screen and this activity finishes.
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示隐私协议
     */
    private void showPrivacy() {
        final PrivacyDialog dialog = new PrivacyDialog(SplashActivity.this);

        // These views are looked up after the PrivacyDialog constructor has set its content view,
        // so the ids must exist in that layout.
        TextView title = dialog.findViewById(R.id.tv_sprint_content);
        TextView noBtn = dialog.findViewById(R.id.tv_dialog_no);
        TextView yesBtn = dialog.findViewById(R.id.tv_dialog_ok);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        //具体描述协议内容
        String item = getResources().getString(R.string.privacy_tips);
        String item1 = getResources().getString(R.string.privacy_tips_key1);
        String item2 = getResources().getString(R.string.privacy_tips_key2);

        // Both key phrases must occur in the tips text. If one is missing, indexOf returns -1, and
        // setSpan rejects a range that starts at -1.
        int start1 = item.indexOf(item1);
        int start2 = item.indexOf(item2);

        SpannableString spannableString = new SpannableString(item);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),
                start1,
                start1 + item1.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),
                start2,
                start2 + item2.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes 14 a size in dp rather than pixels.
        spannableString.setSpan(
                new AbsoluteSizeSpan(14, true),
                start1,
                start1+item1.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(
                new AbsoluteSizeSpan(14, true),
                start2,
                start2+item2.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The first key phrase opens TermsActivity and the second opens PrivacyPolicyActivity.
        // Neither dismisses the dialog, so it is still showing on return.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, TermsActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                //设置超链接无下划线
                ds.setUnderlineText(false);
            }
        }, start1, start1+item1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                //设置超链接无下划线
                ds.setUnderlineText(false);
            }
        }, start2, start2+item2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //点击时背景色
        title.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        title.setMovementMethod(LinkMovementMethod.getInstance());
        title.setText(spannableString);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();//获取对话框当前的参数值
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The dialog takes 80% of the screen width, so a 1080 px screen gives 864 px. The height
        // keeps the window's current value.
        p.width = (int) (dm.widthPixels * 0.8);
        p.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(p);

        //未同意隐私协议，关闭dialog并退出
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //玩家未同意隐私协议case的处理
                dialog.dismiss();

                // Nothing is written to preferences here, so isFirstUse stays true and the next
                // launch shows the dialog again.
                finish();
            }
        });

        //点击“同意”同意隐私协议，关闭dialog
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //玩家同意隐私协议case的处理
                dialog.dismiss();

                // commit writes synchronously, so the flag is stored before this activity finishes
                // and MainActivity takes over.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstUse", false);
                editor.commit();

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
