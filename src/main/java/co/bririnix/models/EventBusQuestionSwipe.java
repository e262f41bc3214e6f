package co.bririnix.models;

/**
 * Event for a horizontal fling over the question lists: side 3 is LEFT, 4 is RIGHT.
 */
public class EventBusQuestionSwipe {
    private int side;

    public EventBusQuestionSwipe(int side) {
        this.side = side;
    }

    public int getSide() {
        return side;
    }
}
