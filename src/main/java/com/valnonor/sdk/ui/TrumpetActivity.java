/*
 * Loads the account's sub-accounts for the current game, lists them by nickname, and logs the
 * session in with the one tapped. The request runs off the main thread with the username and game
 * id; trumpets and the adapter's names are filled in the same order, so a row's position picks its
 * JSON object. A failed load ends the screen and reports loginError; a choice ends it and reports
 * loginSuccess. The listener is static, so setListener has to be called before startSelf.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The last login step: the user picks one of the account's sub-accounts (trumpets) in this game.
 * The choice goes into the session, the session is logged in, and the game hears loginSuccess.
 */
public class TrumpetActivity extends Activity {
    private static OnLoginListener listener;
    /**
     * Sub-accounts in list order; only onPostExecute fills it, on the main thread and before the
     * adapter is set, so a clicked position always has its object here.
     */
    private final List<JSONObject> trumpets = new ArrayList<>();

    public static void setListener(OnLoginListener loginListener) {
        listener = loginListener;
    }

    public static void startSelf(Activity activity) {
        activity.startActivity(new Intent(activity, TrumpetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_trumpet"));
        final ListView list = (ListView) findViewById(MResource.getIdByName(this, "id", "lv_trumpet"));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(trumpets.get(position));
            }
        });
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject json = new JSONObject();
                try {
                    json.put("z", ValnonorSDKAppService.userinfo.username);
                    json.put("c", ValnonorSDKAppService.gameid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(TrumpetActivity.this).getTrumpet(json.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                List<String> names = new ArrayList<>();
                try {
                    // A null result throws here too, so no answer lands in the same catch as a
                    // refusal or unreadable data.
                    JSONArray array = new JSONArray(result.data);
                    for (int i = 0; i < array.length(); i++) {
                        trumpets.add(array.getJSONObject(i));
                        names.add(array.getJSONObject(i).getString("nickname"));
                    }
                } catch (Exception e) { // no answer, a refusal (no data), or data that can't be read
                    // The server's message when it sent one, otherwise a fixed text.
                    String msg = result != null && result.msg != null ? result.msg : "服务器内部错误，请您联系客服";
                    Toast.makeText(TrumpetActivity.this, msg, Toast.LENGTH_SHORT).show();
                    finish();
                    // The code is the server's, or 0 when there was no answer at all.
                    listener.loginError(new LoginErrorMsg(result != null ? result.code : 0, msg));
                    return;
                }
                list.setAdapter(new ArrayAdapter<>(TrumpetActivity.this,
                        android.R.layout.simple_list_item_1, names));
            }
        }.execute();
    }

    private void choose(JSONObject trumpet) {
        // optString does not throw on a missing field, so a row lacking username, nickname or id
        // still completes the login.
        ValnonorSDKAppService.userinfo.trumpetusername = trumpet.optString("username");
        ValnonorSDKAppService.userinfo.trnickname = trumpet.optString("nickname");
        // FloatTrumpetActivity compares against this id to tell whether the user switched
        // sub-accounts.
        ValnonorSDKAppService.trumpetId = trumpet.optString("id");
        ValnonorSDKAppService.isLogin = true;
        LogincallBack callBack = new LogincallBack();
        callBack.username = ValnonorSDKAppService.userinfo.username;
        callBack.trumpetusername = ValnonorSDKAppService.userinfo.trumpetusername;
        callBack.trnickname = ValnonorSDKAppService.userinfo.trnickname;
        finish();
        listener.loginSuccess(callBack);
    }
}
