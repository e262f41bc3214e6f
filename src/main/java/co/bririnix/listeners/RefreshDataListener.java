/*
 * Single no-argument callback asking the implementer to reload its data.
 */
package co.bririnix.listeners;

public interface RefreshDataListener {
    public void onRefresh();
}
