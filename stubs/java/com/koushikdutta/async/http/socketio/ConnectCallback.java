// Replacement for AndroidAsync's socket.io ConnectCallback (see SocketIOClient).
package com.koushikdutta.async.http.socketio;

/** Called once the server has accepted the connection (ex null), or with why it could not. Delivered through the client's Handler. */
public interface ConnectCallback {
    void onConnectCompleted(Exception ex, SocketIOClient client);
}
