/*
 * Builds the panel for logging in through a separately installed companion app. The user must
 * first tick the agreement toggle, which flips the agree flag. boxLogin checks that flag and then
 * takes one of two paths. If the package is installed, it starts the companion app's quick-login
 * screen for a result. If it is absent, it opens a web download page that carries the agent id.
 * The two agreement links open FloatWebActivity with a title and a page address.
 */
package com.valnonor.sdk.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

public class LoginAuthorized {
    private Activity activity;
    private View ContainerView;
    private TextView jump_box;

    /**
     * Starts false on every new instance, so the agreement must be accepted again each time the
     * panel is built.
     */
    private boolean agree = false;
    public LoginAuthorized(Activity activity){
        this.activity=activity;

        ContainerView = activity.getLayoutInflater().inflate(
                MResource.getIdByName(activity, "layout", "login_authorized"), null);
        jump_box = (TextView) ContainerView
                .findViewById(MResource.getIdByName(activity, "id", "jump_box"));

        this.jump_box.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boxLogin();
            }
        });

        initAgreement( );
    }

    private void initAgreement(){
        ContainerView.findViewById(MResource.getIdByName(activity, "id", "iv_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree = !agree;
                // The selected state mirrors the flag, so the view can draw its checked look.
                v.setSelected(agree);
            }
        });

        ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FloatWebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url","http://api.portal.example/sdkapiv3/Agreement/xieyi");
                activity.startActivity(intent);
            }
        });

        ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_privacy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FloatWebActivity.class);
                intent.putExtra("title", "隐私协议");
                intent.putExtra("url", "http://api.portal.example/sdkapiv3/user/yinsi");
                activity.startActivity(intent);
            }
        });
    }
    public View getView(){
        return ContainerView;
    }
    /**
     * Public and reachable from outside the click handler, but the agreement check still applies
     * on every call.
     */
    public void boxLogin(){
        if (!agree){
            Toast.makeText(activity,"请先同意用户协议隐私协议！",Toast.LENGTH_SHORT).show();
            return;
        }
        // Checks by package name first, so the explicit launch below is only tried when the app is
        // present.
        if (Util.isAppInstalled(activity, "com.mily.gamebox")) {
            try
            {
                Intent intent = new Intent();

                // Passes the game id held in ValnonorSDKAppService along with the launch.
                intent.putExtra("gid", ValnonorSDKAppService.gameid);

                intent.setClassName("com.mily.gamebox", "com.mily.gamebox.ui.QuickLoginActivity");

                // Request code 9629 is what the hosting activity's onActivityResult sees with the
                // companion app's answer.
                activity.startActivityForResult(intent, 9629);
            } catch (ActivityNotFoundException e) {
                Logger.msg(e.getLocalizedMessage());

                Toast.makeText(activity, "请下载最新版本的盒子使用此功能", Toast.LENGTH_SHORT).show();
            }

        }
        else
        {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Appends the agent id as the ag query parameter. The page is opened through a plain
            // VIEW intent.
            Uri content_url = Uri.parse("http://api.portal.example/cdcloud/welcome/box?ag=" + ValnonorSDKAppService.agentid);
            intent.setData(content_url);
            activity.startActivity(intent);
        }
    }
}
