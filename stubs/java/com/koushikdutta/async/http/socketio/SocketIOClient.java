// Replacement for AndroidAsync's socket.io client: socket.io 0.9 over Java-WebSocket, callbacks through the given Handler.
package com.koushikdutta.async.http.socketio;

import android.os.Handler;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class SocketIOClient {
    private final Handler handler;
    private final ConnectCallback connectCallback;
    private final WebSocketClient webSocket;
    private final Map<String, EventCallback> eventCallbacks = new HashMap<>();
    private DisconnectCallback disconnectCallback;
    private ErrorCallback errorCallback;
    private JSONCallback jsonCallback;
    private StringCallback stringCallback;
    private volatile boolean connected;
    private Exception failure;

    /**
     * Handshakes with GET url/socket.io/1/ (answer "sid:heartbeat:close:transports"), then opens the
     * websocket transport of that session; callback gets the client once the server sends "1::".
     */
    public static void connect(final String url, final ConnectCallback callback, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + "/socket.io/1/").openConnection();
                    String handshake = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    connection.disconnect();
                    // Only the session id is read from the handshake. The heartbeat and close
                    // timeouts it gives are not used, and the client only echoes the heartbeats
                    // the server sends (case "2").
                    String sessionId = handshake.substring(0, handshake.indexOf(':'));
                    URI transport = URI.create(url.replaceFirst("^http", "ws") + "/socket.io/1/websocket/" + sessionId);
                    new SocketIOClient(transport, callback, handler).webSocket.connect();
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConnectCompleted(e, null);
                        }
                    });
                }
            }
        }).start();
    }

    private SocketIOClient(URI transport, ConnectCallback connectCallback, Handler handler) {
        this.handler = handler;
        this.connectCallback = connectCallback;
        webSocket = new WebSocketClient(transport) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String packet) {
                try {
                    receive(packet);
                } catch (final JSONException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorCallback != null) {
                                errorCallback.onError(e.toString());
                            }
                        }
                    });
                }
            }

            @Override
            public void onClose(int code, final String reason, boolean remote) {
                // A dropped connection ends here and no reconnect is tried, whereas AndroidAsync's
                // client tries to reconnect.
                final boolean wasConnected = connected;
                connected = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!wasConnected) {
                            SocketIOClient.this.connectCallback.onConnectCompleted(
                                    failure != null ? failure : new IOException("socket.io connection closed: " + reason), null);
                        } else if (disconnectCallback != null) {
                            disconnectCallback.onDisconnect(failure);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                failure = ex;
            }
        };
    }

    /** Packets are "type:id:endpoint:data"; an id ending in "+" asks for an acknowledgement with data. */
    private void receive(String packet) throws JSONException {
        String[] parts = packet.split(":", 4);
        final String data = parts.length > 3 ? parts[3] : "";
        final Acknowledge acknowledge = acknowledgeFor(parts.length > 1 ? parts[1] : "");
        switch (parts[0]) {
            case "0":
                webSocket.close();
                break;
            case "1":
                connected = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectCallback.onConnectCompleted(null, SocketIOClient.this);
                    }
                });
                break;
            case "2":
                webSocket.send("2::");
                break;
            case "3":
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stringCallback != null) {
                            stringCallback.onString(data, acknowledge);
                        }
                    }
                });
                break;
            case "4":
                final JSONObject json = new JSONObject(data);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (jsonCallback != null) {
                            jsonCallback.onJSON(json, acknowledge);
                        }
                    }
                });
                break;
            case "5":
                JSONObject event = new JSONObject(data);
                final String name = event.getString("name");
                final JSONArray arguments = event.has("args") ? event.getJSONArray("args") : new JSONArray();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventCallback callback = eventCallbacks.get(name);
                        if (callback != null) {
                            callback.onEvent(name, arguments, acknowledge);
                        }
                    }
                });
                break;
            case "7":
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCallback != null) {
                            errorCallback.onError(data);
                        }
                    }
                });
                break;
        }
    }

    private Acknowledge acknowledgeFor(final String id) {
        if (id.isEmpty()) {
            return null;
        }
        if (!id.endsWith("+")) {
            webSocket.send("6:::" + id);
            return null;
        }
        return new Acknowledge() {
            @Override
            public void acknowledge(JSONArray arguments) {
                if (connected) {
                    webSocket.send("6:::" + id + arguments);
                }
            }
        };
    }

    public boolean isConnected() {
        return connected;
    }

    /** Sends the event "5:::{"name":..,"args":[..]}"; nothing is sent once disconnected. */
    public void emit(String name, JSONArray args) {
        if (connected) {
            webSocket.send("5:::{\"name\":" + JSONObject.quote(name) + ",\"args\":" + args + "}");
        }
    }

    public void on(String event, EventCallback callback) {
        eventCallbacks.put(event, callback);
    }

    public void disconnect() {
        if (connected) {
            webSocket.send("0::");
        }
        webSocket.close();
    }

    public void setDisconnectCallback(DisconnectCallback callback) {
        disconnectCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    public void setJSONCallback(JSONCallback callback) {
        jsonCallback = callback;
    }

    public void setStringCallback(StringCallback callback) {
        stringCallback = callback;
    }
}
