package co.bririnix.utils;

import co.bririnix.models.ProfileImageModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.text.StringUtil;

import java.util.List;

public class BririNixUtil {
    /**
     * Returns "" for a null profile or a profile with no images.
     */
    public static String getPrimaryImageByProfile(ProfileModel profileModel){
        String imageUrl = "";
        if(profileModel != null){
            List<ProfileImageModel> images = profileModel.getProfileImages();
            // Each approved image overwrites the last one. The first approved image flagged
            // primary-last-approved stops the search.
            for(ProfileImageModel image : images){
                if(image.isApproved()){
                    imageUrl = image.getAttachmentId();
                    //If primary has been approved, we just use it.
                    if(image.isPrimaryImageLastApproved()){
                        break;
                    }
                }
            }
            // No approved image found, so the first image is used whatever its state.
            if(StringUtil.isEmpty(imageUrl) && images.size() > 0){
                //If no approved image was found,
                //we just use the first image.
                imageUrl = images.get(0).getAttachmentId();
            }
        }
        return imageUrl;
    }
}
