// Replacement for AndroidAsync's socket.io StringCallback (see SocketIOClient).
package com.koushikdutta.async.http.socketio;

/** Called with a plain message packet. Delivered through the client's Handler. */
public interface StringCallback {
    void onString(String string, Acknowledge acknowledge);
}
