package co.bririnix.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One Facebook photo with the sizes Facebook offers for it, in the order received (the largest
 * first).
 */
public class FaceBookImageModel {
    private String imageId;
    private List<FaceBookImageSizeModel> imagesInDifferentSize = new ArrayList<FaceBookImageSizeModel>();

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public List<FaceBookImageSizeModel> getImagesInDifferentSize() {
        return imagesInDifferentSize;
    }
}
