/*
 * Tests the datebook screen against the backend that Host serves. Each test logs in as alice
 * (profile p1), opens the datebook with Ui.datebook, reads pages as pipe-joined text with Ui.page,
 * and acts through Ui.tap and Ui.tapOnPage. Afterwards it checks what the backend stored, using
 * proposal. Page 0 is Meet up, 1 Pending, 2 Upcoming and 3 Feedback. The helper put stands in for
 * the other person's app by calling the backend API directly, which is how
 * versionClashReloadsThenNewPlace makes a proposal change under the open screen.
 */
package co.bririnix.datebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import co.bririnix.AppApplication;
import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.activities.MainActivity;
import co.bririnix.utils.text.DateUtil;

/** Jobs 1, 4 and 5: the datebook's pages, a proposal waiting for me, and a confirmed date. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DatebookTest {

    /**
     * Checks that loading fetches the proposals for p1, and that each page lists its rows in order
     * under section headers. Page 3 ends with the premium upsell, the dates with feedback given
     * and the dates that did not happen. Dates are rendered through DateUtil, so the test follows
     * the app's own date format.
     */
    @Test
    public void overviewPagesAndBadges() throws Exception {
        Host host = Host.start();
        MainActivity main = Ui.datebook(host, "fb-token-alice", "1001");
        assertTrue(Host.backend().requests().contains("GET dateProposals/p1"));
        assertTrue(host.texts().containsAll(List.of("Meet up", "Pending", "Upcoming", "Feedback")));
        assertEquals("Pick a match to propose a date.|Ben", Ui.page(host, 0));
        assertEquals("AWAITING YOUR CONFIRMATION|Ben|Bean There|AWAITING THEIR REPLY|Ben|Botanic Gardens|DECLINED|Ben|Marina Walk",
                Ui.page(host, 1));
        assertEquals("CONFIRMED|Ben|Tea Leaf|CANCELLED|Ben|Jazz Corner", Ui.page(host, 2));
        assertTrue(Ui.page(host, 3).endsWith("HOW YOUR DATES RATED YOU|Upgrade to premium to see this feedback."
                + "|FEEDBACK SUBMITTED|Ben|" + DateUtil.getDateString(1701086400000L) + "|Ben|" + DateUtil.getDateString(1700572800000L)
                + "|DATES THAT DID NOT HAPPEN|Ben|" + DateUtil.getDateString(1700700000000L)));
        // Pending counts the one waiting for me; upcoming the confirmed one. The navigator adds both.
        assertEquals("1", badge(((TabLayout) Ui.byId(host, R.id.tabLayout)).getTabAt(1).getCustomView(), R.id.datebook_unread_count));
        // The Upcoming badge reads 1 for the single confirmed proposal, Tea Leaf.
        assertEquals("1", badge(((TabLayout) Ui.byId(host, R.id.tabLayout)).getTabAt(2).getCustomView(), R.id.datebook_unread_count));
        // After moving to navigator 0, the test reads tab 3 of the bottom navigator, where the two
        // datebook counts are summed.
        main.setSelectedNavigator(0);
        host.settle();
        assertTrue(Host.texts(((TabLayout) main.findViewById(R.id.tap_navigator)).getTabAt(3).getCustomView()).contains("2"));
    }

    /**
     * Confirms dp1 and checks the stored result, then walks through the review prompt that follows
     * the confirmation.
     */
    @Test
    public void pendingConfirmWithReviewPrompt() throws Exception {
        Host host = Host.start();
        Ui.datebook(host, "fb-token-alice", "1001");
        Ui.tapOnPage(host, 1, "Bean There");
        assertTrue(host.texts().containsAll(List.of("Date with Ben", "Ben proposed a date. Pick a time that suits you.",
                DateUtil.getLongDateString(1893578400000L))));
        // com2 picks the second of the offered times, which is stored as confirmedChoice "2".
        Ui.tap(host, R.id.com2);
        Ui.tap(host, "Confirm");
        JsonObject dp1 = proposal("dp1");
        assertEquals("Confirmed", dp1.get("category").getAsString());
        assertEquals("2", dp1.get("confirmedChoice").getAsString());
        assertEquals("p2", dp1.get("respondingProfileId").getAsString());

        Ui.tap(host, "Rate us");
        // Choosing "Rate us" records "Ok" under p1's promptReviews and opens the Play Store page,
        // read from the last external intent.
        assertEquals("Ok", Host.backend().data().getAsJsonObject("profiles").getAsJsonObject("p1")
                .getAsJsonObject("promptReviews").get("dateConfirmationPromptReview").getAsString());
        assertEquals("https://play.google.com/store/apps/details?id=co.bririnix",
                host.external.get(host.external.size() - 1).getDataString());
        // The newly confirmed dp1 is listed first under CONFIRMED, above Tea Leaf.
        assertTrue(Ui.page(host, 2).startsWith("CONFIRMED|Ben|Bean There|Ben|Tea Leaf"));
    }

    /**
     * Rejects dp1 with a reason and checks that it moves to the declined section.
     */
    @Test
    public void pendingRejectWithReason() throws Exception {
        Host host = Host.start();
        Ui.datebook(host, "fb-token-alice", "1001");
        Ui.tapOnPage(host, 1, "Bean There");
        Ui.tap(host, "Reject");
        assertTrue(host.texts().contains("Why are you declining?"));
        Ui.tap(host, "Other reasons");
        Ui.tap(host, "Submit");
        JsonObject dp1 = proposal("dp1");
        assertTrue(dp1.get("rejected").getAsBoolean());
        // The server keeps the reason key "other", not the label shown to the user; see
        // reasonKeysMapToLabels.
        assertEquals("other", dp1.get("rejectedReasons").getAsString());

        // The awaiting-your-confirmation section is gone once dp1 leaves it, and dp1 is listed
        // first under DECLINED.
        assertEquals("AWAITING THEIR REPLY|Ben|Botanic Gardens|DECLINED|Ben|Bean There|Ben|Marina Walk", Ui.page(host, 1));
        Ui.tapOnPage(host, 1, "Marina Walk");
        // The detail of an earlier declined proposal shows the label for its stored reason.
        assertTrue(host.texts().containsAll(List.of("Reason", "I don't like the place")));
    }

    /** A proposal changed meanwhile (error.version) is reloaded; then it is re-proposed at a new place. */
    @Test
    public void versionClashReloadsThenNewPlace() throws Exception {
        Host host = Host.start();
        Ui.datebook(host, "fb-token-alice", "1001");
        Ui.tapOnPage(host, 1, "Bean There");
        // Meanwhile Ben moves the third time.
        put("dateProposal/dp1", "p2|Zr4Tn8Lw", "{\"version\":\"1\",\"repropose\":true,\"thirdChoiceDateTime\":\"1893751200000\"}");
        Ui.tap(host, R.id.com1);
        Ui.tap(host, "Confirm");
        assertTrue(host.texts().containsAll(List.of("Oops", Ui.string(R.string.propose_set_submited))));
        Ui.tap(host, "OK");
        // Dismissing the error refetches dp1, which is still Pending.
        assertTrue(Host.backend().requests().contains("GET dateProposal/dp1"));
        assertEquals("Pending", proposal("dp1").get("category").getAsString());
        Ui.tapOnPage(host, 1, "Bean There");
        assertTrue(host.texts().contains(DateUtil.getLongDateString(1893751200000L)));

        Ui.tap(host, "Propose new time");
        // Answering "No" goes straight on to picking a place.
        Ui.tap(host, "No");
        Ui.tap(host, "OUTDOORS");
        Ui.tap(host, "Marina Walk");
        Ui.tap(host, "Update");
        Ui.tap(host, "Confirm");
        JsonObject dp1 = proposal("dp1");
        // da4 is Marina Walk. Because alice re-proposed, she becomes fromProfileId and the
        // proposal is Pending again.
        assertEquals("da4", dp1.get("dateActivityId").getAsString());
        assertEquals("p1", dp1.get("fromProfileId").getAsString());
        assertEquals("Pending", dp1.get("category").getAsString());
        assertTrue(Ui.page(host, 1).startsWith("AWAITING THEIR REPLY|Ben|Marina Walk"));
    }

    /**
     * Opens the confirmed Tea Leaf date, visits its profile, Q&A chat and free chat, returning
     * with back after each, then cancels it and starts a new date from the cancelled one.
     */
    @Test
    public void upcomingDetail() throws Exception {
        Host host = Host.start();
        Ui.datebook(host, "fb-token-alice", "1001");
        Ui.tapOnPage(host, 2, "Tea Leaf");
        assertTrue(host.texts().containsAll(List.of("Date with Ben", DateUtil.getLongDateString(1893589200000L), "Cancel date", "Reschedule")));
        Ui.tap(host, R.id.layout_profile);
        assertTrue(host.texts().contains("Cyclist and amateur cook."));
        back(host);
        Ui.tap(host, R.id.layout_qachat);
        assertTrue(host.texts().containsAll(List.of("Ben", "To match", "To me")));
        back(host);
        Ui.tap(host, R.id.layout_freechat);
        assertTrue(host.texts().contains("No messages yet. Say hi!"));
        back(host);

        Ui.tap(host, "Cancel date");
        Ui.tap(host, "Something came up");
        JsonObject dp5 = proposal("dp5");
        assertEquals("Cancelled", dp5.get("category").getAsString());
        // As with rejections, the stored reason is the key, and the label is shown in the detail
        // as "Cancelled:Something came up".
        assertEquals("somethingCameUp", dp5.get("cancelledReasons").getAsString());
        assertEquals("CANCELLED|Ben|Tea Leaf|Ben|Jazz Corner", Ui.page(host, 2));
        Ui.tapOnPage(host, 2, "Tea Leaf");
        assertTrue(host.texts().contains("Cancelled:Something came up"));
        Ui.tap(host, "Schedule a new date");
        assertTrue(host.texts().containsAll(List.of("Pick a location", "CAFE", "OUTDOORS")));
    }

    /**
     * Reschedules the confirmed dp5 by changing only its first time, then checks that it returns
     * to Pending.
     */
    @Test
    public void upcomingRescheduleNewTimes() throws Exception {
        Host host = Host.start();
        Ui.datebook(host, "fb-token-alice", "1001");
        Ui.tapOnPage(host, 2, "Tea Leaf");
        Ui.tap(host, "Reschedule");
        Ui.tap(host, "Yes");
        Ui.tap(host, R.id.date1);
        // chooseTime returns the millis it set: two days ahead at 18:30.
        long first = Ui.chooseTime(host, Ui.inTwoDays(18, 30));
        Ui.tap(host, "Update");
        Ui.tap(host, "Confirm");
        JsonObject dp5 = proposal("dp5");
        assertEquals("Pending", dp5.get("category").getAsString());
        assertEquals(first, dp5.get("firstChoiceDateTime").getAsLong());
        // The second choice keeps 1893589200000, the confirmed time shown in upcomingDetail, and
        // the place stays da3.
        assertEquals(1893589200000L, dp5.get("secondChoiceDateTime").getAsLong());
        assertEquals("da3", dp5.get("dateActivityId").getAsString());
        assertTrue(Ui.page(host, 1).contains("AWAITING THEIR REPLY|Ben|Tea Leaf|Ben|Botanic Gardens"));
        assertFalse(Ui.page(host, 2).contains("Tea Leaf"));
    }

    /** The server keeps reason keys; the app shows the label at the same place in the arrays. */
    @Test
    public void reasonKeysMapToLabels() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        String[][] arrays = {
                app.getResources().getStringArray(R.array.array_rejection_reasons_key), app.getResources().getStringArray(R.array.array_rejection_reasons),
                app.getResources().getStringArray(R.array.array_cancel_reasons_key), app.getResources().getStringArray(R.array.array_cancel_reasons)};
        // Keys and labels must have equal lengths, so that index i of one array matches index i of
        // the other.
        assertEquals(arrays[0].length, arrays[1].length);
        assertEquals(arrays[2].length, arrays[3].length);
        for (int i = 0; i < arrays[0].length; i++) {
            assertEquals(arrays[1][i], app.getRejectReason(app, arrays[0][i]));
        }
        for (int i = 0; i < arrays[2].length; i++) {
            assertEquals(arrays[3][i], app.getCancelReason(app, arrays[2][i]));
        }
        // A key in neither array maps to an empty string.
        assertEquals("", app.getCancelReason(app, "unknown"));
    }

    /**
     * Scans "dateProposals" for the id and throws an AssertionError naming it when it is absent,
     * so the test fails with the id instead of a null.
     */
    private static JsonObject proposal(String id) {
        for (com.google.gson.JsonElement e : Host.backend().data().getAsJsonArray("dateProposals")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /** The other person's app changing a proposal. */
    private static void put(String path, String authValue, String body) throws Exception {
        // The auth value goes in the "av" query parameter with "|" percent-encoded as %7c. The
        // path is appended to the backend's API root.
        HttpRequest request = HttpRequest.newBuilder(URI.create(Host.backend().getApiRoot() + path + "?av=" + authValue.replace("|", "%7c")))
                .header("Content-Type", "application/json").PUT(HttpRequest.BodyPublishers.ofString(body)).build();
        // Anything other than 200 fails the test at this point, before the app is touched.
        assertEquals(200, HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    /**
     * Settling after back lets the previous screen resume before the next tap.
     */
    private static void back(Host host) {
        host.top().onBackPressed();
        host.settle();
    }

    /**
     * Returns the count only when its parent is VISIBLE and the count itself is shown on screen
     * (isShown also checks every ancestor). Otherwise it returns "", so a hidden badge reads as
     * empty and not as its leftover text.
     */
    private static String badge(View tab, int id) {
        TextView count = tab.findViewById(id);
        return ((View) count.getParent()).getVisibility() == View.VISIBLE && count.isShown() ? count.getText().toString() : "";
    }
}
