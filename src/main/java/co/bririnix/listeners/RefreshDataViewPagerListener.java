/*
 * Same no-argument refresh callback as RefreshDataListener, but as a separate type.
 */
package co.bririnix.listeners;

public interface RefreshDataViewPagerListener {
    public void onRefresh();
}
