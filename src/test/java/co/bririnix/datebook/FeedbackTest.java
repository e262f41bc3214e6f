/*
 * Covers feedback for past dates. quickFeedbackFromPush delivers a feedback push to
 * GCMIntentService, opens the notification it posts and answers the in-app check. questionnaire
 * fills in the detailed form for dp9 and checks that it reopens read-only. Both tests log in as
 * alice (p1) and read results from the backend's stored proposals through proposal.
 */
package co.bririnix.datebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import co.bririnix.GCMIntentService;
import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.activities.MainActivity;
import co.bririnix.utils.text.DateUtil;

/** Jobs 6 and 7: quick feedback after a past date, and the detailed questionnaire. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FeedbackTest {

    /**
     * The check shown for dp2 after its feedback push; quickFeedbackFromPush expects it exactly
     * once, then gone after submitting.
     */
    private static final String CHECK = "Did your date with Ben at Picnic lawn by the lake take place?";

    @Test
    public void quickFeedbackFromPush() throws Exception {
        Host host = Host.start();
        MainActivity main = Ui.datebook(host, "fb-token-alice", "1001");
        // The user leaves the app; a dp:feedback:new push arrives and its notification is tapped.
        host.stack.get(host.stack.size() - 1).pause().stop();
        // The intent is addressed straight to GCMIntentService with the receive action; the extras
        // carry the message type, proposal id and text.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(Host.app(), GCMIntentService.class)
                .putExtra("messageType", "dp:feedback:new").putExtra("dateProposalId", "dp2")
                .putExtra("message", "How was your date with Ben?");
        Host.app().startService(push);
        host.settle();
        List<Notification> shown = Shadows.shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The notification posted last is the one for this push.
        Notification notification = shown.get(shown.size() - 1);
        assertEquals("How was your date with Ben?", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        host.settle();
        // Opening the notification returns to the same MainActivity instance rather than a new
        // one.
        assertEquals(main, host.top());
        assertEquals(1, Collections.frequency(host.texts(), CHECK));

        Ui.tap(host, "OK");
        // "OK" and then "Yes" answer that the date took place, which opens the rating and comment
        // form.
        Ui.tap(host, "Yes");
        ((RatingBar) Ui.byId(host, R.id.ratingBar)).setRating(4);
        Ui.type(host, R.id.comment_edit, "Great picnic");
        Ui.tap(host, "Submit");
        assertFalse(host.texts().contains(CHECK));
        // Feedback is stored on dp2 under "feedbacks", keyed by the giver's profile id, p1.
        JsonObject given = proposal("dp2").getAsJsonObject("feedbacks").getAsJsonObject("p1");
        assertTrue(given.get("dateHappened").getAsBoolean());
        assertEquals(4f, given.get("dateRating").getAsFloat(), 0f);
        assertEquals("Great picnic", given.get("comment").getAsString());

        // Switching the navigator away and back reloads the datebook. dp2's date then appears as
        // the third FEEDBACK SUBMITTED entry, and the trailing pipe shows that more text follows
        // it.
        main.setSelectedNavigator(0);
        host.settle();
        main.setSelectedNavigator(3);
        host.settle();
        assertTrue(Ui.page(host, 3).contains("FEEDBACK SUBMITTED|Ben|" + DateUtil.getDateString(1701086400000L)
                + "|Ben|" + DateUtil.getDateString(1700572800000L) + "|Ben|" + DateUtil.getDateString(1700100000000L) + "|"));
    }

    @Test
    public void questionnaire() throws Exception {
        Host host = Host.start();
        Ui.datebook(host, "fb-token-alice", "1001");
        String before = Ui.page(host, 3);
        Ui.tapOnPage(host, 3, "Upgrade to premium to see this feedback.");
        // Tapping the premium upsell leaves page 3 exactly as it was.
        assertEquals(before, Ui.page(host, 3));

        String dp9 = DateUtil.getDateString(1701086400000L);
        Ui.tapOnPage(host, 3, dp9);
        assertTrue(host.texts().containsAll(List.of("Date with Ben", "Send", "Question 1", "PERSONALITY")));
        Ui.tap(host, "Send");
        // Sending with questions unanswered only shows the not-finished toast.
        assertEquals(Ui.string(R.string.datefeedback_qestion_not_finish), Ui.toast());
        Ui.pick(host, R.id.gvq1, 1);
        // gvq1 takes several answers. Positions 1 and 2 are sent as "personality|humour", compared
        // below as a set, so their order does not matter.
        Ui.pick(host, R.id.gvq1, 2);
        Ui.pick(host, R.id.gvq2, 3);
        Ui.pick(host, R.id.q4_1_gv, 0);
        Ui.pick(host, R.id.q6_1_gv, 0);
        Ui.pick(host, R.id.q6_2_gv, 2);
        Ui.pick(host, R.id.q7_1_gv, 1);
        Ui.pick(host, R.id.q8_1_gv, 0);
        Ui.pick(host, R.id.q8_2_gv, 1);
        ((SeekBar) Ui.byId(host, R.id.q3_1_seekbar)).setProgress(3);
        Ui.type(host, R.id.q8_3_edt, "Good listener");
        Ui.tap(host, "Send");

        // The first entry in dp9's "dateProposalFeedbacks" is the one just sent.
        JsonObject sent = proposal("dp9").getAsJsonArray("dateProposalFeedbacks").get(0).getAsJsonObject();
        assertEquals(Set.of("personality", "humour"), Set.of(sent.get("q1_1").getAsString().split("\\|")));
        assertEquals("conversation", sent.get("q2_1").getAsString());
        assertEquals(4, sent.get("q3_1").getAsInt());
        assertEquals("split", sent.get("q6_2").getAsString());
        assertEquals("likely", sent.get("q8_2").getAsString());
        assertEquals("Good listener", sent.get("q8_3").getAsString());
        assertEquals("p1", sent.get("profileId").getAsString());

        // Sent now, or sent before (the server's record): either way it opens read-only.
        Ui.tapOnPage(host, 3, dp9);
        assertTrue(host.texts().containsAll(List.of("PERSONALITY", "HUMOUR", "CONVERSATION", "Good listener")));
        assertFalse(host.texts().contains("Send"));
        host.top().onBackPressed();
        host.settle();
        // This earlier date already has feedback in the server's data, so it opens read-only with
        // the saved answers.
        Ui.tapOnPage(host, 3, DateUtil.getDateString(1700572800000L));
        assertTrue(host.texts().containsAll(List.of("VERY LIKELY", "Easy to talk to.")));
        assertFalse(host.texts().contains("Send"));
    }

    /**
     * Same lookup as in DatebookTest: a linear scan by id that fails with the id when it is
     * absent.
     */
    private static JsonObject proposal(String id) {
        for (com.google.gson.JsonElement e : Host.backend().data().getAsJsonArray("dateProposals")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }
}
