/*
 * Single callback that reports whether a socket connection attempt ended up connected.
 */
package co.bririnix.listeners;

public interface ConnectSocketListener {
	void onSuccess(boolean connectted);
}
