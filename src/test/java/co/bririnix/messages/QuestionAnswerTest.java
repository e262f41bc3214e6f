/*
 * Checks the Q&A tab in two parts. The first is the list of mutual likes with paged Q&A
 * conversations. The second is a Q&A chat with a match, where the user answers by swiping to the
 * answers, asks from the question picker and opens date proposals. Events the app sends are read
 * from a Peer for the match, and page loads show as repeated GET conversation/listQA requests in
 * the backend log. pullDown turns on real view animations and draws frames, because the refresh
 * starts only when the spinner's animation ends.
 */
package co.bririnix.messages;

import static co.bririnix.messages.Ui.drag;
import static co.bririnix.messages.Ui.row;
import static co.bririnix.messages.Ui.screen;
import static co.bririnix.messages.Ui.tab;
import static co.bririnix.messages.Ui.tap;
import static co.bririnix.messages.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

import java.util.Collections;
import java.util.List;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.activities.MainActivity;

/** Tab 2: the Q&A list and the Q&A chat with a match, against the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuestionAnswerTest {

    @Test
    public void qaListShowsMutualLikesAndPagesConversations() throws Exception {
        Host host = Host.start();
        Peer daniel = Peer.connect(host, "p4", "Daniel");
        // Daniel sends a question before Alice signs in, with no conversation id, so the first
        // page already shows his conversation with one unread question.
        daniel.emit("chat:messageWithQuestion", null, "p1", "d-1", "Coffee or tea?", "Q", "q2");
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        tab(host, main, 2);
        List<String> texts = screen(host);
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, List.of("Ben", "Daniel", "Coffee or tea?", "1")) >= 0);
        assertFalse(texts.contains("What is your ideal weekend?"));

        View swipe = main.findViewById(R.id.swipe_ly);
        // An upward drag on the swipe layout scrolls the list to its end, which loads page 2.
        drag(swipe, 300, 500, 300, 100);
        host.until("page 2", () -> screen(host).contains("What is your ideal weekend?"));
        assertTrue(screen(host).contains("Coffee or tea?"));

        pullDown(host, main, swipe);
        // The pull-down reloads from the first page, dropping page 2's conversation.
        assertFalse(screen(host).toString(), screen(host).contains("What is your ideal weekend?"));
        // Three list requests: the first page, page 2 and the refresh.
        assertEquals(3, Collections.frequency(Host.backend().requests(), "GET conversation/listQA/p1"));
    }

    @Test
    public void qaChatAnswersAsksAndProposesADate() throws Exception {
        Host host = Host.start();
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        Peer ben = Peer.connect(host, "p2", "Ben");
        tab(host, main, 2);
        row(host, main.findViewById(R.id.qa_conversation_list), "Ben");
        assertTrue(screen(host).contains("No questions yet"));

        // A right-to-left drag on the question shows its answer choices.
        drag(main.findViewById(R.id.question_layout), 600, 300, 100, 300);
        host.settle();
        tap(host, text(main, "Outdoors"));
        JSONArray answer = ben.next("chat:messageWithQuestion");
        // An answer has kind A at position 5, the answer id q1a1 at 6 and, at 7, the id of the
        // question message it answers.
        assertEquals("c1 p1 Outdoors A q1a1 m3", answer.getString(0) + " " + answer.getString(1) + " " + answer.getString(3)
                + " " + answer.getString(5) + " " + answer.getString(6) + " " + answer.getString(7));
        assertFalse(screen(host).contains("Tap an answer to reply."));

        tap(host, main.findViewById(R.id.rbtn_to));
        tap(host, main.findViewById(R.id.ask_question_tv));
        tap(host, QuestionsTest.question(main, "Coffee or tea?").iv);
        tap(host, main.findViewById(R.id.baseTextBtn));
        // Sending is delayed, so half a second passes before reading the event.
        host.pass(500);
        JSONArray question = ben.next("chat:messageWithQuestion");
        assertEquals("Coffee or tea? Q q2", question.getString(3) + " " + question.getString(5) + " " + question.getString(6));
        assertTrue(screen(host).contains("Q: Coffee or tea?"));

        // Ben's answer names, at position 7, the message id of Alice's question (position 2 of
        // what she sent).
        ben.emit("chat:messageWithQuestion", "c1", "p1", "b-1", "Tea", "A", "q2a2", question.getString(2));
        host.until("Ben's answer", () -> screen(host).contains("Tea"));

        tap(host, main.findViewById(R.id.btn_propose));
        assertTrue(screen(host).toString(), screen(host).containsAll(List.of("CAFE", "OUTDOORS")));
    }

    /**
     * A pull down over the view: the finger drags down, then the screen is drawn until the refresh spinner has
     * settled (its end starts the refresh) and the list animations have run out.
     */
    private static void pullDown(Host host, android.app.Activity activity, View view) throws Exception {
        ShadowView.setUseRealViewAnimations(true);
        try {
            // Downward drag from near the top, as a finger pulling to refresh.
            drag(view, 300, 100, 300, 800);
            // 60 frames of 16 ms each let the spinner settle and the refresh start.
            Ui.frames(host, activity, 60);
            host.pass(1000);
        } finally {
            // The animation flag is static in Robolectric, so it is switched off again even when
            // the pull fails.
            ShadowView.setUseRealViewAnimations(false);
        }
    }
}
