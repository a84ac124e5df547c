/*
 * Launches WeChatPayActivity with payment parameters parsed from a JSON string, through a
 * singleton that keeps the first context it receives. startWXPlug copies seven fields into intent
 * extras and starts the activity for a result, so the calling activity's onActivityResult receives
 * request code 300.
 */
package com.valnonor.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valnonor.sdk.ui.WeChatPayActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatManager {

    public static WeChatManager instance;
    private static final String PLUG_LOCAL="/TUU/WeChatPlugLogin.apk";
    private static final String PLUG_STR="WeChatPlugLogin";
    private static final String PLUG_NAME="WeChatPlugLogin.apk";

    private Context mContext;

    private WeChatManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Later calls return the existing instance and ignore their argument, so the first context
     * stays referenced for the life of the process.
     */
    public static WeChatManager getInstance(Context mContext){
        if (instance != null){
            return instance;
        }else{
            instance = new WeChatManager(mContext);
            return instance;
        }
    }

    public void startWXPlug(Activity act, String infoStr){
        Intent im = new Intent(mContext,WeChatPayActivity.class);
        im.putExtra("WeChatType","WeChatPay");

        try {
            // Each getString throws when its key is missing; the catch then leaves the remaining
            // extras unset, yet the activity is still started.
            final JSONObject jsonOuter = new JSONObject(infoStr);
            im.putExtra("appid",jsonOuter.getString("appid"));
            im.putExtra("partnerid",jsonOuter.getString("partnerid"));
            im.putExtra("prepayid",jsonOuter.getString("prepayid"));
            im.putExtra("noncestr",jsonOuter.getString("noncestr"));
            im.putExtra("timestamp",jsonOuter.getString("timestamp"));
            // The JSON key "package" is passed on under the extra name "packages".
            im.putExtra("packages",jsonOuter.getString("package"));
            im.putExtra("sign",jsonOuter.getString("sign"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (UConstants.isdebug){
            Logger.msg("Intent::::::::::"+im.getExtras()+act);
        }

        // Request code 300 identifies this launch in act.onActivityResult.
        act.startActivityForResult(im,300);
        act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//设置跳转动画
    }

}
