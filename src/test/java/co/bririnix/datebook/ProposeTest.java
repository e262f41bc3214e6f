/*
 * Exercises making a proposal from the meet-up page: pick a category and place, set three times
 * with Ui.chooseTime, send, and check the new proposal in the backend. Other tests cover place
 * search by radius and by name, the time rules, and whether reservation pre-fills survive a stop
 * and restart. Each test logs in as alice (p1) and starts by tapping Ben on page 0.
 */
package co.bririnix.datebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import co.bririnix.Host;
import co.bririnix.R;

/** Jobs 2 and 3: from the meet-up page, pick a place and three times and send the proposal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ProposeTest {

    /**
     * Milliseconds in an hour, used to place picked times relative to now.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void proposeFromMeetUp() throws Exception {
        Host host = Host.start();
        Ui.datebook(host, "fb-token-alice", "1001");
        Ui.tapOnPage(host, 0, "Ben");
        assertTrue(host.texts().containsAll(java.util.List.of("Pick a location", "CAFE", "OUTDOORS")));
        Ui.tap(host, "CAFE");
        Ui.tap(host, "Bean There");
        // Two days ahead at 10:00, 12:00 and 14:30. These are well over 4 h from now and at least
        // 2 h apart, so every time rule passes.
        long[] times = {Ui.inTwoDays(10, 0), Ui.inTwoDays(12, 0), Ui.inTwoDays(14, 30)};
        int[] slots = {R.id.date1, R.id.date2, R.id.time3};
        for (int i = 0; i < 3; i++) {
            Ui.tap(host, slots[i]);
            Ui.chooseTime(host, times[i]);
        }
        Ui.tap(host, "Send");
        // Sending asks for a mobile number. Confirming posts it to updateMobileNumber, as asserted
        // below.
        Ui.type(host, R.id.mobile_edit, "+6598887777");
        Ui.tap(host, "Confirm");
        assertTrue(host.texts().contains(Ui.string(R.string.date_proposal_send_notice, "Ben")));
        Ui.tap(host, "OK");

        // The new proposal is found by its "dp-" id prefix, which is not used by the seeded dp1,
        // dp2 and so on.
        JsonObject sent = last(Host.backend().data(), "dp-");
        assertEquals("p1", sent.get("fromProfileId").getAsString());
        assertEquals("p2", sent.get("toProfileId").getAsString());
        assertEquals("da1", sent.get("dateActivityId").getAsString());
        // The times are stored as strings of epoch millis.
        assertEquals(String.valueOf(times[0]), sent.get("firstChoiceDateTime").getAsString());
        assertEquals(String.valueOf(times[1]), sent.get("secondChoiceDateTime").getAsString());
        assertEquals(String.valueOf(times[2]), sent.get("thirdChoiceDateTime").getAsString());
        assertTrue(Host.backend().requests().contains("POST profile/updateMobileNumber/p1/+6598887777"));
        // After sending, the pager moves to page 1, Pending.
        assertEquals(1, ((ViewPager) Ui.byId(host, R.id.datebook_pager)).getCurrentItem());
        assertTrue(Ui.page(host, 1), Ui.page(host, 1).contains("AWAITING THEIR REPLY|Ben|Bean There|Ben|Botanic Gardens"));
    }

    @Test
    public void searchByDistanceAndByPlace() throws Exception {
        Host host = Host.start();
        Ui.datebook(host, "fb-token-alice", "1001");
        Ui.tapOnPage(host, 0, "Ben");
        Ui.tap(host, "CAFE");
        // The default radius is the fourth one, 10 km.
        assertTrue(host.texts().containsAll(java.util.List.of("10 km", "Bean There", "Jazz Corner")));
        assertFalse(host.texts().contains("Tea Leaf"));
        select(host, 2);
        // Spinner position 2 finds no places and shows the empty-result toast.
        assertEquals(Ui.string(R.string.t_search_result_null), Ui.toast());
        select(host, 4);
        assertTrue(host.texts().containsAll(java.util.List.of("20 km", "Bean There", "Jazz Corner", "Tea Leaf")));

        // Back leaves the radius results, and the name search then matches Tea Leaf only.
        host.top().onBackPressed();
        host.settle();
        Ui.type(host, R.id.search, "Changi");
        Ui.tap(host, "Search");
        assertTrue(host.texts().contains("Tea Leaf"));
        assertFalse(host.texts().contains("Bean There"));
    }

    /** Each time at least 4 h ahead and 1 h from the others: checked when picked, and all pairs when sent. */
    @Test
    public void timeRules() throws Exception {
        Host host = Host.start();
        Ui.datebook(host, "fb-token-alice", "1001");
        Ui.tapOnPage(host, 0, "Ben");
        Ui.tap(host, "OUTDOORS");
        Ui.tap(host, "Botanic Gardens");

        Ui.tap(host, R.id.date1);
        // 3 h 15 min ahead is under the 4 h minimum and shows the too-close toast; 4 h 45 min is
        // accepted with no "Option 1" flag.
        Ui.chooseTime(host, System.currentTimeMillis() + 3 * HOUR + HOUR / 4);
        assertEquals(Ui.string(R.string.propose_time_too_close), Ui.toast());
        long first = Ui.chooseTime(host, System.currentTimeMillis() + 4 * HOUR + 3 * HOUR / 4);
        assertFalse(host.texts().contains("Option 1"));

        Ui.tap(host, R.id.date2);
        // Only 30 min after the first time, so "Option 2" is flagged; exactly 1 h later is
        // accepted, so the 1 h gap is inclusive.
        Ui.chooseTime(host, first + HOUR / 2);
        assertTrue(host.texts().contains("Option 2"));
        Ui.chooseTime(host, first + HOUR);
        assertFalse(host.texts().contains("Option 2"));

        // Picked, the third is only checked against the first; sending checks it against the second too.
        Ui.tap(host, R.id.date3);
        // first + 1.5 h is 1.5 h from the first time but only 30 min from the second (first + 1
        // h), so it is caught on send with propose_time_not_correct.
        Ui.chooseTime(host, first + 3 * HOUR / 2);
        Ui.tap(host, "Send");
        assertEquals(Ui.string(R.string.propose_time_not_correct), Ui.toast());
        assertTrue(host.texts().contains("Option 2"));
        // Sending again with the clash still there shows datetime_number_limit, and no proposal is
        // posted.
        Ui.tap(host, "Send");
        assertEquals(Ui.string(R.string.datetime_number_limit), Ui.toast());
        assertFalse(Host.backend().requests().contains("POST dateProposal"));
    }

    /** With automatic reservation the free slots pre-fill the times once: a time picked stays when the user comes back to the app. */
    @Test
    public void reservationSlotsKeepPickedTime() throws Exception {
        Host host = Host.start();
        Ui.datebook(host, "fb-token-alice", "1001");
        Ui.tapOnPage(host, 0, "Ben");
        Ui.tap(host, "DINNER");
        Ui.tap(host, "Table Nine");
        // For a place with automatic reservation, the free slot fills time1 with 8:00 PM before
        // anything is picked.
        assertEquals("8:00 PM", ((TextView) Ui.byId(host, R.id.time1)).getText().toString());
        Ui.tap(host, R.id.date1);
        Ui.chooseTime(host, Ui.inTwoDays(19, 30));
        List<String> picked = host.texts();
        assertTrue(picked.contains("7:30 PM"));

        host.stack.get(host.stack.size() - 1).pause().stop();
        host.settle();
        // The same controller is stopped and then restarted. The screen text must be unchanged, so
        // the 7:30 PM pick is not replaced by the pre-fill.
        host.stack.get(host.stack.size() - 1).restart().resume();
        host.settle();
        assertEquals(picked, host.texts());
    }

    private static void select(Host host, int position) {
        ((Spinner) Ui.byId(host, R.id.filter_spinner)).setSelection(position, false);
        host.settle();
    }

    /**
     * Keeps the last proposal whose id starts with the prefix, and returns null when none does.
     */
    private static JsonObject last(JsonObject data, String idPrefix) {
        JsonObject found = null;
        for (com.google.gson.JsonElement e : data.getAsJsonArray("dateProposals")) {
            if (e.getAsJsonObject().get("id").getAsString().startsWith(idPrefix)) {
                found = e.getAsJsonObject();
            }
        }
        return found;
    }
}
