/*
 * The account of a login, as kept for the session and for saved accounts. It builds the JSON
 * bodies sent for it. Keys a and c come from ValnonorSDKAppService's static appid and gameid when
 * called, so they hold whatever the session holds at that moment.
 */
package com.valnonor.sdk.domain;

import android.content.Context;

import com.valnonor.sdk.ValnonorSDKAppService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account of a login (saved accounts and the session user).
 */
public class ValnonorUserInfo {
    public String username;
    public String password;
    public String imeil;
    public String deviceinfo;
    public String agent;
    public String trnickname;
    public String trumpetusername;

    public JSONObject buildJson(Context ctx) {
        // Starts from the visitor body and adds the credentials, so both bodies share the keys
        // imei, device, b, c and a.
        JSONObject json = buildVisitorJson(ctx);
        try {
            json.put("z", username);
            json.put("p", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject buildVisitorJson(Context ctx) {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so an unset field leaves its key out
            // rather than sending null.
            json.put("imei", imeil);
            json.put("device", deviceinfo);
            json.put("b", agent);
            json.put("c", ValnonorSDKAppService.gameid);
            json.put("a", ValnonorSDKAppService.appid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Unlike the builders above, this throws JSONException to the caller instead of swallowing it.
     */
    public JSONObject outInfoToJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("z", username);
        json.put("imei", imeil);
        json.put("c", ValnonorSDKAppService.gameid);
        return json;
    }
}
