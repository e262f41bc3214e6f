/*
 * Drives the chat tab of the signed-in main activity under Robolectric. It checks what the user
 * sees against two other records: the requests the backend logged and the events that Peer clients
 * receive over socket.io. Each test starts its own Host, signs in, connects Peer clients as the
 * other profiles where needed, then selects tab 4 and opens rows through Ui helpers that settle
 * the host after each action. Events from the other side arrive asynchronously, so tests emit them
 * from a Peer and wait with host.until. The app's outgoing events are read back in arrival order
 * with Peer.next.
 */
package co.bririnix.messages;

import static co.bririnix.messages.Ui.badge;
import static co.bririnix.messages.Ui.first;
import static co.bririnix.messages.Ui.row;
import static co.bririnix.messages.Ui.screen;
import static co.bririnix.messages.Ui.tab;
import static co.bririnix.messages.Ui.tap;
import static co.bririnix.messages.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.activities.MainActivity;

/** Tab 4: the chat list, the love-assistant chat and free chat with a match, against the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void chatListShowsLoveAssistantAndMatchesWithLastMessageAndUnread() throws Exception {
        Host host = Host.start();
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        tab(host, main, 4);

        // Opening the tab requests the chat list for p1, the signed-in profile's id, which also
        // appears as the second argument of the chat events below.
        assertTrue(Host.backend().requests().contains("GET conversation/listChat/p1"));
        List<String> texts = screen(host);
        // indexOfSubList needs these texts back to back in screen order. So the assistant row
        // shows its name, its last message and an unread count of 1, and is directly followed by
        // Ben's row with his last message.
        assertTrue(texts.toString(), Collections.indexOfSubList(texts,
                List.of("Love Assistant", "Welcome! Ask me anything about dating here.", "1", "Ben", "Hi Ben!")) >= 0);
    }

    @Test
    public void loveAssistantChatSendsShowsTypingAndReadTicksAndCopies() throws Exception {
        Host host = Host.start();
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        // The peer connects before the chat opens, so the read receipt sent on opening reaches it.
        Peer lola = Peer.connect(host, "p3", "Lola");
        tab(host, main, 4);
        row(host, main.findViewById(R.id.mutual_like_list), "Love Assistant");
        // Opening the chat marks the unread message m4 as read; the event carries p1 and the array
        // of read message ids.
        assertEquals("[\"p1\",[\"m4\"]]", lola.next("chat:messages.read").toString());

        EditText input = first(main, EditText.class);
        Ui.type(host, input, "Where should we go?");
        assertEquals("[\"p1\"]", lola.next("chat:typing.started").toString());
        tap(host, main.findViewById(R.id.btn_send));
        JSONArray sent = lola.next("chat:messageWithQuestion");
        // Positions of the sent arguments: 0 is the conversation c2, 1 is p1, 3 is the text and 5
        // is the kind flag, which is N here and Q or A for questions and answers. Position 2 holds
        // the message id used for the read receipt below.
        assertEquals("c2 p1 Where should we go? N", sent.getString(0) + " " + sent.getString(1) + " " + sent.getString(3) + " " + sent.getString(5));
        // Right after sending, the last row of the list shows one tick; it changes only when a
        // read event names this message's id.
        assertEquals(R.drawable.icon_chat_1_tick, lastTick(main));

        lola.emit("chat:typing.started", "p1");
        host.settle();
        assertTrue(screen(host).contains("Typing…"));
        // The read event echoes the id that the app put at position 2 of the sent message, which
        // turns the tick into two.
        lola.emit("chat:messages.read", "p1", new JSONArray().put(sent.getString(2)));
        lola.emit("chat:typing.stopped", "p1");
        host.settle();
        assertFalse(screen(host).contains("Typing…"));
        assertEquals(R.drawable.icon_chat_2_tick, lastTick(main));

        // A long press on the message copies its text to the clipboard and shows a toast.
        text(main, "Where should we go?").performLongClick();
        host.settle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Where should we go?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // A web address in a message shows as a link.
        Ui.type(host, input, "See www.example.com");
        tap(host, main.findViewById(R.id.btn_send));
        CharSequence shown = text(main, "See www.example.com").getText();
        // getSpans over the whole shown text finds exactly one URLSpan, so the address was made
        // into a single link.
        assertEquals(1, new SpannableString(shown).getSpans(0, shown.length(), URLSpan.class).length);
    }

    @Test
    public void freeChatCarriesMessagesBothWaysThroughTheChatServer() throws Exception {
        Host host = Host.start();
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        Peer ben = Peer.connect(host, "p2", "Ben");
        tab(host, main, 4);
        // Ben's chat opens from the conversation list with his earlier message already loaded.
        row(host, main.findViewById(R.id.conversation_list), "Ben");
        assertTrue(screen(host).contains("Hi Alice, nice to match!"));

        Ui.type(host, first(main, EditText.class), "Dinner on Friday?");
        tap(host, main.findViewById(R.id.btn_send));
        JSONArray sent = ben.next("chat:messageWithQuestion");
        // The free chat with Ben is conversation c1 and uses the same argument positions as the
        // assistant chat.
        assertEquals("c1 p1 Dinner on Friday?", sent.getString(0) + " " + sent.getString(1) + " " + sent.getString(3));

        // An incoming message from Ben: conversation c1, p1, message id b-1, text, kind N and no
        // question id (null).
        ben.emit("chat:messageWithQuestion", "c1", "p1", "b-1", "Sounds good!", "N", null);
        host.until("Ben's answer", () -> screen(host).contains("Sounds good!"));
        // The extra settle after the text appears lets the read receipt for b-1 be sent before it
        // is checked.
        host.settle();
        assertEquals("[\"p1\",[\"b-1\"]]", ben.next("chat:messages.read").toString());
        // The first stored conversation contains the sent text, so the message reached the backend
        // data as well as Ben's client.
        JsonObject stored = Host.backend().data().getAsJsonArray("conversations").get(0).getAsJsonObject();
        assertTrue(stored.toString(), stored.toString().contains("\"content\":\"Dinner on Friday?\""));
    }

    @Test
    public void blockedMatchDisablesTheInput() throws Exception {
        Host host = Host.start();
        // The block is posted straight to the backend API before sign-in, so the app loads this
        // match already blocked.
        HttpURLConnection block = (HttpURLConnection) new URL(Host.backend().getApiRoot()
                + "profileMatch/block/pm2/p2?av=p2%7CZr4Tn8Lw").openConnection();
        block.setRequestMethod("POST");
        // Requiring 200 makes the test stop here if the block was not recorded.
        assertEquals(200, block.getResponseCode());
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        Peer ben = Peer.connect(host, "p2", "Ben");
        tab(host, main, 4);
        row(host, main.findViewById(R.id.conversation_list), "Ben");

        EditText input = first(main, EditText.class);
        assertFalse(input.isEnabled());
        assertEquals("Chat is closed", input.getHint().toString());
        // Tapping send on the disabled chat only shows a toast.
        tap(host, main.findViewById(R.id.btn_send));
        assertEquals("You can't send messages in this chat.", ShadowToast.getTextOfLatestToast());
        // Ben's client has received no message event.
        assertFalse(ben.received.toString(), ben.received.toString().contains("chat:messageWithQuestion"));

        tab(host, main, 2);
        row(host, main.findViewById(R.id.mutual_like_list), "Ben");
        // In the Q&A tab, tapping the blocked match shows a toast and leaves the Q&A list on
        // screen.
        assertEquals("You can no longer contact this user.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(host).contains("Q&A"));
    }

    @Test
    public void messagesArrivingElsewhereUpdateBadgesAndLists() throws Exception {
        Host host = Host.start();
        MainActivity main = (MainActivity) host.signIn("fb-token-alice", "1001");
        Peer ben = Peer.connect(host, "p2", "Ben");
        Peer lola = Peer.connect(host, "p3", "Lola");
        // No badge is shown before any message arrives.
        assertEquals("", badge(main, 4));

        ben.emit("chat:messageWithQuestion", "c1", "p1", "b-2", "Are you free tonight?", "N", null);
        // Ben's message arrives while another tab is open; the chat tab's badge counts it.
        host.until("the chat badge", () -> badge(main, 4).equals("1"));
        tab(host, main, 4);
        assertTrue(screen(host).toString(), Collections.indexOfSubList(screen(host), List.of("Ben", "Are you free tonight?", "1")) >= 0);
        ben.emit("chat:messageWithQuestion", "c1", "p1", "b-3", "See you at 8", "N", null);
        // A second message updates Ben's row in place while the tab is open: last message "See you
        // at 8", unread count 2.
        host.until("the chat list", () -> Collections.indexOfSubList(screen(host), List.of("Ben", "See you at 8", "2")) >= 0);

        row(host, main.findViewById(R.id.mutual_like_list), "Love Assistant");
        ben.emit("chat:messageWithQuestion", "c1", "p1", "b-4", "Or at 9?", "N", null);
        // While the assistant chat is open, a message for Ben's conversation is taken into the
        // session, not into the open chat.
        arrived(host, "p2", "Or at 9?");
        assertFalse(messages(main).contains("Or at 9?"));
        main.onBackPressed();
        host.settle();
        // Back on the list, Ben's unread count has gone up to 3 because his chat was never opened.
        assertTrue(screen(host).toString(), Collections.indexOfSubList(screen(host), List.of("Ben", "Or at 9?", "3")) >= 0);
        row(host, main.findViewById(R.id.conversation_list), "Ben");
        lola.emit("chat:messageWithQuestion", "c2", "p1", "l-1", "How did it go?", "N", null);
        // Lola's conversation c2 is the one shown as the Love Assistant row, as in the assistant
        // test above.
        arrived(host, "p3", "How did it go?");
        // Ben's open chat lists his earlier messages but not Lola's new one.
        assertTrue(messages(main).contains("Or at 9?"));
        assertFalse(messages(main).contains("How did it go?"));
        main.onBackPressed();
        host.settle();
        // Lola's message is now the last message on the Love Assistant row.
        assertTrue(screen(host).toString(), Collections.indexOfSubList(screen(host), List.of("Love Assistant", "How did it go?")) >= 0);

        tab(host, main, 2);
        // A message of kind Q with question id q3 shows up in the Q&A list of tab 2, not in the
        // chat list.
        ben.emit("chat:messageWithQuestion", "c1", "p1", "b-5", "Beach or mountains?", "Q", "q3");
        host.until("the Q&A list", () -> screen(host).contains("Beach or mountains?"));
    }

    /** Waits until the app has taken in this message from that profile. */
    private static void arrived(Host host, String from, String content) {
        // Polls the session's chat conversations, keyed by the sender's profile id. A profile with
        // no conversation yet gives null, which keeps the wait going.
        host.until(content, () -> {
            co.bririnix.models.ConversationModel c = co.bririnix.UserSession.getSession().getChatConversations().get(from);
            return c != null && content.equals(c.getMostRecentMessage());
        });
    }

    /** The messages of the chat on screen, those scrolled away included. */
    private static List<String> messages(MainActivity main) {
        ListView list = main.findViewById(R.id.list_message);
        List<String> out = new java.util.ArrayList<>();
        // Reads the adapter's items, cast to MessageModel, rather than the row views, so the count
        // does not depend on which rows are laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((co.bririnix.models.MessageModel) list.getAdapter().getItem(i)).getContent());
        }
        return out;
    }

    /**
     * Returns the drawable resource id of the status icon on the last laid-out row of the message
     * list.
     */
    private static int lastTick(MainActivity main) {
        ListView list = main.findViewById(R.id.list_message);
        ImageView tick = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.status_message);
        // The Robolectric shadow of the drawable records the resource id it was created from, so
        // the result can be compared with R.drawable values.
        return shadowOf(tick.getDrawable()).getCreatedFromResId();
    }
}
