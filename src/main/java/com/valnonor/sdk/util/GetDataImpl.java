package com.valnonor.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.ActivityResult;
import com.valnonor.sdk.domain.ChannelMessage;
import com.valnonor.sdk.domain.CommentResult;
import com.valnonor.sdk.domain.FuLiResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ServerResult;
import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.domain.UserCencerResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The SDK's server client. Each call posts a JSON object to {server}/{route}, where {server} is
 * the manifest meta-data VALNONOR_SERVER, and reads the JSON answer into a bean. Every request
 * also carries the session: "_user" (account), "_trumpet" (sub-account id), "_appid", "_gameid",
 * "_agent". A failed call returns null.
 */
public class GetDataImpl {
    private static GetDataImpl instance;
    private final Context ctx;
    private final Gson gson = new Gson();

    private GetDataImpl(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    public static synchronized GetDataImpl getInstance(Context ctx) {
        if (instance == null || instance.ctx != ctx.getApplicationContext()) {
            instance = new GetDataImpl(ctx);
        }
        return instance;
    }

    public ResultCode login(String json) {
        return post("login", json(json), ResultCode.class);
    }

    public ResultCode visitorLogin(String json) {
        return post("visitorLogin", json(json), ResultCode.class);
    }

    public ResultCode loginOut(String json) {
        return post("loginOut", json(json), ResultCode.class);
    }

    public ResultCode register(String username, String password) {
        return post("register", json("z", username, "p", password), ResultCode.class);
    }

    public ResultCode LoginPhone(String phone, String type, String gameid, String imeil, String agentid,
                                 String appid, String deviceinfo, String code) {
        return post("loginPhone", json("phone", phone, "type", type, "c", gameid, "imei", imeil,
                "b", agentid, "a", appid, "device", deviceinfo, "code", code), ResultCode.class);
    }

    public ABCResult GetPhoneYzm2(String type, String phone) {
        return GetPhoneYzm(type, phone);
    }

    public ABCResult GetPhoneYzm(String type, String phone) {
        return post("smsCode", json("type", type, "phone", phone), ABCResult.class);
    }

    public ABCResult BindPhone(String code, String phone) {
        return post("bindPhone", json("code", code, "phone", phone), ABCResult.class);
    }

    public ABCResult ChangePhoneBind(String code) {
        return post("changePhoneBind", json("code", code), ABCResult.class);
    }

    public ABCResult ChangePassword(String code, String phone, String newPassword) {
        return post("changePassword", json("code", code, "phone", phone, "p", newPassword), ABCResult.class);
    }

    public ResultCode identify(String json) {
        return post("identify", json(json), ResultCode.class);
    }

    public ResultCode getNoticeBoard(String json) {
        return post("noticeBoard", json(json), ResultCode.class);
    }

    public ResultCode getNoticeBoardMsgChange(String json) {
        return post("noticeRead", json(json), ResultCode.class);
    }

    /** The sub-accounts of the session user in this game: data is a JSON array of {id,username,nickname}. */
    public ResultCode getTrumpet(String json) {
        return post("trumpetList", json(json), ResultCode.class);
    }

    public String getredGiftUrl() {
        return send("redGiftUrl", json());
    }

    public UserCencerResult GetUserCencer() {
        return post("userCenter", json(), UserCencerResult.class);
    }

    public FuLiResult GetFuli() {
        return post("fuli", json(), FuLiResult.class);
    }

    public ActivityResult GetActivityList(int page) {
        return post("activityList", json("page", page), ActivityResult.class);
    }

    public GiftResult GetGift(int type) {
        return post("giftList", json("type", type), GiftResult.class);
    }

    public ABCResult GiftReceive(String cardid) {
        return post("giftReceive", json("cardid", cardid), ABCResult.class);
    }

    public ServerResult getServertime(String page, String is_display) {
        return post("serverList", json("page", page, "is_display", is_display), ServerResult.class);
    }

    public StrategyResult GetStrategyList(int page) {
        return post("strategyList", json("page", page), StrategyResult.class);
    }

    public CommentResult GetComment1(int page, String screen) {
        return post("commentList", json("page", page, "screen", screen), CommentResult.class);
    }

    public ABCResult SumbitComment(String content) {
        return post("commentSubmit", json("content", content), ABCResult.class);
    }

    public ABCResult sumbitCommentGood(String id) {
        return post("commentGood", json("id", id), ABCResult.class);
    }

    public List<ChannelMessage> getChannelMsg(String appid) {
        return post("channels", json("a", appid), new TypeToken<List<ChannelMessage>>() {
        }.getType());
    }

    public ResultCode checkDeduction(String json) {
        return post("deductions", json(json), ResultCode.class);
    }

    public ResultCode chargeTTB(String sb, String paytype, double paymoney, double discount, double cost_price,
                                String imei, String appid, String agentid, String username,
                                String trumpetusername, String roleid, String serverid, String gameid,
                                String productname, String productdesc, String attach, String fcallbackurl,
                                String cid) {
        return post("chargeTTB", json("sb", sb, "paytype", paytype, "paymoney", paymoney, "discount", discount,
                "cost_price", cost_price, "imei", imei, "a", appid, "b", agentid, "z", username,
                "trumpetusername", trumpetusername, "roleid", roleid, "serverid", serverid, "c", gameid,
                "productname", productname, "productdesc", productdesc, "attach", attach,
                "fcallbackurl", fcallbackurl, "cid", cid), ResultCode.class);
    }

    public ResultCode chargeDZQ(String sb, String cid, String paytype, double paymoney, String imei, String appid,
                                String agentid, String username, String trumpetusername, String roleid,
                                String serverid, String gameid, String productname, String productdesc,
                                String attach, String fcallbackurl, double charge_money, double discount) {
        return post("chargeDZQ", json("sb", sb, "cid", cid, "paytype", paytype, "paymoney", paymoney,
                "imei", imei, "a", appid, "b", agentid, "z", username, "trumpetusername", trumpetusername,
                "roleid", roleid, "serverid", serverid, "c", gameid, "productname", productname,
                "productdesc", productdesc, "attach", attach, "fcallbackurl", fcallbackurl,
                "charge_money", charge_money, "discount", discount), ResultCode.class);
    }

    public ResultCode refreshTTB(String json) {
        return post("refreshTTB", json(json), ResultCode.class);
    }

    /** Makes an order to pay outside the SDK (json from ChargeActivity.order): orderid, data = pay parameters. */
    public ResultCode createOrder(String json) {
        return post("createOrder", json(json), ResultCode.class);
    }

    /** Whether the order was paid: code 1 paid. */
    public ResultCode checkOrder(String orderid) {
        return post("checkOrder", json("orderid", orderid), ResultCode.class);
    }

    private <T> T post(String route, JSONObject body, Type type) {
        String answer = send(route, body);
        try {
            return answer == null ? null : gson.<T>fromJson(answer, type);
        } catch (RuntimeException e) {
            Logger.msg(route + " answer not readable: " + e.getMessage());
            return null;
        }
    }

    /** Posts body to the route and returns the answer's text, or null when the call fails. */
    private String send(String route, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            body.put("_user", ValnonorSDKAppService.userinfo == null ? null : ValnonorSDKAppService.userinfo.username);
            body.put("_trumpet", ValnonorSDKAppService.trumpetId);
            body.put("_appid", ValnonorSDKAppService.appid);
            body.put("_gameid", ValnonorSDKAppService.gameid);
            body.put("_agent", ValnonorSDKAppService.agentid);
            conn = (HttpURLConnection) new URL(server() + "/" + route).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            Logger.msg(route + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String server() throws PackageManager.NameNotFoundException {
        return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("VALNONOR_SERVER");
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
