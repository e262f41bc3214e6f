// Replacement for AndroidAsync's socket.io ErrorCallback (see SocketIOClient).
package com.koushikdutta.async.http.socketio;

/** Called with the reason of an error packet from the server. Delivered through the client's Handler. */
public interface ErrorCallback {
    void onError(String error);
}
