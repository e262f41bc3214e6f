// Replacement for AndroidAsync's socket.io Acknowledge (see SocketIOClient).
package com.koushikdutta.async.http.socketio;

import org.json.JSONArray;

/** Answers a packet whose sender asked for an acknowledgement with data. */
public interface Acknowledge {
    void acknowledge(JSONArray arguments);
}
