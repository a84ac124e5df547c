/*
 * Robolectric tests drive the welfare tab of the user center. Each test opens the center with
 * openCenter, clicks tabs and radio buttons by id, then checks the page the ViewPager shows.
 * Calling shownPager twice reaches the inner page. The static helpers wait for exact row counts,
 * fire the list's own scroll listener to load the next page, fail one load through the server's
 * route table, and detach and reattach the inner fragment to rebuild its view. The SdkTestSupport
 * server is started in setUp and stopped in tearDown, so tests that change server.data do so
 * before openCenter.
 */
package com.valnonor.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valnonor.sdk.ui.UserCencerActivity;
import com.valnonor.sdk.ui.WebActivity;
import com.valnonor.sdk.view.GiftDialog;
import com.valnonor.server.CenterRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static com.valnonor.sdk.SdkTestSupport.*;
import static com.valnonor.sdk.UserCenterTest.openCenter;
import static com.valnonor.sdk.UserCenterTest.started;
import static com.valnonor.sdk.UserCenterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welfare pages of the user center, each job run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest {
    /**
     * Set by each test to the opened center; being a field, the anonymous Callables can read it
     * without a final local.
     */
    UserCencerActivity c;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one begins from SdkTestSupport's start with its default
        // server data.
        start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failed ones.
        stop();
    }

    /** The page now shown by the first pager under root (ViewPager shows one child page). */
    static ViewGroup shownPager(View root) {
        // Looks up the first view with id viewPager under root; passing the outer shown page as
        // root reaches the inner pager instead.
        ViewGroup pager = (ViewGroup) view(root, "viewPager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager keeps its other pages as children, so only the visible child counts; if
            // none is visible the loop ends in the AssertionError.
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (ViewGroup) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    static void waitRows(final ListView list, final int count) throws Exception {
        waitFor(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // Equality, not at-least: a list that skips past count, say 7 when 5 was wanted,
                // never satisfies the wait.
                return list.getCount() == count;
            }
        });
    }

    /** Scrolls the list to its end and lets it settle, as a user's fling does. */
    static void scrollToEnd(ListView list) throws Exception {
        // The listener the page set is held only in AbsListView's private mOnScrollListener, so it
        // is read by reflection; this depends on that framework field name.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(list);
        list.setSelection(list.getCount() - 1);
        // For 5 rows this calls onScroll(list, 4, 1, 5), reporting the last row as the only one
        // visible; Math.max keeps the first index at 0 rather than -1 for an empty list.
        l.onScroll(list, Math.max(0, list.getCount() - 1), 1, list.getCount());
        // The idle state follows, as after a fling ends, so the listener sees both callbacks in
        // that order.
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Scrolls to the end while the list's route fails, and lets that failure land. */
    static void scrollToEndFailing(ListView list, String route) throws Exception {
        // With the route set to null, the load started by the scroll below fails;
        // CenterRoutes.register at the end puts the center's routes back so later loads work.
        server.route(route, null);
        scrollToEnd(list);
        settle();
        // Idling the main looper delivers the failure to the UI before the routes are restored.
        shadowOf(Looper.getMainLooper()).idle();
        CenterRoutes.register(server);
    }

    /** Makes the view of the shown inner page again (as a return from the back stack does) and lets its loads land. */
    static View remake(Activity c) throws Exception {
        View root = c.getWindow().getDecorView();
        // The outer shown page's id finds the fragment hosting it; that fragment's child manager
        // owns the inner pages, and the inner shown page's id finds the one to rebuild.
        FragmentManager fm = c.getFragmentManager().findFragmentById(shownPager(root).getId()).getChildFragmentManager();
        Fragment f = fm.findFragmentById(shownPager(shownPager(root)).getId());
        // Detach then attach, each committed at once, destroys and recreates the fragment's view
        // while keeping the same fragment instance; ListView references taken before this call go
        // stale.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        settle();
        shadowOf(Looper.getMainLooper()).idle();
        // The caller must use this new view, since its loads have already landed.
        return f.getView();
    }

    static String row(ListView list, int i, String id) {
        // Idles first so pending adapter updates land, then builds a fresh row with no
        // convertView, so the text comes from the adapter's current data.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) view(list.getAdapter().getView(i, null, list), id)).getText().toString();
    }

    @Test
    public void welfareTabsSwitchPagesAndBackCloses() throws Exception {
        c = openCenter("player01", "pass123");
        click(c.getWindow().getDecorView(), "tab_welfare");
        ViewGroup welfare = shownPager(c.getWindow().getDecorView());
        String[] shows = {"fanli_content", "tag_text", "radG", "sever_list"};
        // Goes from rad4 down to rad1, so radio i must show the view shows[i - 1]; for example,
        // rad4 must show sever_list.
        for (int i = 4; i >= 1; i--) {
            click(welfare, "rad" + i);
            assertTrue(view(shownPager(welfare), shows[i - 1]) != null);
        }
        click(welfare, "back");
        // Back on the welfare page finishes the activity itself.
        assertTrue(c.isFinishing());
    }

    @Test
    public void rebateAndVipWelfareExpandAndCollapse() throws Exception {
        c = openCenter("player01", "pass123");
        click(c.getWindow().getDecorView(), "tab_welfare");
        View fuli = shownPager(shownPager(c.getWindow().getDecorView()));
        final LinearLayout vip = (LinearLayout) view(fuli, "lin_vip");
        // More than two children means the loaded VIP rows have been added to lin_vip.
        waitFor("welfare", new Callable<Boolean>() {
            public Boolean call() {
                return vip.getChildCount() > 2;
            }
        });
        assertTrue(text(c, "fanli_content").startsWith("单日充值满100元返10%"));
        // Only the middle term changes between the collapsed and expanded checks, four and then
        // six, with one fixed child on each side.
        assertEquals(1 + 4 + 1, vip.getChildCount());
        assertEquals(vip.getChildAt(0).getHeight(), vip.getChildAt(1).getHeight());
        click(fuli, "show_lin");
        assertEquals(1 + 6 + 1, vip.getChildCount());
        assertEquals("收起", text(c, "all_text"));
        click(fuli, "show_lin");
        assertEquals(1 + 4 + 1, vip.getChildCount());
        assertEquals("查看全部", text(c, "all_text"));
        TextView box = (TextView) view(fuli, "fuli_content");
        // The fuli_show_lin toggle switches the box between three lines and 100 lines, and back.
        assertEquals(3, box.getMaxLines());
        click(fuli, "fuli_show_lin");
        assertEquals(100, box.getMaxLines());
        click(fuli, "fuli_show_lin");
        assertEquals(3, box.getMaxLines());
        click(fuli, "fuli_jump"); // moveView(4): the center has pages 0..2, so nothing moves
        assertEquals(View.VISIBLE, fuli.getVisibility());
    }

    @Test
    public void shortWelfareShowsNoTogglesAndEmptyListsTheirState() throws Exception {
        // Server data is changed before openCenter so the center's first loads already see it: two
        // VIP entries, no activities, no strategies, and serverAuto set to 1.
        JsonObject fuli = server.data.getAsJsonObject("fuli");
        fuli.addProperty("box_content", "盒子登录领签到奖励");
        JsonArray two = new JsonArray();
        two.add(fuli.getAsJsonArray("vipList").get(0));
        two.add(fuli.getAsJsonArray("vipList").get(1));
        fuli.add("vipList", two);
        server.data.add("activities", new JsonArray());
        server.data.add("strategies", new JsonArray());
        server.data.getAsJsonObject("settings").addProperty("serverAuto", "1");
        c = openCenter("player01", "pass123");
        // The wait ends only when both empty-state views show and the welfare text toggle is
        // hidden, as the shortened content gives.
        waitFor("empty states", new Callable<Boolean>() {
            public Boolean call() {
                return view(c, "tag_text").getVisibility() == View.VISIBLE && view(c, "text_dong").getVisibility() == View.VISIBLE
                        && view(c, "fuli_show_lin").getVisibility() == View.GONE;
            }
        });
        // With two VIP entries there is nothing to expand, so all_text shows the no-more-data
        // text.
        assertEquals("没有更多数据", text(c, "all_text"));
        assertEquals(View.GONE, view(c, "status_image").getVisibility());
        assertEquals(View.VISIBLE, view(c, "text_dong2").getVisibility());
        // With serverAuto set to 1 the servers list stays hidden and text_dong2 is shown in its
        // place.
        assertEquals(View.GONE, view(c, "sever_list").getVisibility());
        click(c.getWindow().getDecorView(), "tab_strategy");
        final View strategy = shownPager(c.getWindow().getDecorView());
        // The strategy tab has its own tag_text, which shows because strategies is empty.
        waitFor("strategy empty state", new Callable<Boolean>() {
            public Boolean call() {
                return view(strategy, "tag_text").getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void activitiesPageOnAndOpenTheirPage() throws Exception {
        c = openCenter("player01", "pass123");
        click(c.getWindow().getDecorView(), "tab_welfare");
        click(shownPager(c.getWindow().getDecorView()), "rad2");
        ListView list = (ListView) view(shownPager(shownPager(c.getWindow().getDecorView())), "list");
        // The first page of activities holds five rows.
        waitRows(list, 5);
        assertEquals("开服七日狂欢", row(list, 0, "title"));
        assertEquals("发布时间:2026-12-01", row(list, 0, "time"));
        assertEquals("进行中", row(list, 0, "status"));
        // The failed load leaves five rows; the next scroll retries it and brings the list to
        // seven.
        scrollToEndFailing(list, "activityList");
        scrollToEnd(list);
        waitRows(list, 7);
        list = (ListView) view(remake(c), "list");
        // The rebuilt list still holds all seven rows.
        assertEquals(7, list.getCount());
        scrollToEnd(list);
        // Scrolling at the end with no further page gives this toast.
        assertEquals("沒有更多数据", toast());
        // Clicking the seventh row starts WebActivity with that activity's page as its url extra.
        shadowOf(list).performItemClick(6);
        Intent page = started();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://sdk.example/activity/7", page.getStringExtra("url"));
    }

    @Test
    public void giftsByTypeExpandClaimCopyAndShowDetails() throws Exception {
        for (int i = 2; i <= 4; i++) { // type 1 then holds exactly four gifts
            // deepCopy keeps each added entry separate from gift 311 and from the other copies, so
            // setting its id changes only that entry.
            JsonObject gift = server.find("gifts", "id", "311").deepCopy();
            gift.addProperty("id", "31" + i);
            server.list("gifts").add(gift);
        }
        c = openCenter("player01", "pass123");
        click(c.getWindow().getDecorView(), "tab_welfare");
        click(shownPager(c.getWindow().getDecorView()), "rad3");
        View gifts = shownPager(shownPager(c.getWindow().getDecorView()));
        final ListView list = (ListView) view(gifts, "list");
        waitRows(list, 4);
        // The fourth row is built directly to reach its lin_more control, which shows because the
        // type has more gifts than rows.
        View last = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, view(last, "lin_more").getVisibility());
        view(last, "lin_more").performClick();
        // Expanding adds one row, whose more_text turns into the collapse label; clicking it
        // returns the list to four rows.
        assertEquals(5, list.getCount());
        assertEquals("收起", row(list, 4, "more_text"));
        view(list.getAdapter().getView(4, null, list), "lin_more").performClick();
        assertEquals(4, list.getCount());

        assertEquals("领取", row(list, 0, "gift_record"));
        // Claiming the first gift stores a code on the server under player01's claims, and the
        // same code must reach the clipboard.
        view(list.getAdapter().getView(0, null, list), "gift_record").performClick();
        UserCenterTest.waitToast("礼包领取成功,已经复制到剪贴板，请尽快使用");
        String code = server.find("gifts", "id", "301").getAsJsonObject("claims").get("player01").getAsString();
        ClipboardManager clip = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // After the claim the list reloads, and the first row's button turns from claim to copy.
        waitFor("list reloaded with the claim", new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 4 && row(list, 0, "gift_record").equals("复制");
            }
        });
        // The clipboard is cleared so the next check proves the copy button wrote the code again.
        clip.setText("");
        view(list.getAdapter().getView(0, null, list), "gift_record").performClick();
        assertEquals("复制成功，请尽快使用", toast());
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Clicking the row itself, not its button, opens the GiftDialog with the gift's name and
        // text; sure dismisses it.
        shadowOf(list).performItemClick(1);
        GiftDialog details = shown(GiftDialog.class);
        assertEquals("每日礼包", ((TextView) view(details.getWindow().getDecorView(), "gift_name")).getText().toString());
        assertEquals("每个账号每天限领一次", ((TextView) view(details.getWindow().getDecorView(), "gift_said")).getText().toString());
        click(details.getWindow().getDecorView(), "sure");
        assertTrue(!details.isShowing());

        synchronized (server) { // type 2 is still on the way when type 1 is chosen
            // Both type clicks happen while the test holds the server's monitor; settle then lets
            // the held answers land.
            click(gifts, "rad3");
            click(gifts, "rad2");
        }
        settle();
        assertEquals("充值礼包", row(list, 0, "gift_name"));
        assertEquals(4, list.getCount());
        // Whichever answer lands last, the list ends with four rows and no expand control on the
        // fourth.
        assertEquals(View.GONE, view(list.getAdapter().getView(3, null, list), "lin_more").getVisibility());
        click(gifts, "rad1");
        settle();
        assertEquals("新手礼包", row(list, 0, "gift_name"));
        ListView again = (ListView) view(remake(c), "list");
        // The rebuilt view loads its gifts again and shows four rows.
        assertEquals(4, again.getCount());
        view(again.getAdapter().getView(1, null, again), "gift_record").performClick();
        settle(); // the center is closed before the claim's answer is shown
        // Removes the activity's second fragment right away; idling then delivers the claim's
        // answer to a page that is gone, and the test asserts only that nothing throws.
        c.getFragmentManager().beginTransaction().remove(c.getFragmentManager().getFragments().get(1)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openServersPageOnAndRefreshOnPull() throws Exception {
        c = openCenter("player01", "pass123");
        click(c.getWindow().getDecorView(), "tab_welfare");
        click(shownPager(c.getWindow().getDecorView()), "rad4");
        View servers = shownPager(shownPager(c.getWindow().getDecorView()));
        ListView list = (ListView) view(servers, "sever_list");
        waitRows(list, 5);
        // The first row's button text, hour and server number joined with spaces.
        assertEquals("已开服 12-01 10:00 1区", row(list, 0, "item_server_btn") + " "
                + row(list, 0, "item_time_hour") + " " + row(list, 0, "item_server_number"));
        scrollToEndFailing(list, "serverList");
        scrollToEnd(list);
        waitRows(list, 7 + 1); // the last page adds its end row
        // The seventh server has not opened yet.
        assertEquals("未开服", row(list, 6, "item_server_btn"));
        View swipe = view(servers, "swipeRefreshLayout");
        // Every event uses the same time; x stays at 100 while y goes 50, 120, 400, a 350 pixel
        // downward drag that the SwipeRefreshLayout takes as a pull.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        // The refresh reloads only the first page, back to five rows.
        waitRows(list, 5);
        scrollToEnd(list);
        waitRows(list, 7 + 1);
        // Unlike the activities list, the rebuilt servers list holds only its first page of five
        // rows.
        assertEquals(5, ((ListView) view(remake(c), "sever_list")).getCount());
    }
}
