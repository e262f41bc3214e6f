/*
 * Sends GCM payloads through Pushes.push and checks what the app does with each message type, as a
 * notification while backgrounded and in place while in front. Effects are read from the backend's
 * request log, the content fragment, shown texts, posted notifications and UserSession.
 * requestsSince slices the log from a size taken before a push, so only that push's requests are
 * judged. Each test starts its own host and signs in as profile p1 first.
 */
package co.bririnix.push;

import static co.bririnix.push.Pushes.background;
import static co.bririnix.push.Pushes.content;
import static co.bririnix.push.Pushes.notification;
import static co.bririnix.push.Pushes.push;
import static co.bririnix.push.Pushes.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.fragment.datebook.DateBookPendingFragment;
import co.bririnix.fragment.messages.FreeChatFragment;
import co.bririnix.fragment.messages.MessagesFragment;
import co.bririnix.fragment.messages.QuestionChatFragment;

/** Jobs 2-4: pushes in the background (notifications), in front (in place), and the special messages. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * from must not exceed the log's current size, or subList throws.
     */
    private static List<String> requestsSince(int from) {
        List<String> all = Host.backend().requests();
        return all.subList(from, all.size());
    }

    @Test
    public void aChatMessageInTheBackgroundIsANotificationThatOpensTheChat() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        background(host);
        int before = Host.backend().requests().size();

        // A free chat (qaType N) from p2 while backgrounded; p1's match list is still fetched.
        push(host, "messageType", "chat:message", "message", "Ben: Free on Saturday?", "opposingProfileId", "p2", "qaType", "N");
        assertTrue(requestsSince(before).contains("GET profileMatches/p1"));

        // Tapping launches the notification's saved intent, which must land on the free chat
        // showing the sender's name.
        tap(host, "Ben: Free on Saturday?");
        assertTrue(content(host) instanceof FreeChatFragment);
        assertTrue(host.texts().contains("Ben"));
    }

    @Test
    public void aChatMessageInFrontOpensTheChatAndReloadsMatches() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        int before = Host.backend().requests().size();

        // With the app in front, qaType Q switches the content frame straight to the question
        // chat.
        push(host, "messageType", "chat:message", "message", "Ben asked you a question", "opposingProfileId", "p2", "qaType", "Q");

        assertTrue(content(host) instanceof QuestionChatFragment);
        assertTrue(requestsSince(before).contains("GET profileMatches/p1"));
        // Handled in place, so no notification carries its text.
        assertNull(notification("Ben asked you a question"));
    }

    @Test
    public void notificationsOpenTheScreenOfTheirMessageType() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        // Each row holds the payload without its text, the expected fragment class (null skips
        // that check) and whether the text is still on screen after the tap. The third row differs
        // from the first only in opposingProfileId p3, which lands on the message list instead of
        // a chat.
        Object[][] cases = {
                // payload; the screen the tap opens; whether an alert shows the message
                {new String[] {"messageType", "chat:message", "opposingProfileId", "p2"}, FreeChatFragment.class, false},
                {new String[] {"messageType", "chat:message", "opposingProfileId", "p2", "qaType", "A"}, QuestionChatFragment.class, false},
                {new String[] {"messageType", "chat:message", "opposingProfileId", "p3"}, MessagesFragment.class, false},
                {new String[] {"messageType", "administratorMessage", "opposingProfileId", "p2"}, FreeChatFragment.class, true},
                {new String[] {"messageType", "dp:new", "dateProposalId", "dp1"}, DateBookPendingFragment.class, true},
                {new String[] {"messageType", "profileMatch:new"}, null, true},
                {new String[] {"messageType", "qa:answered"}, null, true},
        };
        for (int i = 0; i < cases.length; i++) {
            String[] payload = (String[]) cases[i][0];
            String message = "message " + i;
            // The text is appended as the last pair and differs per row ("message 0", "message 1",
            // ...), so tap finds this row's notification and not an earlier one.
            String[] full = java.util.Arrays.copyOf(payload, payload.length + 2);
            full[payload.length] = "message";
            full[payload.length + 1] = message;
            // Backgrounding before each push makes it post a notification instead of being handled
            // in place.
            background(host);
            push(host, full);
            tap(host, message);
            if (cases[i][1] != null) {
                assertEquals(message, cases[i][1], content(host).getClass());
            }
            assertEquals(message, cases[i][2], host.texts().contains(message));
        }

        background(host);
        // The match screen's "Ask him a question" button must lead to the question chat.
        push(host, "messageType", "profileMatch:matched", "profileMatchId", "pm4", "message", "It's a match!");
        tap(host, "It's a match!");
        Pushes.clickText(host, "Ask him a question");
        assertTrue(content(host) instanceof QuestionChatFragment);

        background(host);
        // Neither a text-less qa:answered nor a profileMatch:blocked may post anything, so the
        // count must stay the same.
        int posted = Pushes.notificationCount();
        push(host, "messageType", "qa:answered");
        push(host, "messageType", "profileMatch:blocked", "profileMatchId", "pm2", "message", "blocked");
        assertEquals(posted, Pushes.notificationCount());
    }

    /** What Ben's app sends to the backend (his token), e.g. "profileMatch/block/pm2/p2". */
    private static void asBen(String path) throws Exception {
        // Goes straight to the backend over HTTP, not through the app, so the server-side change
        // exists before the push about it arrives; any status other than 200 fails the test.
        URL url = new URL(Host.backend().getApiRoot() + path + "?p=Android&av=p2%7cZr4Tn8Lw");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void specialMessagesChangeStateWithoutAlerts() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        UserSession session = UserSession.getSession();
        push(host, "messageType", "chat:message", "message", "Ben asked you a question", "opposingProfileId", "p2", "qaType", "Q");
        // One reference is kept because the same view must change visibility as later pushes
        // arrive while the chat stays open.
        View blocked = host.top().findViewById(R.id.block_middle_line);
        assertEquals(View.GONE, blocked.getVisibility());

        asBen("profileMatch/block/pm2/p2");
        // notifiedProfileId p1 is the signed-in profile, so the block line shows.
        push(host, "messageType", "profileMatch:blocked", "profileMatchId", "pm2", "notifiedProfileId", "p1", "message", "Ben blocked you");
        assertEquals(View.VISIBLE, blocked.getVisibility());
        asBen("profileMatch/unblock/pm2/p2");
        push(host, "messageType", "profileMatch:unblocked", "profileMatchId", "pm2", "notifiedProfileId", "p1", "message", "Ben unblocked you");
        assertEquals(View.GONE, blocked.getVisibility());
        // Addressed to p9, not p1, so the line must stay hidden.
        push(host, "messageType", "profileMatch:blocked", "profileMatchId", "pm2", "notifiedProfileId", "p9", "message", "for Chloe");
        assertEquals(View.GONE, blocked.getVisibility());

        int before = Host.backend().requests().size();
        // A deactivation must reload p1's matches.
        push(host, "messageType", "opposingProfile:deactivate", "message", "Ben left");
        assertTrue(requestsSince(before).contains("GET profileMatches/p1"));

        // The store id is recorded, while the force flag is already false again once the push has
        // settled, which the assertion message puts down to the purchase query taking it.
        push(host, "messageType", "consumePurchasables", "storeId", "spark_5", "profileId", "p1", "message", "consume");
        assertEquals("spark_5", session.getForceConsumeStoreId());
        assertFalse("the purchase query took the flag", session.isForceConsume());

        // Two rejections starting from 1 end at 0, so the count stops at zero instead of reaching
        // -1.
        session.setUserCreatedQuestions(1);
        push(host, "messageType", "qa:notApproved", "message", "Your question was not approved");
        push(host, "messageType", "qa:notApproved", "message", "Your question was not approved");
        assertEquals(0, session.getUserCreatedQuestions());

        // None of these special messages may leave its text on screen.
        for (String text : new String[] {"Ben blocked you", "Ben unblocked you", "Ben left", "consume"}) {
            assertFalse(text, host.texts().contains(text));
        }
    }
}
