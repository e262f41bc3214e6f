/*
 * Callbacks from a profile photo list for setting the primary image, adding, processing and
 * deleting images.
 */
package co.bririnix.listeners;

import co.bririnix.models.ProfileImageModel;

public interface EditProfilePhotoListener {
	void setPrimaryProfileImage(ProfileImageModel profileImageModel, int position);
	void addProfileImage();
	void ProcessImage(ProfileImageModel profileImageModel, int position);
	void deleteProfileImage(ProfileImageModel profileImageModel, int position);
}
