package com.valnonor.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.valnonor.server.SdkServer.abc;
import static com.valnonor.server.SdkServer.str;

/**
 * Part of the SDK server stand-in (see SdkServer): the user center. Profile and balances, password
 * reset and phone unbinding by SMS code, welfare, activities, gifts (a claimed gift is marked with
 * its code), open servers, strategy articles and comments (a posted comment is listed, a like is
 * counted once). Lists come in pages of {@link #PAGE} rows.
 */
public class CenterRoutes {
    static final int PAGE = 5;

    public static void register(SdkServer s) {
        s.route("userCenter", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject account = s.user(req);
                if (account == null) {
                    return new JsonObject();
                }
                JsonObject uinfo = new JsonObject();
                uinfo.addProperty("user_login", str(account, "username"));
                for (String key : new String[]{"avatar", "nicename", "vippic", "paypic"}) {
                    uinfo.addProperty(key, str(account, key));
                }
                for (String[] k : new String[][]{{"money1", "ptb"}, {"djq", "djq"}, {"wallet", "wallet"}, {"starcoin", "starcoin"}}) {
                    uinfo.addProperty(k[0], str(account, k[1]).isEmpty() ? "0" : str(account, k[1]));
                }
                uinfo.addProperty("id_card", str(account, "idcard").isEmpty() ? "0" : "1");
                uinfo.addProperty("ismobile", str(account, "phone").isEmpty() ? "0" : "1");
                uinfo.addProperty("mobile", str(account, "phone"));
                uinfo.addProperty("weidu", "0");
                int count = 0;
                BigDecimal money = BigDecimal.ZERO;
                for (JsonElement e : s.list("vouchers")) {
                    if (str(e.getAsJsonObject(), "username").equals(str(account, "username"))) {
                        count++;
                        money = money.add(new BigDecimal(str(e.getAsJsonObject(), "money")));
                    }
                }
                JsonObject coupon = new JsonObject();
                coupon.addProperty("money", money.stripTrailingZeros().toPlainString());
                coupon.addProperty("count", count);
                JsonObject c = new JsonObject();
                c.add("uinfo", uinfo);
                c.add("coupon", coupon);
                return wrap(c);
            }
        });
        s.route("changePassword", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                String phone = str(req, "phone");
                JsonObject account = s.find("accounts", "phone", phone);
                if (account == null || !s.checkSmsCode(phone, str(req, "code"))) {
                    return abc("0", "验证码错误", null);
                }
                account.addProperty("password", str(req, "p"));
                return abc("1", "密码修改成功", null);
            }
        });
        s.route("changePhoneBind", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject account = s.user(req);
                if (account == null || !s.checkSmsCode(str(account, "phone"), str(req, "code"))) {
                    return abc("0", "验证码错误", null);
                }
                account.addProperty("phone", "");
                return abc("1", "已解除绑定，请绑定新手机", null);
            }
        });
        s.route("fuli", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                return wrap(s.data.getAsJsonObject("fuli"));
            }
        });
        s.route("activityList", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                return page(s.list("activities"), req);
            }
        });
        s.route("strategyList", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                return page(s.list("strategies"), req);
            }
        });
        s.route("serverList", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                Map<String, Object> r = page(s.list("servers"), req);
                r.put("auto", Integer.parseInt(s.setting("serverAuto")));
                return r;
            }
        });
        s.route("giftList", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                String user = str(req, "_user");
                JsonArray gifts = new JsonArray();
                for (JsonElement e : s.list("gifts")) {
                    JsonObject gift = e.getAsJsonObject();
                    if (str(gift, "type").equals(str(req, "type"))) {
                        JsonObject g = gift.deepCopy();
                        g.remove("claims");
                        String code = str(gift.getAsJsonObject("claims"), user);
                        g.addProperty("status", code.isEmpty() ? "0" : "1");
                        g.addProperty("code", code);
                        gifts.add(g);
                    }
                }
                JsonObject r = new JsonObject();
                r.add("jarray", gifts);
                return r;
            }
        });
        s.route("giftReceive", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject gift = s.find("gifts", "id", str(req, "cardid"));
                String user = str(req, "_user");
                if (gift == null || s.user(req) == null) {
                    return abc("0", "礼包不存在", null);
                }
                if (!gift.has("claims")) {
                    gift.add("claims", new JsonObject());
                }
                if (gift.getAsJsonObject("claims").has(user)) {
                    return abc("0", "您已领取过该礼包", null);
                }
                String code = Long.toHexString(s.random.nextLong()).toUpperCase();
                gift.getAsJsonObject("claims").addProperty(user, code);
                return abc("1", "领取成功", code);
            }
        });
        s.route("commentList", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                final boolean byHeat = str(req, "screen").equals("1");
                List<JsonObject> sorted = new ArrayList<>();
                for (JsonElement e : s.list("comments")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    JsonArray likes = c.has("likes") ? c.getAsJsonArray("likes") : new JsonArray();
                    c.remove("likes");
                    c.addProperty("good", likes.size());
                    c.addProperty("isgood", likes.contains(new JsonPrimitive(str(req, "_user"))) ? 1 : 0);
                    sorted.add(c);
                }
                Collections.sort(sorted, new Comparator<JsonObject>() {
                    public int compare(JsonObject a, JsonObject b) {
                        return byHeat ? b.get("good").getAsInt() - a.get("good").getAsInt()
                                : str(b, "createtime").compareTo(str(a, "createtime"));
                    }
                });
                JsonArray all = new JsonArray();
                for (JsonObject c : sorted) {
                    all.add(c);
                }
                return wrap(page(all, req));
            }
        });
        s.route("commentSubmit", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject account = s.user(req);
                if (account == null || str(req, "content").trim().isEmpty()) {
                    return abc("0", account == null ? "请先登录" : "请输入评论内容", null);
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", s.newId());
                c.addProperty("full_name", str(account, "username"));
                c.addProperty("avatar", str(account, "avatar"));
                c.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                c.addProperty("content", str(req, "content"));
                c.addProperty("level", 0);
                c.add("likes", new JsonArray());
                s.list("comments").add(c);
                return abc("1", "评论成功", null);
            }
        });
        s.route("commentGood", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject c = s.find("comments", "id", str(req, "id"));
                String user = str(req, "_user");
                if (c == null || s.user(req) == null) {
                    return abc("0", "评论不存在", null);
                }
                if (!c.has("likes")) {
                    c.add("likes", new JsonArray());
                }
                if (c.getAsJsonArray("likes").contains(new JsonPrimitive(user))) {
                    return abc("0", "您已经点过赞了", null);
                }
                c.getAsJsonArray("likes").add(user);
                return abc("1", "点赞成功", null);
            }
        });
    }

    /** {"c": c} */
    static JsonObject wrap(Object c) {
        JsonObject r = new JsonObject();
        r.add("c", c instanceof JsonObject ? (JsonObject) c : new Gson().toJsonTree(c));
        return r;
    }

    /** Page req.page (from 1) of the rows, with now_page and total_page. */
    static Map<String, Object> page(JsonArray rows, JsonObject req) {
        int page = Math.max(1, Integer.parseInt("0" + str(req, "page")));
        List<JsonElement> lists = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) {
            lists.add(rows.get(i));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("lists", lists);
        r.put("now_page", page);
        r.put("total_page", Math.max(1, (rows.size() + PAGE - 1) / PAGE));
        return r;
    }
}
