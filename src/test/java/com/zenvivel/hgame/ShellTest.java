/*
 * Drives the app from its launcher intent under Robolectric and checks the privacy-consent flow.
 * The consent dialog appears only after the splash has run out. Its two coloured phrases open web
 * pages, declining finishes the splash without starting anything, and agreeing stores
 * isFirstUse=false in the "privacy" preferences and starts MainActivity. The helpers chain
 * together: launch() runs the splash out, consent() takes the shown dialog, phrase() finds a
 * clickable span by its string resource, open() builds the activity that was started, and loaded()
 * reads the URL its WebView loaded.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app shell's jobs, each run from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearChannel() {
        // The channel type is read from this JVM-wide system property, so a "32" left set by one
        // test would make later tests load the partner terms page.
        System.clearProperty("quicksdk.channelType");
    }

    /** Starts the launcher activity and lets the splash run out. */
    private Activity launch() throws Exception {
        // Resolving the launcher from the package manager, rather than naming a class, makes the
        // test follow whatever activity the manifest declares as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Until the splash delay has passed, no dialog may exist yet.
        assertNull(ShadowDialog.getLatestDialog());
        // Robolectric's main looper is paused, so delayed posts run only when it is advanced;
        // three seconds covers the splash delay and anything the splash posts within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    private Dialog consent() {
        // Returns the newest dialog of the whole process, which is why tests that launch twice
        // call ShadowDialog.reset() first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private ClickableSpan phrase(Dialog dialog, int key) {
        TextView content = dialog.findViewById(R.id.tv_sprint_content);
        Spanned text = (Spanned) content.getText();
        int start = text.toString().indexOf(app.getString(key));
        // Looks up spans covering the phrase's first character; exactly one clickable span must
        // sit there.
        ClickableSpan[] spans = text.getSpans(start, start + 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        return spans[0];
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second click needs a second
        // call to see its own start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building from the recorded intent gives the new activity the same extras the app sent.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String loaded(Activity page) {
        ViewGroup container = page.findViewById(R.id.web_view_container);
        // The WebView is expected as the first child of the container.
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void firstStartShowsConsentWithColouredTappablePhrases() throws Exception {
        Activity splash = launch();
        TextView content = consent().findViewById(R.id.tv_sprint_content);
        Spanned text = (Spanned) content.getText();
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        for (int key : new int[]{R.string.privacy_tips_key1, R.string.privacy_tips_key2}) {
            int start = text.toString().indexOf(app.getString(key));
            assertTrue(start >= 0);
            ForegroundColorSpan[] colour = text.getSpans(start, start + 1, ForegroundColorSpan.class);
            assertEquals(app.getColor(R.color.colorBlue), colour[0].getForegroundColor());
            assertEquals(1, text.getSpans(start, start + 1, ClickableSpan.class).length);
        }
        // Showing the dialog must not finish the splash activity.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void firstPhraseOpensTermsPageByChannel() throws Exception {
        Activity splash = launch();
        Dialog dialog = consent();
        // The click handler is invoked with a null view, so it must not depend on the widget
        // argument.
        phrase(dialog, R.string.privacy_tips_key1).onClick(null);
        TermsActivity terms = open(splash, TermsActivity.class);
        assertEquals("https://privacy.game.example/yhxy_privacy.html", loaded(terms));
        terms.findViewById(R.id.web_backbtn).performClick();
        assertTrue(terms.isFinishing());

        // The same dialog is clicked again with channel type 32, so the page is chosen at click
        // time rather than when the dialog was built.
        System.setProperty("quicksdk.channelType", "32");
        phrase(dialog, R.string.privacy_tips_key1).onClick(null);
        assertEquals("https://privacy.game.example/partner_privacy.html",
                loaded(open(splash, TermsActivity.class)));
    }

    @Test
    public void secondPhraseOpensUserAgreement() throws Exception {
        Activity splash = launch();
        phrase(consent(), R.string.privacy_tips_key2).onClick(null);
        PrivacyPolicyActivity policy = open(splash, PrivacyPolicyActivity.class);
        assertEquals("https://privacy.game.example/yhxy_user.html", loaded(policy));
        policy.findViewById(R.id.web_backbtn).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void declineClosesAndAsksAgainNextStart() throws Exception {
        Activity splash = launch();
        Dialog dialog = consent();
        dialog.findViewById(R.id.tv_dialog_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        // Null here means no activity was started after declining.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Without the reset, consent() would return the dismissed dialog from the first launch.
        ShadowDialog.reset();
        launch();
        consent();
    }

    @Test
    public void agreeStoresFlagAndOpensMainScreenThenLaterStartsSkipDialog() throws Exception {
        Activity splash = launch();
        consent().findViewById(R.id.tv_dialog_ok).performClick();
        // The default of true makes a missing key fail the check, so the flag must really be
        // written as false.
        assertFalse(app.getSharedPreferences("privacy", Context.MODE_PRIVATE).getBoolean("isFirstUse", true));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        ShadowDialog.reset();
        Activity again = launch();
        // With the flag stored, the second launch goes straight to MainActivity without asking
        // again.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
