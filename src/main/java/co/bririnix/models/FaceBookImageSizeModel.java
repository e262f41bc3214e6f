package co.bririnix.models;

/**
 * One size of a Facebook photo: its URL and pixel size.
 */
public class FaceBookImageSizeModel {
    private String image_url;
    private int height;
    private int width;

    public FaceBookImageSizeModel(String image_url, int height, int width) {
        this.image_url = image_url;
        this.height = height;
        this.width = width;
    }

    public String getImage_url() {
        return image_url;
    }
}
