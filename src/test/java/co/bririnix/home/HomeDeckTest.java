/*
 * Drives the home tab's card deck from sign-in, checking which card fragments the deck builds and
 * that each card's button or body opens the right screen or sends the right request. Each test
 * starts a new Host and signs in. Most tests then switch to another bottom tab and back, so the
 * deck is built again once all data has loaded. Cards are reached through Screen.card, which turns
 * the ViewPager to an index and waits for that card's view, so the indices used after cards()
 * follow the order asserted there. Requests are checked by counting the backend's recorded lines
 * that start with a method and path.
 */
package co.bririnix.home;

import static co.bririnix.home.Screen.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.fragment.messages.QuestionChatFragment;
import co.bririnix.fragment.myprofile.EditProfileFragment;
import co.bririnix.fragment.pastmatches.PastMatchesViewProfileFragment;
import co.bririnix.fragment.propose.DateActivityGroupFragment;

/** The card deck of the home tab (HomeCardFragment), from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class HomeDeckTest {

    @Test
    public void deckShowsTheProfilesCardsAndTheirButtonsOpenTheirScreens() throws Exception {
        Host host = Host.start();
        // The sign-in token and user id select profile p41 in the backend data, which the later
        // request paths and data lookups name.
        host.signIn("fb-token-grace-p41", "1041");
        // Back from another tab: the deck is built again with all data loaded.
        tab(host, R.id.tap_navigator, 2);
        tab(host, R.id.tap_navigator, 0);
        // Today's matches (screenForHome) first, then cardsForHome in the server's order.
        assertEquals(Arrays.asList("CardTodaysMatchFragment:1/2", "CardTodaysMatchFragment:1/1",
                "CardNormalFragment:Approved!", "CardNormalFragment:You liked", "CardNormalFragment:You passed",
                "CardNormalFragment:It's a match!", "CardNormalFragment:Time for a date", "CardClockFragment",
                "CardProfileFragment:Complete your profile", "CardProfileQuestionsFragment", "CardNormalFragment:Date night ideas",
                "CardNormalFragment:Stay safe"), cards(host));

        // Index 2 is the "Approved!" card in the list above; its jump button must open profile
        // editing with the details tab already checked.
        tap(host, card(host, 2).getView().findViewById(R.id.jumpBtn));
        assertTrue(((RadioButton) waitFor(host, EditProfileFragment.class).getView().findViewById(R.id.rbDetails)).isChecked());
        back(host);

        // Card 3 joins the match's job, age line and education into one newline-separated text, so
        // the whole string is compared at once.
        assertTrue(Host.texts(card(host, 3).getView()).contains("Teacher\n29, Malay, 178 cm\nMaster's degree, SMU"));
        tap(host, card(host, 3).getView().findViewById(R.id.layout_card_normal));
        assertTrue(Host.texts(waitFor(host, PastMatchesViewProfileFragment.class).getView()).contains("Plays jazz piano."));
        back(host);

        // Turning to card 5 makes the "It's a match!" card the current page before its button is
        // tapped by text.
        card(host, 5);
        tap(host, "Ask him a question");
        waitFor(host, QuestionChatFragment.class);
        back(host);

        tap(host, card(host, 6).getView().findViewById(R.id.jumpBtn));
        waitFor(host, DateActivityGroupFragment.class);
        back(host);

        View clock = card(host, 7).getView();
        // The clock text is filled by a later tick, so the test waits until the card shows any
        // text before reading it.
        host.until("the clock", () -> !Host.texts(clock).isEmpty());
        // Counts down to the next 12:00.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        // Example: at 14:30 today's 12:00 is already past, so the target moves to tomorrow's noon,
        // 21.5 hours ahead.
        if (noon.before(Calendar.getInstance())) {
            noon.add(Calendar.DAY_OF_MONTH, 1);
        }
        String[] shown = Host.texts(clock).get(0).split(":");
        // The clock reads "HH:MM:SS"; for example "21:29:30" gives 21*3600 + 29*60 + 30 = 77370
        // seconds.
        long left = Integer.parseInt(shown[0]) * 3600 + Integer.parseInt(shown[1]) * 60 + Integer.parseInt(shown[2]);
        // The 60 second tolerance covers time that passes between the clock's tick and this check.
        assertEquals((noon.getTimeInMillis() - System.currentTimeMillis()) / 1000.0, left, 60);
        tap(host, card(host, 10).getView().findViewById(R.id.jumpBtn));
        tap(host, card(host, 11).getView().findViewById(R.id.layout_card_normal));
        // Cards 10 and 11 each send one outside intent, so the last two recorded intents are
        // theirs, in tap order; each carries the link intent under EXTRA_INTENT.
        List<Intent> links = host.external.subList(host.external.size() - 2, host.external.size());
        assertEquals("https://blog.example/date-ideas", links.get(0).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
        assertEquals("https://blog.example/safety", links.get(1).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
    }

    @Test
    public void statusCardsReactivateOrOpenPreferences() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-ivy", "1043");
        // This profile is deactivated and has no match today, so the deck holds only the two
        // status cards.
        assertEquals(Arrays.asList("CardNormalFragment:Profile deactivated", "CardNormalFragment:No match today"), cards(host));
        tap(host, card(host, 0).getView().findViewById(R.id.jumpBtn));
        assertEquals(1, requests("POST profile/reactivate/p43").size());
        assertTrue(host.texts().contains("Welcome back! Your profile is active again."));
        // The reactivation dialog is closed first, so the next tap reaches the deck beneath it.
        tap(host, "Got it");
        tap(host, card(host, 1).getView().findViewById(R.id.jumpBtn));
        assertTrue(((RadioButton) waitFor(host, EditProfileFragment.class).getView().findViewById(R.id.rbPreferences)).isChecked());
    }

    @Test
    public void profileQuestionCardPostsAnswersUntilNoneAreLeft() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-grace-p41", "1041");
        tab(host, R.id.tap_navigator, 2);
        tab(host, R.id.tap_navigator, 0);
        // Tapping the question card's empty layout asks for answerable question ids; this is the
        // first of the two GETs counted at the end.
        tap(host, card(host, 9).getView().findViewById(R.id.layout_null));
        for (int answered = 1; answered <= 2; answered++) {
            // answers() is read again on every check because the deck is rebuilt when the ids
            // arrive; untilLater also lets 100 ms of delayed work run between checks.
            untilLater(host, "a question", () -> answers(host) != null && answers(host).getChildCount() > 0 && answers(host).isShown());
            tap(host, answers(host).getChildAt(0).findViewById(R.id.tv_answer));
            // The 1.5 s of delayed work must finish before the count is taken; after the n-th
            // answer exactly n posts are expected.
            later(host, 1500);
            assertEquals(answered, requests("POST profileQuestion").size());
        }
        JsonObject grace = Host.backend().data().getAsJsonObject("profiles").getAsJsonObject("p41");
        assertEquals(0, grace.getAsJsonArray("answerableQuestionIds").size());
        // Both answers end up stored on the profile, and no answerable ids remain.
        assertEquals(2, grace.getAsJsonArray("profileQuestions").size());
        View none = card(host, 9).getView().findViewById(R.id.layout_null);
        assertTrue(none.isShown());
        tap(host, none);
        // With no questions left the empty layout shows again, and tapping it fetches the ids a
        // second time.
        assertEquals(2, requests("GET question/answerableQuestionIds/p41").size());
    }

    @Test
    public void approvedProfileIsTrackedOnce() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-grace-p41", "1041");
        tab(host, R.id.tap_navigator, 2);
        tab(host, R.id.tap_navigator, 0);
        // deck(host) waits until the rebuilt home fragment exists, and only then are the tracking
        // request and the stored flag checked.
        deck(host);
        assertEquals(1, requests("POST profile/hasTrackedApproved/p41").size());
        assertFalse(Host.backend().data().getAsJsonObject("profiles").getAsJsonObject("p41").get("needTrackedApproved").getAsBoolean());
    }

    /** The answers of the question card the deck holds now: the deck is rebuilt when the answerable ids come. */
    private static ViewGroup answers(Host host) {
        // The card fragment is looked up at each call rather than kept. It may have no view yet,
        // and the null then keeps the callers' conditions waiting.
        View card = ((FragmentStatePagerAdapter) deck(host).getAdapter()).getItem(9).getView();
        return card == null ? null : card.findViewById(R.id.layout_answer_container);
    }
}
