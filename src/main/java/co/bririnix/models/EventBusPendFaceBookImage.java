/*
 * EventBus message with a single flag saying whether a Facebook image load has completed; a setter
 * can change the flag after construction.
 */
package co.bririnix.models;

public class EventBusPendFaceBookImage {
    private boolean isLoadCompleted = false;

    public EventBusPendFaceBookImage(boolean loadCompleted) {
        isLoadCompleted = loadCompleted;
    }

    public boolean isLoadCompleted() {
        return isLoadCompleted;
    }

    public void setIsLoadCompleted(boolean loadCompleted) {
        isLoadCompleted = loadCompleted;
    }

}
