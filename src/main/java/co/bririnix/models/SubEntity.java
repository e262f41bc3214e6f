package co.bririnix.models;

/**
 * One row of the purchase history: item name, description and picture.
 */
public class SubEntity {
    private String name;
    private String descrip;
    private String imageUrl;

    public SubEntity(String name, String descrip, String imageUrl) {
        this.name = name;
        this.descrip = descrip;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getDescrip() {
        return descrip;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
