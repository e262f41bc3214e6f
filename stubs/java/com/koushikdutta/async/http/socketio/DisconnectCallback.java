// Replacement for AndroidAsync's socket.io DisconnectCallback (see SocketIOClient).
package com.koushikdutta.async.http.socketio;

/** Called when the connection is closed, e carrying the failure if one closed it. Delivered through the client's Handler. */
public interface DisconnectCallback {
    void onDisconnect(Exception e);
}
