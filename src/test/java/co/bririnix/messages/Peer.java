/*
 * Connects a socket.io client to the chat server at the bririnix.chat.url system property and
 * registers it as one profile. Each event it listens for is recorded as its name followed by the
 * argument array's text. Tests send events with emit and read what the app sent with next, which
 * hands out the events of each name in arrival order, one per call, waiting through the Host until
 * the next one exists. Callbacks are posted to the main looper, so received only grows while the
 * host lets that looper run.
 */
package co.bririnix.messages;

import android.os.Handler;
import android.os.Looper;

import com.koushikdutta.async.http.socketio.SocketIOClient;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import co.bririnix.Host;

/** The other profile of a chat: a plain socket.io client registered at the chat stand-in as that profile. */
final class Peer {
    /**
     * Only these event names are recorded; next can wait only for one of them.
     */
    private static final String[] EVENTS = {"chat:messageWithQuestion", "chat:typing.started", "chat:typing.stopped",
            "chat:messages.read", "chat:conversation.started"};
    /** Every event received, as "name[args]". */
    final List<String> received = new ArrayList<>();
    /**
     * For each event name, how many events next has already handed out.
     */
    private final java.util.Map<String, Integer> taken = new java.util.HashMap<>();
    private Host host;
    private SocketIOClient client;

    static Peer connect(Host host, String profileId, String name) {
        Peer peer = new Peer();
        peer.host = host;
        SocketIOClient.connect(System.getProperty("bririnix.chat.url"), (e, client) -> {
            for (String event : EVENTS) {
                // Listeners are attached before registering, so events sent right after
                // registration are recorded too.
                client.on(event, (n, args, ack) -> peer.received.add(n + args));
            }
            client.emit("chat:register", new JSONArray().put(profileId).put(name).put(new JSONArray()).put(true));
            peer.client = client;
        }, new Handler(Looper.getMainLooper()));
        // connect returns only once the callback has stored the client, so emit and close can use
        // it.
        host.until("the chat connection of " + name, () -> peer.client != null);
        host.settle();
        return peer;
    }

    void emit(String event, Object... args) {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.put(arg);
        }
        client.emit(event, array);
    }

    /** The arguments of the next event of that name, waiting for it to arrive. */
    JSONArray next(String event) throws Exception {
        // merge returns the new count, so the first call for a name reads index 0 and the second
        // reads index 1.
        int index = taken.merge(event, 1, Integer::sum) - 1;
        host.until(event + " at " + received, () -> of(event).size() > index);
        // Cutting the name off leaves the "[...]" text of the arguments, which is parsed back into
        // an array.
        return new JSONArray(of(event).get(index).substring(event.length()));
    }

    private List<String> of(String event) {
        List<String> found = new ArrayList<>();
        for (String e : new ArrayList<>(received)) {
            // The name must be followed by "[", so a name that is the start of a longer one does
            // not match.
            if (e.startsWith(event + "[")) {
                found.add(e);
            }
        }
        return found;
    }

    void close() {
        client.disconnect();
    }
}
