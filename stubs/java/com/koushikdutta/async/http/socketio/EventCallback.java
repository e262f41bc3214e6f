// Replacement for AndroidAsync's socket.io EventCallback (see SocketIOClient).
package com.koushikdutta.async.http.socketio;

import org.json.JSONArray;

/** Called with an event the client listens to (SocketIOClient.on). Delivered through the client's Handler. */
public interface EventCallback {
    void onEvent(String event, JSONArray arguments, Acknowledge acknowledge);
}
