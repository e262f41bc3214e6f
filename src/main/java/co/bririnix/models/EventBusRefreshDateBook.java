/*
 * EventBus message that pairs a DateProposal with an int type code; the constructor sets both, and
 * both can be changed later through setters.
 */
package co.bririnix.models;

public class EventBusRefreshDateBook {
    private DateProposal dateProposal;

    private int type = 0;
    public EventBusRefreshDateBook(DateProposal dateProposal, int type) {
        this.dateProposal = dateProposal;
        this.type = type;
    }

    public DateProposal getDateProposal() {
        return dateProposal;
    }

    public void setDateProposal(DateProposal dateProposal) {
        this.dateProposal = dateProposal;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
