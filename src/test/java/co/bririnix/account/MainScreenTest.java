/*
 * Drives the signed-in main screen under Robolectric through Host: every test starts the app's
 * servers, signs in the Facebook account "fb-token-alice", then acts on the top activity and waits
 * with settle or until for replies to be handled. The tab test walks the bottom tabs and the
 * header, checking the content fragment, the support launcher and the badges. The crash test calls
 * the default uncaught exception handler and follows the report into the backend's data. The
 * dialog test shows each dialog with do-nothing listeners, recreates the activity and expects no
 * dialog back.
 */
package co.bririnix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.CrashActivity;
import co.bririnix.activities.LoginActivity;
import co.bririnix.activities.MainActivity;
import co.bririnix.activities.SparkActivity;
import co.bririnix.dialogs.AlertDialogFragment;
import co.bririnix.dialogs.AppstoreDialogFragment;
import co.bririnix.dialogs.CancelReasonsDialogFragment;
import co.bririnix.dialogs.DateProposeCheckDialogFragment;
import co.bririnix.dialogs.DeactiveDialogFragment;
import co.bririnix.dialogs.GPSDialogFragment;
import co.bririnix.dialogs.GetPhotoDialogFragment;
import co.bririnix.dialogs.MobileDialogFragment;
import co.bririnix.dialogs.NricRequestDialog;
import co.bririnix.dialogs.PickmatchDialogFragment;
import co.bririnix.dialogs.SelectCityDialogFragment;
import co.bririnix.dialogs.TodaysMatchLikeDialogFragment;
import co.bririnix.dialogs.VerificationGroupCodeDialogFragment;
import co.bririnix.dialogs.VerificationGroupEmailDialogFragment;
import co.bririnix.dialogs.VerificationGroupMessageDialogFragment;
import co.bririnix.fragment.datebook.DateBookFragment;
import co.bririnix.fragment.home.HomeFragment;
import co.bririnix.fragment.messages.ChatFragment;
import co.bririnix.fragment.messages.QuestionAnswerFragment;
import co.bririnix.fragment.myprofile.MyProfileFragment;
import co.bririnix.fragment.store.UpgradesFragment;
import co.bririnix.listeners.AlertListener;
import co.bririnix.listeners.TodaysMatchLikeDialogListener;
import co.bririnix.models.GroupModel;

import com.google.gson.JsonObject;

