/*
 * Set once by its constructor and read through three getters: picture URL, description and packs.
 * The id and type are stored but have no getter.
 */
package co.bririnix.models;

import java.util.List;

/**
 * The spark offer shown in the store: a picture, a description and its purchasable packs.
 */
public class SparkModel {
    private String id;
    private String type;
    private String imageUrl;
    private List<SubSparkModel> subSparkModelList;
    private String description;

    public SparkModel(String id, String type, String imageUrl, List<SubSparkModel> subSparkModelList,
            String description) {
        this.id = id;
        this.type = type;
        this.imageUrl = imageUrl;
        // The list is stored as given, not copied, so later changes to the caller's list show
        // through getSubSparkModelList.
        this.subSparkModelList = subSparkModelList;
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<SubSparkModel> getSubSparkModelList() {
        return subSparkModelList;
    }

    public String getDescription() {
        return description;
    }
}
