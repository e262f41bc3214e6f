/*
 * Delivers a socket event's name, its JSON array payload, and an acknowledgement handle.
 */
package co.bririnix.listeners;

import com.koushikdutta.async.http.socketio.Acknowledge;

import org.json.JSONArray;

public interface ReceiveMessageListener {
	public void onReceive(String eventName, JSONArray jsonObject, Acknowledge acknowledge);
}
