/*
 * Holds one group-membership record: ids, two timestamps kept as strings, and an approval flag.
 * Each field is set through its own setter, and only the group can be read back from this class.
 */
package co.bririnix.models;

import java.io.Serializable;

/**
 * A profile's membership of one group. Serializable because it travels inside ProfileModel.
 */
public class ProfileGroupModel implements Serializable {

    /**
     * A fixed version id lets Java serialization read an instance written by another build, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 4471902535216084913L;
    private String id;
    private String createdOn;
    private String updatedOn;
    private String profileId;
    private boolean approved;
    /**
     * This is serialized along with the record, so a non-null group must be of a Serializable type
     * or writing fails.
     */
    private GroupModel group;

    public void setId(String id) {
        this.id = id;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public GroupModel getGroup() {
        return group;
    }

    public void setGroup(GroupModel group) {
        this.group = group;
    }
}
