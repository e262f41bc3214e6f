// Replacement for AndroidAsync's socket.io JSONCallback (see SocketIOClient).
package com.koushikdutta.async.http.socketio;

import org.json.JSONObject;

/** Called with a JSON message packet. Delivered through the client's Handler. */
public interface JSONCallback {
    void onJSON(JSONObject json, Acknowledge acknowledge);
}
