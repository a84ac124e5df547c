package com.valnonor.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.valnonor.server.SdkServer.abc;
import static com.valnonor.server.SdkServer.result;
import static com.valnonor.server.SdkServer.str;

/**
 * Part of the SDK server stand-in (see SdkServer): sign-in, visitor accounts, registration, SMS
 * codes, phone login and binding, real-name check, login notices and sub-accounts.
 */
public class LoginRoutes {

    public static void register(SdkServer s) {
        s.route("login", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject account = s.account(str(req, "z"));
                if (account == null) {
                    return result(-2, "账号不存在");
                }
                if (!str(account, "password").equals(str(req, "p"))) {
                    return result(-1, "密码错误");
                }
                return signedIn(s, account);
            }
        });
        s.route("visitorLogin", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject account = s.find("accounts", "visitorImei", str(req, "imei"));
                if (account == null || str(req, "imei").isEmpty()) {
                    account = newAccount(s, "yk" + s.newId(), "v" + s.random.nextInt(1000000));
                    account.addProperty("visitorImei", str(req, "imei"));
                }
                Map<String, Object> r = signedIn(s, account);
                boolean askPhone = str(account, "phone").isEmpty() && s.setting("visitorBindPhone").equals("1");
                r.put("orderid", askPhone ? "1" : "0");
                return r;
            }
        });
        s.route("loginOut", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                return result(1, "已退出");
            }
        });
        s.route("register", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                String username = str(req, "z");
                String password = str(req, "p");
                if (!username.matches("[A-Za-z0-9]{6,16}")) {
                    return result(0, "账号需为6-16位英文或数字");
                }
                if (password.length() < 6) {
                    return result(0, "密码至少6位");
                }
                if (s.account(username) != null) {
                    return result(0, "账号已存在");
                }
                newAccount(s, username, password);
                Map<String, Object> r = result(1, "注册成功");
                r.put("username", username);
                r.put("password", password);
                return r;
            }
        });
        s.route("smsCode", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                String type = str(req, "type");
                String phone = type.equals("7") ? str(s.user(req), "phone") : str(req, "phone");
                if (type.equals("7") && phone.isEmpty()) {
                    return abc("0", "请先绑定手机", null);
                }
                if (!phone.matches("1\\d{10}")) {
                    return abc("0", "手机号格式不正确", null);
                }
                boolean bound = s.find("accounts", "phone", phone) != null;
                if (type.equals("5") && !bound) {
                    return abc("0", "该手机号未绑定账号", null);
                }
                if (type.equals("4") && bound) {
                    return abc("0", "该手机号已绑定其他账号", null);
                }
                s.sendSmsCode(phone);
                return abc("1", "发送成功", null);
            }
        });
        s.route("loginPhone", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                String phone = str(req, "phone");
                if (!s.checkSmsCode(phone, str(req, "code"))) {
                    return result(0, "验证码错误");
                }
                JsonObject account = s.find("accounts", "phone", phone);
                if (account == null) {
                    account = newAccount(s, "m" + phone, "m" + s.random.nextInt(1000000));
                    account.addProperty("phone", phone);
                }
                account.addProperty("tk", Long.toHexString(s.random.nextLong()));
                Map<String, Object> r = signedIn(s, account);
                r.put("tk", str(account, "tk"));
                return r;
            }
        });
        s.route("bindPhone", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject account = s.user(req);
                String phone = str(req, "phone");
                if (account == null) {
                    return abc("0", "请先登录", null);
                }
                if (!s.checkSmsCode(phone, str(req, "code"))) {
                    return abc("0", "验证码错误", null);
                }
                account.addProperty("phone", phone);
                return abc("1", "绑定成功", null);
            }
        });
        s.route("identify", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject account = s.account(str(req, "i"));
                String name = str(req, "r");
                String id = str(req, "id");
                if (account == null) {
                    return result(0, "账号不存在");
                }
                if (!name.matches("[\\u4E00-\\u9FA5·]{2,15}")) {
                    Map<String, Object> r = result(0, "姓名不正确");
                    r.put("data", "请填写正确的真实姓名");
                    return r;
                }
                if (!id.matches("\\d{17}[\\dXx]")) {
                    Map<String, Object> r = result(0, "身份证号不正确");
                    r.put("data", "请填写正确的身份证号");
                    return r;
                }
                account.addProperty("realname", name);
                account.addProperty("idcard", id);
                Map<String, Object> r = result(1, "认证成功");
                realName(s, account, r);
                r.put("data", "认证成功");
                return r;
            }
        });
        s.route("noticeBoard", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject account = s.account(str(req, "z"));
                Map<String, Object> notice = new LinkedHashMap<>();
                notice.put("content", "null");
                notice.put("status", 0);
                notice.put("id", "");
                for (JsonElement e : s.list("notices")) {
                    JsonObject n = e.getAsJsonObject();
                    if (str(n, "gameid").equals(str(req, "c")) && str(n, "status").equals("1")
                            && !read(account).contains(n.get("id"))) {
                        notice.put("content", str(n, "content"));
                        notice.put("status", 1);
                        notice.put("id", str(n, "id"));
                        break;
                    }
                }
                Map<String, Object> r = result(1, "");
                r.put("data", new Gson().toJson(notice));
                return r;
            }
        });
        s.route("noticeRead", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject account = s.account(str(req, "z"));
                if (account == null) {
                    return result(0, "账号不存在");
                }
                read(account).add(str(req, "tt"));
                return result(1, "");
            }
        });
        s.route("trumpetList", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject account = s.account(str(req, "z"));
                if (account == null) {
                    return result(0, "账号不存在");
                }
                String game = str(req, "c");
                List<JsonObject> mine = new ArrayList<>();
                for (JsonElement e : trumpets(account)) {
                    if (str(e.getAsJsonObject(), "gameid").equals(game)) {
                        mine.add(e.getAsJsonObject());
                    }
                }
                if (mine.isEmpty()) {
                    JsonObject t = new JsonObject();
                    t.addProperty("id", s.newId());
                    t.addProperty("gameid", game);
                    t.addProperty("username", str(account, "username") + "_1");
                    t.addProperty("nickname", "小号1");
                    trumpets(account).add(t);
                    mine.add(t);
                }
                Map<String, Object> r = result(1, "");
                r.put("data", mine.toString());
                return r;
            }
        });
        s.route("redGiftUrl", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("c", s.setting("redGiftUrl"));
                return r;
            }
        });
    }

    static JsonObject newAccount(SdkServer s, String username, String password) {
        JsonObject account = new JsonObject();
        account.addProperty("username", username);
        account.addProperty("password", password);
        account.addProperty("phone", "");
        account.addProperty("realname", "");
        account.addProperty("idcard", "");
        s.list("accounts").add(account);
        return account;
    }

    /** The answer to a successful sign-in of the account. */
    static Map<String, Object> signedIn(SdkServer s, JsonObject account) {
        Map<String, Object> r = result(1, "登录成功");
        r.put("username", str(account, "username"));
        r.put("password", str(account, "password"));
        r.put("severid", s.setting("serverid"));
        r.put("rz", s.setting("rz"));
        realName(s, account, r);
        return r;
    }

    /** nrz: "0" not verified, "1" adult, "2" minor (lmit = minutes a minor may play); frz: 1 = no cancel. */
    static void realName(SdkServer s, JsonObject account, Map<String, Object> r) {
        String id = str(account, "idcard");
        String nrz = "0";
        if (!id.isEmpty()) {
            int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(id.substring(6, 10));
            nrz = age >= 18 ? "1" : "2";
        }
        r.put("nrz", nrz);
        r.put("frz", s.setting("frz"));
        r.put("lmit", nrz.equals("2") ? s.setting("minorMinutes") : "0");
    }

    static JsonArray read(JsonObject account) {
        if (account != null && !account.has("readNotices")) {
            account.add("readNotices", new JsonArray());
        }
        return account == null ? new JsonArray() : account.getAsJsonArray("readNotices");
    }

    static JsonArray trumpets(JsonObject account) {
        if (!account.has("trumpets")) {
            account.add("trumpets", new JsonArray());
        }
        return account.getAsJsonArray("trumpets");
    }
}
