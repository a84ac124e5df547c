/*
 * Checks the strategy tab of the user center: the articles list and the comments list first show
 * five rows from the test server and grow to six when scrolled to the end, articles open in
 * WebActivity, and comments can be sorted, posted, liked and opened. Every test logs player01 in
 * through openCenter, switches to tab_strategy and keeps the pager page that is shown; comments()
 * then selects the second inner tab. Paging and row helpers come from WelfareTest, and screen
 * helpers come from UserCenterTest.
 */
package com.valnonor.sdk;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valnonor.sdk.domain.CommentResult;
import com.valnonor.sdk.ui.CommentActivity;
import com.valnonor.sdk.ui.UserCencerActivity;
import com.valnonor.sdk.ui.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.valnonor.sdk.SdkTestSupport.*;
import static com.valnonor.sdk.UserCenterTest.ball;
import static com.valnonor.sdk.UserCenterTest.openCenter;
import static com.valnonor.sdk.UserCenterTest.started;
import static com.valnonor.sdk.UserCenterTest.text;
import static com.valnonor.sdk.UserCenterTest.waitToast;
import static com.valnonor.sdk.WelfareTest.remake;
import static com.valnonor.sdk.WelfareTest.row;
import static com.valnonor.sdk.WelfareTest.scrollToEnd;
import static com.valnonor.sdk.WelfareTest.scrollToEndFailing;
import static com.valnonor.sdk.WelfareTest.shownPager;
import static com.valnonor.sdk.WelfareTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The strategy pages of the user center (articles and comments), each job run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StrategyTest {
    /**
     * The center opened in setUp; remake and the later view lookups use it.
     */
    UserCencerActivity c;
    /**
     * The strategy pager's shown page; its inner tabs and their lists are found within it.
     */
    ViewGroup strategy;

    @Before
    public void setUp() throws Exception {
        start();
        c = openCenter("player01", "pass123");
        click(c.getWindow().getDecorView(), "tab_strategy");
        strategy = shownPager(c.getWindow().getDecorView());
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /**
     * Tapping rad2 swaps the inner pager to the comments page, so the list has to be looked up
     * again in the page now shown.
     */
    private ListView comments() {
        click(strategy, "rad2");
        return (ListView) view(shownPager(strategy), "list");
    }

    @Test
    public void strategyTabsAndArticlesPageOnAndOpen() throws Exception {
        ListView list = (ListView) view(shownPager(strategy), "list");
        waitRows(list, 5);
        assertEquals("新手入门指南", row(list, 0, "title"));
        // The first scroll to the end goes through scrollToEndFailing with the strategyList name,
        // and only the plain scroll after it is expected to grow the list to six rows.
        scrollToEndFailing(list, "strategyList");
        scrollToEnd(list);
        waitRows(list, 6);
        // After remake(c) the list is looked up afresh and must still hold all six rows.
        list = (ListView) view(remake(c), "list");
        assertEquals(6, list.getCount());
        // Row 5 is the sixth article, so its page URL ends in /strategy/6.
        shadowOf(list).performItemClick(5);
        Intent page = started();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://sdk.example/strategy/6", page.getStringExtra("url"));
        comments();
        // The seed_comment button belongs to the comments page: it is present after comments() and
        // gone once rad1 brings back the articles.
        assertTrue(view(shownPager(strategy), "seed_comment") != null);
        click(strategy, "rad1");
        assertTrue(view(shownPager(strategy), "seed_comment") == null);
    }

    @Test
    public void commentsSortByHeatOrTimeAndPageOn() throws Exception {
        final ListView list = comments();
        waitRows(list, 5);
        assertEquals("剑客小李", row(list, 0, "user_name"));
        assertEquals("奖励10平台币", row(list, 0, "comment_good_image"));
        assertEquals("3", row(list, 0, "comment_good_number"));
        // The sort menu is a PopupWindow, and text_pop_2 in it picks ordering by time.
        click(strategy, "select_type");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(menu.getContentView(), "text_pop_2");
        assertEquals("按时间", text(c, "select_type"));
        // The count check keeps row(list, 0, ...) from being asked of an empty list while the
        // reload is pending.
        waitFor("sorted by time", new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 0 && row(list, 0, "user_name").equals("氪金大佬");
            }
        });
        // By time, the first row of the heat order moves to index 5 of six; one more scroll to the
        // end finds no further page and shows the no-more-data toast.
        scrollToEnd(list);
        waitRows(list, 6);
        assertEquals("剑客小李", row(list, 5, "user_name"));
        scrollToEnd(list);
        assertEquals("沒有更多数据", toast());
    }

    @Test
    public void commentsClearedOnReturnAreShownClearedUntilTheyCome() throws Exception {
        // Here the center is built through an ActivityController rather than tapBall, so the test
        // can drive its pause and resume.
        view(ball(), "iv_float").performClick();
        ActivityController<UserCencerActivity> center = Robolectric.buildActivity(UserCencerActivity.class, started()).setup();
        click(center.get().getWindow().getDecorView(), "tab_strategy");
        strategy = shownPager(center.get().getWindow().getDecorView());
        ListView list = comments();
        waitRows(list, 5);
        // While the server's monitor is held, the answer to the reload is kept back, so the check
        // falls in the gap: after pause and resume the list has zero children, and its five rows
        // return once the block ends.
        synchronized (server) { // the comments are on the way again when the center comes back
            center.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(0, list.getChildCount());
        }
        waitRows(list, 5);
    }

    @Test
    public void commentIsPostedLikedWithEmojiOpenedAndRulesShown() throws Exception {
        final ListView list = comments();
        View page = shownPager(strategy);
        waitRows(list, 5);
        // Posting with an empty box is refused by toast before any emoji is picked.
        click(page, "seed_comment");
        assertEquals("请输入评论内容", toast());
        click(page, "emotion_start");
        ViewGroup grid = (ViewGroup) view(page, "gridlayout");
        // The first emoji cell inserts one code point above U+FFFF, which Character.toChars gives
        // as two UTF-16 chars; a second tap on emotion_start removes the panel from frame.
        grid.getChildAt(0).performClick();
        EditText edit = (EditText) view(page, "edit_test");
        assertEquals(new String(Character.toChars(0x1f620)), edit.getText().toString());
        click(page, "emotion_start");
        assertEquals(0, ((ViewGroup) view(page, "frame")).getChildCount());
        edit.setText("好玩" + edit.getText());
        click(page, "seed_comment");
        waitToast("评论成功");
        assertEquals("", edit.getText().toString());

        // getView builds a fresh view for row 1, and its like button is clicked on that view; the
        // list's row 1 is then expected to show a like count of 3.
        view(list.getAdapter().getView(1, null, list), "comment_good").performClick();
        waitToast("点赞成功");
        assertEquals("3", row(list, 1, "comment_good_number"));

        // Row 0 opens CommentActivity with the comment id 801 and the whole row bean as a
        // Serializable extra.
        shadowOf(list).performItemClick(0);
        Intent open = started();
        assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("801", open.getStringExtra("id"));
        CommentActivity detail = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        assertEquals("画面很好，打击感不错", text(detail, "comment_content"));
        assertTrue(open.getSerializableExtra("data") instanceof CommentResult.CBean.ListsBean);
        // Sorting by time brings the comment just posted, text plus emoji, to the top once the
        // list reloads.
        click(strategy, "select_type");
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "text_pop_2");
        waitFor("posted comment listed", new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 0 && row(list, 0, "comment_content").equals("好玩" + new String(Character.toChars(0x1f620)));
            }
        });

        // The rules link starts a page whose title extra is checked.
        click(page, "comment_rule");
        Intent rules = started();
        assertEquals("点评规则", rules.getStringExtra("title"));
    }
}
