/*
 * Drives the charge page from the game's own buy button after player01 logs in, checking prices,
 * vouchers, the subsidy switch and each kind of channel against the orders the test server
 * records. The charge field holds the page the helpers act on. opened sets it once the channel
 * list has rows. choose taps a channel and reads the price. pay and payThrough tap pay and wait
 * for the page to close. started and payScreen run the pay activity the page launches and hand its
 * result back. Payments here fail until PayRoutes.payNext or PayTask.payNext arranges a success
 * for the next one.
 */
package com.valnonor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.ui.AilipayActivity;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.ui.WaitConfirmationActivity;
import com.valnonor.sdk.ui.WeChatPayActivity;
import com.valnonor.sdk.ui.ZeroPayActivity;
import com.valnonor.server.PayRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import static com.valnonor.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's payment, each job run from the app's start: launch, log in, buy the game's item (or,
 * for the subsidy, an item a game offers with it), then the charge page and its pay screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private ChargeActivity charge;

    @Before
    public void setUp() throws Exception {
        start();
        assertEquals("已登录：player01（剑客）", login(openLogin(), "player01", "pass123"));
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /** Taps the game's buy button and waits for the charge page's channels. */
    private ChargeActivity buy() throws Exception {
        ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1).performClick();
        // Tapping child 1 of the game's content view, its buy button, starts the charge page that
        // is taken here.
        return opened(next(ChargeActivity.class));
    }

    private ChargeActivity opened(ChargeActivity activity) throws Exception {
        charge = activity;
        final ListView list = (ListView) view(charge, "lv_pay");
        // The channel rows come from the server, so the list fills in later.
        waitFor("channels", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return charge;
    }

    private String text(String id) {
        return ((TextView) view(charge, id)).getText().toString();
    }

    /** The position of the channel's row. */
    private int row(String channel) {
        ListView list = (ListView) view(charge, "lv_pay");
        // Row i is read as child i, which holds while every row is laid out from the top.
        for (int i = 0; i < list.getCount(); i++) {
            if (((TextView) view(list.getChildAt(i), "tv_paymethod")).getText().toString().equals(channel)) {
                return i;
            }
        }
        throw new AssertionError("no channel " + channel);
    }

    /** Chooses the row of the channel and returns the price shown. */
    private String choose(String channel) {
        // Tapping a row reprices the page, and the price text is read straight after.
        shadowOf((ListView) view(charge, "lv_pay")).performItemClick(row(channel));
        return text("values");
    }

    private String balance(String channel) {
        return ((TextView) view(((ListView) view(charge, "lv_pay")).getChildAt(row(channel)), "tv_balance")).getText().toString();
    }

    /** Pays on the chosen channel and returns what the game heard when the page has closed. */
    private String pay() throws Exception {
        click(charge.getWindow().getDecorView(), "btn_pay");
        waitFor("outcome", new Callable<Boolean>() {
            public Boolean call() {
                return charge.isFinishing();
            }
        });
        return gameText();
    }

    /** Waits for the page to start a pay screen of the type (skipping other starts) and returns its intent. */
    private Intent started(final Class<? extends Activity> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                ShadowActivity.IntentForResult r;
                // Each poll drains started-for-result intents until one is of the wanted type, so
                // other starts are consumed and dropped. found is a one-slot array so that the
                // anonymous callable can set it and the result outlives the poll.
                while (found[0] == null && (r = shadowOf(charge).getNextStartedActivityForResult()) != null) {
                    found[0] = type.getName().equals(r.intent.getComponent().getClassName()) ? r.intent : null;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Runs the pay screen of the type the page started, and hands its result back to the page. */
    private void payScreen(Class<? extends Activity> type) throws Exception {
        Intent intent = started(type);
        // The screen runs through its lifecycle from the page's own intent and is expected to
        // finish by itself.
        final Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(type.getSimpleName() + " done", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The page gets the screen's result code with no data, just as it would from the real
        // screen.
        shadowOf(charge).receiveResult(intent, shadowOf(screen).getResultCode(), null);
    }

    /** Opens the voucher sheet and waits for the user's vouchers. */
    private ListView vouchers() throws Exception {
        click(charge.getWindow().getDecorView(), "charge_rl_deduction");
        // The voucher list lives in the dialog that the tap shows, so it is looked up by id name
        // in the page's package.
        final ListView list = (ListView) ShadowDialog.getLatestDialog()
                .findViewById(charge.getResources().getIdentifier("fragment_deduction_listview", "id", charge.getPackageName()));
        waitFor("vouchers", new Callable<Boolean>() {
            public Boolean call() {
                // player01 has three vouchers on the test server, and the wait ends once all three
                // are listed.
                return list.getCount() == 3;
            }
        });
        return list;
    }

    private JsonObject lastOrder() {
        // The newest order is the last one in the server's orders list.
        return server.list("orders").get(server.list("orders").size() - 1).getAsJsonObject();
    }

    @Test
    public void chargePageListsTheServersChannelsAndPricesEach() throws Exception {
        buy();
        // The server supplies eleven channels, and balances show on the platform-coin and wallet
        // rows.
        assertEquals(11, ((ListView) view(charge, "lv_pay")).getCount());
        assertEquals("60元宝", text("PropName"));
        assertEquals("(余额:120.0)", balance("平台币"));
        assertEquals("(余额:15.5)", balance("钱包"));
        // the first channel is platform coins: priced in coins from the start (×10)
        assertEquals("57.0平台币", text("values"));
        // The same item is priced per channel: 6.0 on vouchers, 5.70 on Alipay, 5.7 on star coins,
        // and back to 57.0 in coins.
        assertEquals("6.0元", choose("代金券"));
        assertEquals("5.70元", choose("支付宝"));
        assertEquals("5.7元", choose("星币"));
        assertEquals("57.0平台币", choose("平台币"));
    }

    /** Buys the subsidy item (a game's item with the subsidy) and returns what the game hears. */
    private String[] buySubsidyItem() {
        // The listener fills heard when the SDK reports, so callers poll heard[0] to wait for the
        // outcome.
        final String[] heard = new String[1];
        Bundle item = new Bundle();
        item.putString("productname", "月卡");
        item.putDouble("money", 30);
        item.putDouble("discount", 1);
        item.putInt("isbill", 1);
        // discountbi 0.8 shows as a 20.0% cut: the price of 30 becomes 24.00, which is 240.0 in
        // coins.
        item.putDouble("discountbi", 0.8);
        item.putInt("ptb", 1);
        item.putInt("wallet", 1);
        ValnonorSDKManager.getInstance(game).pay(game, item, new OnPaymentListener() {
            public void paymentSuccess(PaymentCallbackInfo info) {
                heard[0] = "paid";
            }

            public void paymentError(PaymentErrorMsg msg) {
                heard[0] = msg.msg;
            }
        });
        return heard;
    }

    @Test
    public void subsidyOnlyWhereTheChannelAllowsIt() throws Exception {
        final String[] heard = buySubsidyItem();
        opened(next(ChargeActivity.class));
        assertEquals("优惠20.0%", text("discount_bill"));
        // The page switches the subsidy on for platform coins by itself, so the test waits for the
        // reduced coin price.
        waitFor("subsidy switched on", new Callable<Boolean>() {
            public Boolean call() {
                return text("values").equals("240.0平台币");
            }
        });
        // While the subsidy is on, vouchers cannot be picked.
        assertEquals("不可用", text("tv_deduction"));
        // A channel without the subsidy switches it off, prices at the full 30 and resets the
        // voucher slot.
        assertEquals("30.0元", choose("代金券"));
        assertEquals("所选支付方式不支持百亿补贴", toast());
        assertEquals("请选择抵扣券", text("tv_deduction"));
        click(charge.getWindow().getDecorView(), "charge_bill_open");
        assertEquals("所选支付方式暂不支持", toast());
        assertEquals("30.00元", choose("钱包"));
        // On the wallet the switch toggles: on gives 24.00 and off gives 30.00. It is left on
        // before the next channel is chosen.
        click(charge.getWindow().getDecorView(), "charge_bill_open");
        assertEquals("24.00元", text("values"));
        click(charge.getWindow().getDecorView(), "charge_bill_open");
        assertEquals("30.00元", text("values"));
        click(charge.getWindow().getDecorView(), "charge_bill_open");
        assertEquals("30.00元", choose("聚合支付宝"));
        assertEquals("所选支付方式不支持百亿补贴", toast());
        assertEquals("请选择抵扣券", text("tv_deduction"));
        // a voucher stays when the subsidy can't go on for the channel
        shadowOf(vouchers()).performItemClick(0);
        // Voucher 0 takes 5 off the full 30, so the voucher channel shows 25.0 and the order
        // records 25.0 under cid 71.
        assertEquals("25.0元", choose("代金券"));
        click(charge.getWindow().getDecorView(), "charge_bill_open");
        assertEquals("所选支付方式暂不支持", toast());
        click(charge.getWindow().getDecorView(), "btn_pay");
        waitFor("outcome", new Callable<Boolean>() {
            public Boolean call() {
                return heard[0] != null;
            }
        });
        assertEquals("71", lastOrder().get("cid").getAsString());
        assertEquals(25.0, lastOrder().get("paymoney").getAsDouble(), 0.001);
    }

    @Test
    public void chosenVoucherIsDeducted() throws Exception {
        buy();
        ListView vouchers = vouchers();
        // The amount does not reach voucher 2, so the sheet stays open. Voucher 0, worth 5, closes
        // it.
        shadowOf(vouchers).performItemClick(2);
        assertTrue("a voucher the amount doesn't reach stays", ShadowDialog.getLatestDialog().isShowing());
        shadowOf(vouchers).performItemClick(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("5元抵扣券", text("tv_deduction"));
        // 0.95 equals (6.0 − 5) × 0.95, where 0.95 is the same 5.7 / 6.0 ratio as the undeducted
        // prices. The coin figure is that amount times ten.
        assertEquals("9.5平台币", text("values"));
        assertEquals("0.95元", choose("支付宝"));
    }

    @Test
    public void rebateLinkOpensTheBoxPageWithoutTheBox() throws Exception {
        buy();
        click(charge.getWindow().getDecorView(), "charge_text_fanli");
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://download.example/welcome/box?ag=valnonor", page.getDataString());
    }

    @Test
    public void balanceChannelsChargeOnTheServer() throws Exception {
        // Each row holds the channel label, the paytype its order must record, and the amount
        // charged.
        String[][] channels = {{"平台币", "ptb", "57.0"}, {"代金券", "djq", "6.0"}, {"钱包", "wallet", "5.7"}, {"星币", "starcoin", "5.7"}};
        for (String[] c : channels) {
            buy();
            choose(c[0]);
            // Without payNext the server declines each payment, but it still records the order
            // with its type and amount.
            assertTrue(pay().startsWith("支付失败：0 "));
            assertEquals(c[1], lastOrder().get("paytype").getAsString());
            assertEquals(Double.parseDouble(c[2]), lastOrder().get("paymoney").getAsDouble(), 0.001);
        }
        buy();
        // payNext makes the next payment succeed, and the 120.0 coin balance less 57.0 leaves 63.0
        // on the account.
        PayRoutes.payNext();
        assertEquals("支付成功：57.0 充值成功", pay());
        assertEquals("63.0", server.account("player01").get("ptb").getAsString());
    }

    /** Buys, pays on the channel through the pay screen of the type, and returns what the game heard. */
    private String payThrough(String channel, Class<? extends Activity> screen) throws Exception {
        buy();
        choose(channel);
        click(charge.getWindow().getDecorView(), "btn_pay");
        payScreen(screen);
        assertTrue(charge.isFinishing());
        return gameText();
    }

    @Test
    public void alipayChannelsPayThroughPayTask() throws Exception {
        // Each row pairs an Alipay channel label with the paytype its order records.
        String[][] channels = {{"支付宝", "3"}, {"支付宝扫码", "31"}, {"支付宝(聚合)", "11"}, {"聚合支付宝", "41"}};
        Locale locale = Locale.getDefault();
        // a comma as the decimal separator
        Locale.setDefault(Locale.GERMANY);
        for (String[] c : channels) {
            assertEquals("支付失败：0 支付失败", payThrough(c[0], AilipayActivity.class));
            assertEquals(c[1], lastOrder().get("paytype").getAsString());
        }
        // Restored before the success case, whose expected text writes 5.7 with a point.
        Locale.setDefault(locale);
        // PayTask.payNext makes the next Alipay task succeed, and that success also opens the
        // wait-confirmation screen.
        PayTask.payNext();
        assertEquals("支付成功：5.7 支付成功", payThrough("支付宝", AilipayActivity.class));
        assertEquals(WaitConfirmationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatChannelsAskTheServerAboutTheOrder() throws Exception {
        String[][] channels = {{"微信H5", "22"}, {"微信", "32"}, {"聚合微信", "42"}};
        for (String[] c : channels) {
            // The WeChat screens end with the server's order status, and an unpaid order is
            // reported as a failure.
            assertEquals("支付失败：0 订单未支付", payThrough(c[0], WeChatPayActivity.class));
            assertEquals(c[1], lastOrder().get("paytype").getAsString());
        }
        PayRoutes.payNext();
        assertEquals("支付成功：5.7 支付成功", payThrough("微信", WeChatPayActivity.class));
    }

    @Test
    public void zeroAmountOrderKeepsTheGamesCallback() throws Exception {
        buy();
        choose("支付宝");
        ListView vouchers = vouchers();
        // Voucher 1 covers the whole price, so the amount falls to 0.00 and the page takes the
        // zero-pay screen.
        shadowOf(vouchers).performItemClick(1);
        assertEquals("0.00元", text("values"));
        click(charge.getWindow().getDecorView(), "btn_pay");
        payScreen(ZeroPayActivity.class);
        assertTrue(charge.isFinishing());
        assertEquals("zero", lastOrder().get("paytype").getAsString());
        // The zero order keeps the game's cid and callback URL.
        assertEquals("72", lastOrder().get("cid").getAsString());
        assertEquals("http://game.example/pay/notify", lastOrder().get("fcallbackurl").getAsString());
        assertEquals("支付失败：0 订单未支付", gameText());
    }

    @Test
    public void refreshShowsThePlatformCoinBalance() throws Exception {
        buy();
        // The balance changes only on the server, so the refresh tap has to fetch it into
        // ValnonorSDKAppService.ttb.
        server.account("player01").addProperty("ptb", "150");
        click(charge.getWindow().getDecorView(), "tv_refresh");
        waitFor("balance", new Callable<Boolean>() {
            public Boolean call() {
                return ValnonorSDKAppService.ttb == 150;
            }
        });
        assertEquals("平台币余额：150", toast());
        assertEquals("(余额:150.0)", balance("平台币"));
    }

    @Test
    public void noAnswerOrNoOutcomeIsNoDeadEnd() throws Exception {
        JsonObject other = new JsonObject();
        other.addProperty("appid", "1001");
        // Channel 15 is added to the server's list, but the page has no way to pay through it.
        other.addProperty("channelId", 15);
        other.addProperty("channelDes", "其他");
        server.list("channels").add(other);
        buy();
        choose("其他");
        click(charge.getWindow().getDecorView(), "btn_pay");
        assertEquals("所选支付方式暂不支持", toast());
        // Refusing the channel leaves the pay button usable.
        assertTrue(view(charge, "btn_pay").isClickable());
        choose("支付宝");
        click(charge.getWindow().getDecorView(), "btn_pay");
        // A cancelled Alipay screen leaves the page open and still payable.
        shadowOf(charge).receiveResult(started(AilipayActivity.class), Activity.RESULT_CANCELED, null);
        assertFalse(charge.isFinishing());
        assertTrue(view(charge, "btn_pay").isClickable());
        choose("平台币");
        // Pointing the server meta-data at port 1 of the local host makes calls fail, and the
        // setting stays for the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(charge.getPackageName())
                .applicationInfo.metaData.putString("VALNONOR_SERVER", "http://127.0.0.1:1");
        click(charge.getWindow().getDecorView(), "btn_pay");
        waitFor("page closed", new Callable<Boolean>() {
            public Boolean call() {
                return charge.isFinishing();
            }
        });
        assertEquals("充值失败", toast());
        assertEquals("支付失败：0 服务器内部错误，请您联系客服", gameText());
        // no channels: the subsidy's own switching-on and the pay button leave the page standing
        buySubsidyItem();
        charge = next(ChargeActivity.class);
        final ListView list = (ListView) view(charge, "lv_pay");
        // With the server unreachable the channel list stays empty, and the adapter being set
        // marks the end of the load.
        waitFor("no channels", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // One second lets the subsidy's own switching-on run with no channels, after which pay
        // must do nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(charge.getWindow().getDecorView(), "btn_pay");
        assertFalse(charge.isFinishing());
    }
}