import io.intercom.android.sdk.Intercom;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen and the crash report. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Job 11: each bottom tab opens its screen (the support launcher only on home), the badges count unread Q&A
     * and pending dates (not the love assistant's chat), the header opens My profile, the FAQ and the sparks.
     */
    @Test
    public void mainScreen() throws Exception {
        Host host = Host.start();
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        // Ordered by tab position: screens[i] is what tab i must show, so the loop can check both
        // with one index.
        Class<?>[] screens = {HomeFragment.class, UpgradesFragment.class, QuestionAnswerFragment.class,
                DateBookFragment.class, ChatFragment.class};
        // Walks from the last tab down to 0, so the first select moves away from the home tab that
        // sign-in opens, and the loop ends back on home.
        for (int i = screens.length - 1; i >= 0; i--) {
            main.getNavigatorTab().getTabAt(i).select();
            // Lets the fragment transaction started by the select run before the content frame is
            // read.
            host.settle();
            assertTrue(screens[i].isInstance(content(main)));
            // The launcher is shown only on home: for i = 0 VISIBLE is expected, for i = 4 down to
            // 1 GONE.
            assertEquals(i == 0 ? Intercom.Visibility.VISIBLE : Intercom.Visibility.GONE,
                    Intercom.client().getLauncherVisibility());
        }
        // Tab 2 (Q&A) shows one unread item and tab 3 (date book) two pending dates, as the
        // backend's data for p1 holds them.
        assertEquals("1", badge(main, 2).getText().toString());
        assertEquals("2", badge(main, 3).getText().toString());
        // The chat tab's badge is hidden, not shown with 0: the love assistant's chat does not
        // count.
        assertEquals(View.GONE, badge(main, 4).getVisibility());

        host.click(R.id.header_profile);
        assertTrue(content(main) instanceof MyProfileFragment);
        host.click(R.id.layout_faq);
        // The newest intent sent outside the app wraps the real one in EXTRA_INTENT, as a chooser
        // does; the inner intent carries the FAQ address.
        Intent faq = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Host.backend().getApiRoot() + "common/faq", faq.getDataString());
        host.click(R.id.layout_spark);
        // The spark screen opens after a reply is handled, so until polls instead of a single
        // check.
        host.until("the spark screen", () -> host.top() instanceof SparkActivity);
    }

    /** Job 9: an uncaught exception opens the crash screen, the report reaches the server, its button restarts. */
    @Test
    public void crashReport() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        // As Android does with an exception nothing caught on the main thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom"));
        // The crashed thread holds the main looper, so the crash screen is up before any reply is handled.
        host.launch(shadowOf(Host.app()).getNextStartedActivity());
        // The crash screen sends the report over the network; the backend files it under
        // "received" only once that request is handled.
        host.until("the report", () -> Host.backend().data().has("received"));
        JsonObject report = Host.backend().data().getAsJsonObject("received").getAsJsonArray("crashLogs")
                .get(0).getAsJsonObject();
        assertEquals("p1", report.get("profileId").getAsString());
        assertTrue(report.get("log").getAsString().contains("IllegalStateException: boom"));
        // Lets the remaining replies run, among them the one that ends the session, before the
        // session is checked.
        host.settle();
        assertTrue(UserSession.getSession().isEmpty());

        // The unregistered device went back to the login screen over the crash screen; under it, the button.
        while (!(host.top() instanceof CrashActivity)) {
            // Each back press finishes the screen on top; settle after it lets the finish take
            // effect before the loop tests the new top.
            host.top().onBackPressed();
            host.settle();
        }
        // The crash screen's button restarts the app, which with no session opens Login.
        host.click(R.id.btn_text);
        assertTrue(host.top() instanceof LoginActivity);
    }

    /** A dialog that is open when Android recreates the screen closes: the listener it was given can't come back. */
    @Test
    public void dialogsCloseWhenTheScreenIsRecreated() throws Exception {
        Host host = Host.start();
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        // The three verification dialogs take a group with a name and an e-mail pattern.
        GroupModel group = new GroupModel();
        group.setName("SMU");
        group.setEmailPatterns("smu.edu.sg");
        String[] items = {"Camera", "Gallery"};
        DialogFragment[] dialogs = {
                AlertDialogFragment.newInstance(main, "Title", "Message", "No", "Yes", listener(AlertListener.class)),
                AppstoreDialogFragment.newInstance(main, "Rate us", listener(AlertListener.class)),
                CancelReasonsDialogFragment.newInstance(main, "Why?", items,
                        listener(CancelReasonsDialogFragment.AlertListener.class)),
                DateProposeCheckDialogFragment.newInstance(main, "Ethan", "Cafe",
                        listener(DateProposeCheckDialogFragment.AlertListener.class)),
                DeactiveDialogFragment.newInstance(main, listener(DeactiveDialogFragment.AlertListener.class), true),
                GPSDialogFragment.newInstance(main, listener(GPSDialogFragment.AlertListener.class)),
                GetPhotoDialogFragment.newInstance(main, items, listener(GetPhotoDialogFragment.AlertListener.class)),
                MobileDialogFragment.newInstance(main, "91234567", listener(MobileDialogFragment.AlertListener.class)),
                new NricRequestDialog().instance(main, listener(NricRequestDialog.AlertListener.class)),
                PickmatchDialogFragment.newInstance(0, main, listener(AlertListener.class)),
                SelectCityDialogFragment.newInstance(main, null),
                TodaysMatchLikeDialogFragment.newInstance(main, listener(TodaysMatchLikeDialogListener.class)),
                VerificationGroupCodeDialogFragment.newInstance(group, listener(AlertListener.class)),
                VerificationGroupEmailDialogFragment.newInstance(group, listener(AlertListener.class)),
                VerificationGroupMessageDialogFragment.newInstance(group, listener(AlertListener.class))};
        for (DialogFragment dialog : dialogs) {
            // Every dialog uses the same tag, so the lookup after recreation finds only the one
            // just shown.
            dialog.show(main.getSupportFragmentManager(), "dialog");
            host.settle();
            // Recreation gives a new activity; main is reassigned so the next dialog is shown on
            // the live one, not the destroyed one.
            main = (MainActivity) host.stack.get(host.stack.size() - 1).recreate().get();
            host.settle();
            // The dialog's class name is the failure message, so a failing run names the dialog
            // that came back.
            assertNull(dialog.getClass().getSimpleName(), main.getSupportFragmentManager().findFragmentByTag("dialog"));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> null);
    }

    /**
     * The fragment the tabs and the header swap into the content frame.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Each tab's custom view holds its own unread count view; the tab index picks which badge is
     * read.
     */
    private static TextView badge(MainActivity main, int tab) {
        return main.getNavigatorTab().getTabAt(tab).getCustomView().findViewById(R.id.tab_unread_count);
    }
}
