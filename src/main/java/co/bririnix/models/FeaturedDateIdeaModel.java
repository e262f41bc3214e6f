/*
 * Holds one date idea as plain fields; each setter stores its value as given, with no checks or
 * parsing, so null is accepted and createdOn and updatedOn stay the server's strings.
 */
package co.bririnix.models;

import java.util.List;

/**
 * A date idea picked by the team. Coordinates stay the strings the server sent.
 */
public class FeaturedDateIdeaModel {
    private String id;
    private String createdOn;
    private String updatedOn;
    private String category;
    /**
     * Both flags are false until set.
     */
    private boolean adminStarred;
    private boolean featured;
    private String location;
    private String description;
    private String profileId;
    /**
     * The caller's list is kept by reference, so later changes to it show here.
     */
    private List<String> dateIdeaLikes;
    /**
     * Coordinates as text; a caller needing numbers must parse them, as nothing here checks their
     * form.
     */
    private String longitude;
    private String latitude;

    public void setId(String id) {
        this.id = id;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAdminStarred(boolean adminStarred) {
        this.adminStarred = adminStarred;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setDateIdeaLikes(List<String> dateIdeaLikes) {
        this.dateIdeaLikes = dateIdeaLikes;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
