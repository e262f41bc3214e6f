package co.bririnix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's chat server (not part of the app): socket.io 0.9 as the app's client
 * speaks it. GET or POST /socket.io/1/ answers "sid:60:60:websocket"; the WebSocket at
 * /socket.io/1/websocket/{sid} gets "1::" on open, then event frames 5:::{"name":..,"args":[..]}
 * and heartbeats "2::". chat:register maps the socket to a profile; messages, typing and read
 * receipts are relayed to the other profile's sockets, and messages are stored in the
 * BackendServer's conversations so that conversation/listChat and listQA show them.
 */
public class ChatServer {

    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket server;
    private volatile Store store;
    private final List<Peer> peers = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "chat-heartbeat");
        t.setDaemon(true);
        return t;
    });

    private ChatServer(ServerSocket server, Store store) {
        this.server = server;
        this.store = store;
    }

    /** Starts on 127.0.0.1 (port 0 = any free port), storing messages in the backend's data. */
    public static ChatServer start(int port, BackendServer backend) throws IOException {
        ChatServer chat = new ChatServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), backend.store);
        daemon(chat::accept, "chat-accept");
        chat.heartbeat.scheduleAtFixedRate(() -> chat.peers.forEach(p -> p.send("2::")), 30, 30, TimeUnit.SECONDS);
        return chat;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The value for ChatConfig.SERVER_URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * A fresh start that keeps the listening socket (binding its port again can fail while the old connections
     * close): every connection is dropped and messages go to this backend's data from now on.
     */
    public void restart(BackendServer backend) {
        peers.forEach(Peer::close);
        store = backend.store;
    }

    public void stop() {
        heartbeat.shutdownNow();
        try {
            server.close();
        } catch (IOException ignored) {
        }
        peers.forEach(Peer::close);
    }

    private static void daemon(Runnable task, String name) {
        Thread t = new Thread(task, name);
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                daemon(() -> serve(socket), "chat-socket");
            } catch (IOException e) {
                return;
            }
        }
    }

    private static final class Peer {
        final Socket socket;
        final OutputStream out;
        volatile String profileId;

        Peer(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(String text) {
            frame(0x1, text.getBytes(StandardCharsets.UTF_8));
        }

        synchronized void frame(int opcode, byte[] payload) {
            try {
                out.write(0x80 | opcode);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else if (payload.length < 65536) {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length);
                } else {
                    out.write(127);
                    for (int shift = 56; shift >= 0; shift -= 8) out.write((int) ((long) payload.length >> shift));
                }
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String requestLine = line(in);
            if (requestLine == null || requestLine.split(" ").length < 2) return;
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                if (colon > 0) headers.put(header.substring(0, colon).trim().toLowerCase(Locale.US), header.substring(colon + 1).trim());
            }
            String path = requestLine.split(" ")[1];
            if ("websocket".equalsIgnoreCase(headers.get("upgrade")) && path.startsWith("/socket.io/1/websocket/")) {
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((headers.get("sec-websocket-key") + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                Peer peer = new Peer(s);
                peers.add(peer);
                try {
                    peer.send("1::");
                    for (String packet = message(in, peer); packet != null; packet = message(in, peer)) onPacket(peer, packet);
                } finally {
                    peers.remove(peer);
                }
            } else {
                in.skipNBytes(Long.parseLong(headers.getOrDefault("content-length", "0")));
                boolean handshake = path.startsWith("/socket.io/1");
                byte[] body = (handshake ? UUID.randomUUID().toString().replace("-", "") + ":60:60:websocket" : "")
                        .getBytes(StandardCharsets.ISO_8859_1);
                out.write(((handshake ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: text/plain\r\n"
                        + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
            }
        } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
            if (!(e instanceof IOException)) e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return null;
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** The next text message of the WebSocket (answering pings), or null once it closes. */
    private static String message(InputStream input, Peer peer) throws IOException {
        DataInputStream in = new DataInputStream(input);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        while (true) {
            int b0 = in.read();
            if (b0 < 0) return null;
            int b1 = in.readUnsignedByte();
            long length = b1 & 0x7F;
            if (length == 126) length = in.readUnsignedShort();
            else if (length == 127) length = in.readLong();
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) in.readFully(mask);
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
            int opcode = b0 & 0x0F;
            if (opcode == 0x8) {
                peer.frame(0x8, new byte[0]);
                return null;
            } else if (opcode == 0x9) {
                peer.frame(0xA, payload);
            } else if (opcode != 0xA) {
                text.write(payload);
                if ((b0 & 0x80) != 0) return text.toString(StandardCharsets.UTF_8);
            }
        }
    }

    /** A socket.io 0.9 packet "type:id:endpoint:data". */
    private void onPacket(Peer peer, String packet) {
        String[] parts = packet.split(":", 4);
        if ("0".equals(parts[0])) {
            peer.close();
        } else if ("5".equals(parts[0]) && parts.length == 4) {
            JsonObject event = JsonParser.parseString(parts[3]).getAsJsonObject();
            JsonElement args = event.get("args");
            onEvent(peer, Store.s(event, "name"), args != null && args.isJsonArray() ? args.getAsJsonArray() : new JsonArray());
            String id = parts[1];
            if (!id.isEmpty()) peer.send("6:::" + id.replace("+", "") + (id.endsWith("+") ? "+[]" : ""));
        }
    }

    private static String arg(JsonArray args, int i) {
        if (i >= args.size() || args.get(i).isJsonNull()) return null;
        JsonElement e = args.get(i);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private void onEvent(Peer peer, String name, JsonArray args) {
        if ("chat:register".equals(name)) {
            peer.profileId = arg(args, 0);
            return;
        }
        String me = peer.profileId;
        String other = arg(args, "chat:messageWithQuestion".equals(name) ? 1 : 0);
        if (me == null || other == null || name == null) return;
        JsonArray out = new JsonArray();
        switch (name) {
            case "chat:messageWithQuestion": {
                long now = Store.now();
                JsonObject message = Store.put(new JsonObject(), "id", arg(args, 2), "createdOn", now, "updatedOn", now,
                        "fromProfileId", me, "toProfileId", other, "content", arg(args, 3), "delivered", !socketsOf(other).isEmpty(),
                        "read", false, "inappropriate", false, "qaType", arg(args, 4), "qaId", arg(args, 5), "qaPairId", arg(args, 6));
                String conversationId;
                synchronized (store) {
                    conversationId = store.addMessage(arg(args, 0), me, other, message);
                }
                if (arg(args, 0) == null) {
                    emit(List.of(peer), "chat:conversation.started", array(other, conversationId));
                }
                out.add(conversationId);
                out.add(me);
                for (String key : new String[]{"id", "content", "createdOn", "qaType", "qaId", "qaPairId"}) out.add(message.get(key));
                break;
            }
            case "chat:typing.started":
            case "chat:typing.stopped":
                out.add(me);
                break;
            case "chat:messages.read": {
                JsonArray ids = args.size() > 1 && args.get(1).isJsonArray() ? args.get(1).getAsJsonArray() : new JsonArray();
                synchronized (store) {
                    store.markRead(me, other, ids);
                }
                out.add(me);
                out.add(ids);
                break;
            }
            default:
                return;
        }
        emit(socketsOf(other), name, out);
    }

    private List<Peer> socketsOf(String profileId) {
        List<Peer> found = new ArrayList<>();
        for (Peer p : peers) {
            if (profileId.equals(p.profileId)) found.add(p);
        }
        return found;
    }

    private static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) array.add(value);
        return array;
    }

    private static void emit(List<Peer> to, String name, JsonArray args) {
        JsonObject event = Store.put(new JsonObject(), "name", name, "args", args);
        to.forEach(p -> p.send("5:::" + event));
    }
}
