/*
 * Covers the home tab's other pages: giving or picking a match, the past-matches grid, a match's
 * profile with its block and report menus, the photo pager and the dialogs for likes from the
 * past. Each test starts a new Host and signs in with a token and user id. It then moves through
 * the screens with Screen's helpers: tab for the home TabLayout or the bottom navigator, card to
 * turn the deck, and menu to pick a spinner entry. Results are checked in three places: texts on
 * the shown windows, the latest toast, and the requests and data recorded by Host.backend().
 * Intents sent outside the app are read from host.external, newest last.
 */
package co.bririnix.home;

import static co.bririnix.home.Screen.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.fragment.base.ReportFragment;
import co.bririnix.fragment.base.ShowProfileImagesFragment;
import co.bririnix.fragment.messages.FreeChatFragment;
import co.bririnix.fragment.messages.QuestionChatFragment;
import co.bririnix.fragment.myprofile.EditProfileFragment;
import co.bririnix.fragment.pastmatches.PastMatchesFragment;
import co.bririnix.fragment.pastmatches.PastMatchesViewProfileFragment;
import co.bririnix.fragment.store.GiveOrPickMatchFragment;

/** The home tab's other pages: give or pick, past matches, the match profile, reports and photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class MatchesTest {

    @Test
    public void giveMatchSendsTheLinkBySms() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-grace-p41", "1041");
        tab(host, R.id.tabLayout, 1);
        tap(host, "Give match");
        // The SMS intent is the newest outside intent. Both profile ids are checked with contains,
        // because their order in the link's query is not asserted.
        Intent sms = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        String text = sms.getStringExtra("sms_body");
        assertTrue(text, text.startsWith("I found a guy you might like! http://www.matchapp.example/get.html?")
                && text.contains("referred_by_profile_id=p41") && text.contains("referred_profile_id=p46"));
    }

    @Test
    public void pickMatchAsksAndTheUnpaidStoreDeclines() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-grace-p41", "1041");
        tab(host, R.id.tabLayout, 1);
        tap(host, "Pick match");
        assertTrue(host.texts().containsAll(Arrays.asList("Pick match", "Pick this match?")));
        tap(host, "Continue");
        // No purchase can complete here, so confirming the pick must end in the store's decline
        // message.
        assertTrue(host.texts().contains("The purchase was not completed."));
    }

    @Test
    public void pastMatchesOpenTheChatOrTheProfileToReconnect() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-grace-p41", "1041");
        tab(host, R.id.tabLayout, 2);
        RecyclerView grid = grid(host);
        // Both sides liked: the name; otherwise the day of the match.
        assertEquals("Owen", Host.texts(grid).get(2));
        assertTrue(Host.texts(grid).get(0).matches("[0-9]{2}/[0-9]{2}/[0-9]{2}"));
        tap(host, grid.getChildAt(2));
        waitFor(host, QuestionChatFragment.class);
        back(host);
        // After back, the past-matches tab is chosen again and grid(host) finds the grid anew
        // instead of reusing the earlier view.
        tab(host, R.id.tabLayout, 2);
        tap(host, grid(host).getChildAt(0));
        assertTrue(Host.texts(waitFor(host, PastMatchesViewProfileFragment.class).getView()).contains("Plays jazz piano."));
        tap(host, "RECONNECT");
        assertTrue(host.texts().containsAll(Arrays.asList("Reconnect", "Reconnect with this match?")));
        // Reconnecting asks for confirmation and then meets the same store decline as picking a
        // match.
        tap(host, "Continue");
        assertTrue(host.texts().contains("The purchase was not completed."));
    }

    private static RecyclerView grid(Host host) {
        RecyclerView grid = waitFor(host, PastMatchesFragment.class).getView().findViewById(R.id.pastmatch_list);
        // The wait ends only once exactly three children are laid out, so the later index reads
        // cover the whole grid.
        host.until("the grid", () -> grid.getChildCount() == 3);
        return grid;
    }

    @Test
    public void matchProfileBlocksAndUnblocks() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-grace-p41", "1041");
        // Tapping the body of card 5 opens that match's profile page.
        tap(host, card(host, 5).getView().findViewById(R.id.layout_card_normal));
        PastMatchesViewProfileFragment profile = waitFor(host, PastMatchesViewProfileFragment.class);
        assertTrue(Host.texts(profile.getView()).containsAll(Arrays.asList("Pilot", "Travels a lot.", "Rooftop dinner")));
        menu(host, profile.getView(), "Block");
        assertTrue(host.texts().containsAll(Arrays.asList("Block Owen?", "Owen will no longer be able to contact you.")));
        // Chat-list loads are counted before blocking so that the check can show a block reloads
        // the chat list exactly once more.
        int chatLoads = requests("GET conversation/listChat/p41").size();
        tap(host, "Block");
        assertEquals("You have blocked this match.", toast());
        assertEquals(1, requests("POST profileMatch/block/pm45/p41").size());
        assertEquals(chatLoads + 1, requests("GET conversation/listChat/p41").size());
        // After the block, the same menu offers Unblock in place of Block.
        menu(host, profile.getView(), "Unblock");
        assertTrue(host.texts().contains("Unblock Owen?"));
        tap(host, "Unblock");
        assertEquals("You have unblocked this match.", toast());
        assertEquals(1, requests("POST profileMatch/unblock/pm45/p41").size());
    }

    @Test
    public void reportFromTheCardMenu() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-grace-p41", "1041");
        menu(host, card(host, 0).getView(), "Report");
        ReportFragment report = waitFor(host, ReportFragment.class);
        assertTrue(host.texts().containsAll(Arrays.asList("Report user", "Why are you reporting this user?", "Inappropriate photos")));
        ((Spinner) report.getView().findViewById(R.id.reasonSpinner)).setSelection(4);
        // The spinner selection is settled first, so the report screen has taken the chosen reason
        // before Submit.
        host.settle();
        tap(host, "Submit");
        // The reason at position 4 is sent as "other", and without a comment the submit is refused
        // with a toast.
        assertEquals("Please tell us more.", toast());
        ((TextView) report.getView().findViewById(R.id.report_comment)).setText("Asked for money");
        tap(host, "Submit");
        // The first received report must carry the card's profile id, the reason and the typed
        // comment.
        JsonObject sent = Host.backend().data().getAsJsonObject("received").getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("p44", sent.get("targetId").getAsString());
        assertEquals("other", sent.get("reportedUserReason").getAsString());
        assertEquals("Asked for money", sent.get("comment").getAsString());
        assertTrue(host.texts().containsAll(Arrays.asList("Report sent", "Thank you, our team will review this profile.")));
        tap(host, "Got it");
        // After "Got it", Screen.find finds no ReportFragment with a view, so the report screen
        // has closed.
        assertNull(find(host, ReportFragment.class));
    }

    @Test
    public void photoOpensFullScreenPager() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-grace-p41", "1041");
        View photos = card(host, 0).getView().findViewById(R.id.todayMatchesImages);
        tap(host, photos.findViewById(R.id.image_view));
        ShowProfileImagesFragment pager = waitFor(host, ShowProfileImagesFragment.class);
        // The pager's counter starts at "1/2"; turning to item 1 and settling must change it to
        // "2/2".
        assertTrue(host.texts().contains("1/2"));
        ((androidx.viewpager.widget.ViewPager) pager.getView().findViewById(R.id.showImagePager)).setCurrentItem(1);
        host.settle();
        assertTrue(host.texts().contains("2/2"));
    }

    @Test
    public void likeFromPastDialogOpensTheChat() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-jade", "1040");
        fetchAgain(host);
        // untilLater runs delayed work while it waits, because the dialog appears after a delay
        // once the data is fetched again.
        untilLater(host, "the like from the past", () -> host.texts().contains("Ask him a question"));
        // The dialog text has a date in it, so a pattern is matched instead of a fixed string.
        assertTrue(host.texts().stream().anyMatch(t -> t.matches("Owen liked you on .+\\. Give him another look\\?")));
        tap(host, "Ask him a question");
        waitFor(host, FreeChatFragment.class);
    }

    @Test
    public void severalLikesFromPastAreShownOneByOne() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-ivy", "1043");
        fetchAgain(host);
        // The two likes come one at a time in this order; each must appear before it is closed.
        for (String name : new String[] {"Max", "Nate"}) {
            untilLater(host, name + "'s like", () -> host.texts().stream().anyMatch(t -> t.startsWith(name + " liked you on ")));
            // Back leaves a like of several open: each one is closed by its own OK.
            ShadowDialog.getLatestDialog().onBackPressed();
            host.settle();
            tap(host, "OK");
        }
        later(host, 500);
        // 500 ms after the last OK, no like dialog text remains, so no third like follows.
        assertFalse(host.texts().stream().anyMatch(t -> t.contains(" liked you on ")));
    }

    /** The user waits out the app's 5 s fetch gate, then comes back to the home tab: the data is fetched again. */
    private static void fetchAgain(Host host) throws InterruptedException {
        int fetched = requests("GET questionCategories").size();
        // Real time must pass, 100 ms beyond the five seconds, before the tab round trip may fetch
        // again.
        Thread.sleep(5100);
        tab(host, R.id.tap_navigator, 2);
        tab(host, R.id.tap_navigator, 0);
        // A rise in the questionCategories count over the earlier value shows that a new fetch
        // took place.
        host.until("the data fetched again", () -> requests("GET questionCategories").size() > fetched);
    }

    @Test
    public void noPotentialMatchesOpensPreferences() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-hana", "1042");
        tab(host, R.id.tabLayout, 1);
        // With no potential matches, the give-or-pick page's jump button opens profile editing
        // with the preferences tab checked.
        tap(host, waitFor(host, GiveOrPickMatchFragment.class).getView().findViewById(R.id.jumpBtn));
        assertTrue(((RadioButton) waitFor(host, EditProfileFragment.class).getView().findViewById(R.id.rbPreferences)).isChecked());
        back(host);
        // No location on the profile: the date prompt asks for it instead of opening the venues.
        card(host, 1);
        tap(host, "Ask him out");
        // The expected toast asks for location because the profile has none.
        assertEquals("Please turn on location to find places near you.", toast());
    }
}
