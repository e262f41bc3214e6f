/*
 * Tests like and pass on today's match cards, and the identity number that a like can require
 * first. Each test signs in, taps like or pass on card 0 and confirms with "Yes". It then checks
 * the recorded request for that match and profile, and the card list that the deck rebuilds.
 * enterNric types into the newest root window, taken to be the identity dialog, and taps its done
 * button.
 */
package co.bririnix.home;

import static co.bririnix.home.Screen.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import co.bririnix.Host;
import co.bririnix.R;

/** Today's match cards (CardTodaysMatchFragment): like, pass and the identity number check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class TodaysMatchTest {

    @Test
    public void passAndLikeAnswerTodaysMatchesAndRebuildTheDeck() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-grace-p41", "1041");
        Fragment kenji = card(host, 0);
        assertTrue(Host.texts(kenji.getView()).containsAll(Arrays.asList("1/2", "Architect", "32, Chinese, 178 cm",
                "Master's degree, NTU", "Weekend sailor.", "Sunset sail", "1 interests in common", "HIKING", "COFFEE")));
        tap(host, kenji.getView().findViewById(R.id.todayMatchesBtnPass));
        tap(host, "Yes");
        // The pass is recorded against match pm41 for profile p41.
        assertEquals(1, requests("POST pointsHistory/deductPoints/profileMatchResponse/pass/pm41/p41").size());
        // The deck now holds one match for today (1/1) plus the result card and the clock.
        assertEquals(Arrays.asList("CardTodaysMatchFragment:1/1", "CardNormalFragment:You passed", "CardClockFragment"), cards(host));

        tap(host, card(host, 0).getView().findViewById(R.id.todayMatchesBtnLike));
        assertTrue(host.texts().contains("You liked this match. We'll tell you if the feeling is mutual."));
        tap(host, "Yes");
        // With both matches answered, no match card for today remains, as the list below shows.
        assertEquals(1, requests("POST pointsHistory/deductPoints/profileMatchResponse/like/pm42/p41").size());
        // Leo had liked Grace: a mutual like, no "like sent" alert.
        assertFalse(host.texts().contains("Like sent"));
        assertEquals(Arrays.asList("CardNormalFragment:It's a match!", "CardClockFragment"), cards(host));
    }

    @Test
    public void identityNumberIsAskedForCheckedAndThenTheLikeGoesThrough() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-hana", "1042");
        tap(host, card(host, 0).getView().findViewById(R.id.todayMatchesBtnLike));
        tap(host, "Yes");
        assertTrue(host.texts().contains("Please enter your identity number to like this match."));
        // Each pair holds an entry and the toast it must bring: empty, too short, then a number
        // already in use.
        String[][] tries = {{"", "Please enter your NRIC."}, {"12345", "NRIC is invalid."},
                {"S8812345D", "NRIC is already in use."}};
        for (String[] attempt : tries) {
            enterNric(host, attempt[0]);
            assertEquals(attempt[1], toast());
        }
        enterNric(host, "S9123456B");
        // Four entries are made in all, and three reach the server, so one of them is refused
        // without any request.
        assertEquals(3, requests("POST pointsHistory/updateNricAndLike/pm46/p42").size());
        // The last number is stored on the profile, and the prompt closes.
        assertEquals("S9123456B", Host.backend().data().getAsJsonObject("profiles").getAsJsonObject("p42").get("nric").getAsString());
        assertFalse(host.texts().contains("Please enter your identity number to like this match."));
        // Kenji had not liked Hana: the like is one-sided and she is told so.
        assertTrue(host.texts().containsAll(Arrays.asList("Like sent", "We'll let you know if they like you back.")));
        tap(host, "Got it");
        // After the one-sided like the deck shows the liked card and the date card.
        assertEquals(Arrays.asList("CardNormalFragment:You liked", "CardNormalFragment:Time for a date"), cards(host));
    }

    private static void enterNric(Host host, String nric) {
        List<View> roots = Host.rootViews();
        // The newest root view is the open identity dialog; its field and done button are found
        // inside it.
        View dialog = roots.get(roots.size() - 1);
        ((TextView) dialog.findViewById(R.id.nric_editext)).setText(nric);
        tap(host, dialog.findViewById(R.id.nric_done));
    }
}
