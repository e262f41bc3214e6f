/*
 * EventBus message carrying the target profile id, which can be read but not set after
 * construction.
 */
package co.bririnix.models;

public class EventBusReportUser {
    private String targetProfileId;

    public EventBusReportUser(String targetProfileId) {
        this.targetProfileId = targetProfileId;
    }

    public String getTargetProfileId() {
        return targetProfileId;
    }
}
