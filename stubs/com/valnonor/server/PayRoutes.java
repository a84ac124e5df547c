package com.valnonor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.valnonor.server.SdkServer.result;
import static com.valnonor.server.SdkServer.str;

/**
 * Part of the SDK server stand-in (see SdkServer): payment channels, vouchers, platform-coin
 * balance and orders. Every order is kept in the list "orders" with what was sent; orders and
 * charges answer unpaid, unless a test has called payNext(), which makes the next order paid (a
 * paid charge on a balance, "ptb", "djq", "wallet" or "starcoin", takes its amount off it, and is
 * refused, unpaid, when the balance is short). A paid order uses up its voucher (cid).
 */
public class PayRoutes {
    private static boolean paidNext;

    /** For tests: the next order (charge or created order) is paid. */
    public static synchronized void payNext() {
        paidNext = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = paidNext;
        paidNext = false;
        return paid;
    }

    public static void register(SdkServer s) {
        s.route("channels", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonArray channels = new JsonArray();
                for (JsonElement c : s.list("channels")) {
                    if (str(c.getAsJsonObject(), "appid").equals(str(req, "a"))) {
                        channels.add(c);
                    }
                }
                return channels;
            }
        });
        s.route("deductions", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonArray mine = new JsonArray();
                double amount = Double.parseDouble("0" + str(req, "mm"));
                for (JsonElement e : s.list("vouchers")) {
                    JsonObject v = e.getAsJsonObject();
                    if (str(v, "username").equals(str(req, "z"))) {
                        JsonObject d = v.deepCopy();
                        d.addProperty("coupon_money", str(v, "money"));
                        d.addProperty("condition", "满" + str(v, "min") + "元可用");
                        d.addProperty("av", amount >= Double.parseDouble(str(v, "min")) ? "1" : "0");
                        mine.add(d);
                    }
                }
                Map<String, Object> r = result(1, "");
                r.put("Dedumdatas", mine);
                return r;
            }
        });
        s.route("refreshTTB", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject account = s.account(str(req, "b"));
                if (account == null) {
                    return result(-2, "账号不存在");
                }
                Map<String, Object> r = result(1, "平台币余额：" + str(account, "ptb"));
                r.put("data", str(account, "ptb"));
                return r;
            }
        });
        SdkServer.Route charge = new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject account = s.user(req);
                if (account == null) {
                    return result(-1, "请先登录");
                }
                JsonObject order = order(s, req);
                String balance = str(req, "paytype");
                if (str(order, "status").equals("paid") && account.has(balance)) {
                    double left = Double.parseDouble(str(account, balance)) - req.get("paymoney").getAsDouble();
                    if (left < 0) {
                        order.addProperty("status", "unpaid");
                        return result(0, "余额不足");
                    }
                    account.addProperty(balance, left);
                }
                return settled(s, order) ? result(1, "支付成功") : result(0, "订单未支付");
            }
        };
        s.route("chargeTTB", charge);
        s.route("chargeDZQ", charge);
        s.route("createOrder", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                if (s.user(req) == null) {
                    return result(-1, "请先登录");
                }
                JsonObject order = order(s, req);
                settled(s, order);
                String id = str(order, "orderid");
                Map<String, Object> r = result(1, "下单成功");
                r.put("orderid", id);
                if (str(req, "paytype").matches("22|32|42")) {
                    JsonObject wx = new JsonObject();
                    wx.addProperty("appid", "wx" + str(req, "_appid"));
                    wx.addProperty("partnerid", str(req, "_agent"));
                    wx.addProperty("prepayid", id);
                    wx.addProperty("noncestr", Integer.toHexString(s.random.nextInt()));
                    wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    wx.addProperty("package", "Sign=WXPay");
                    wx.addProperty("sign", Integer.toHexString(wx.toString().hashCode()));
                    r.put("data", wx.toString());
                } else {
                    r.put("data", "out_trade_no=" + id + "&total_amount=" + str(req, "paymoney")
                            + "&subject=" + str(req, "productname"));
                }
                return r;
            }
        });
        s.route("checkOrder", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                JsonObject order = s.find("orders", "orderid", str(req, "orderid"));
                if (order == null) {
                    return result(-1, "订单不存在");
                }
                return str(order, "status").equals("paid") ? result(1, "支付成功") : result(0, "订单未支付");
            }
        });
    }

    /** Keeps the order as sent, with its id and status. */
    static JsonObject order(SdkServer s, JsonObject req) {
        JsonObject order = req.deepCopy();
        order.addProperty("orderid", s.newId());
        order.addProperty("status", takePaid() ? "paid" : "unpaid");
        s.list("orders").add(order);
        s.log("order " + str(order, "orderid") + " " + str(order, "paytype") + " " + str(order, "status"));
        return order;
    }

    /** Whether the order is paid; a paid one uses up its voucher. */
    static boolean settled(SdkServer s, JsonObject order) {
        if (!str(order, "status").equals("paid")) {
            return false;
        }
        JsonObject voucher = s.find("vouchers", "id", str(order, "cid"));
        if (voucher != null) {
            s.list("vouchers").remove(voucher);
            s.log("voucher " + str(voucher, "id") + " used");
        }
        return true;
    }
}
