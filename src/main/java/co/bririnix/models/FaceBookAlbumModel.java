/*
 * Facebook album metadata plus a list of its photos, passed between Android components as a
 * Parcelable. Only the three strings go into the parcel, and writeToParcel and createFromParcel
 * handle them in the same order: created time, name, id. An album rebuilt from a parcel therefore
 * has an empty photo list and isPhotoLoaded set to false, whatever the sender held.
 */
package co.bririnix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FaceBookAlbumModel implements Parcelable {
	private String created_time = "";
	private String album_name = "";
	private String album_id = "";
	private boolean isPhotoLoaded = false;
	private List<FaceBookImageModel> photos = new ArrayList<FaceBookImageModel>();

	public boolean isPhotoLoaded() {
		return isPhotoLoaded;
	}

	public void setIsPhotoLoaded(boolean isPhotoLoaded) {
		this.isPhotoLoaded = isPhotoLoaded;
	}

	public List<FaceBookImageModel> getPhotos() {
		return photos;
	}

	public void setPhotos(List<FaceBookImageModel> photos) {
		this.photos = photos;
	}

	public String getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	public String getAlbum_name() {
		return album_name;
	}

	public void setAlbum_name(String album_name) {
		this.album_name = album_name;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public static final Parcelable.Creator<FaceBookAlbumModel> CREATOR = new Parcelable.Creator<FaceBookAlbumModel>() {
		public FaceBookAlbumModel createFromParcel(Parcel in) {
			FaceBookAlbumModel faceBookAlbumModel = new FaceBookAlbumModel();

			// The reads must follow the write order in writeToParcel; swapping two of them would
			// silently swap the field values.
			faceBookAlbumModel.created_time = in.readString();
			faceBookAlbumModel.album_name = in.readString();
			faceBookAlbumModel.album_id = in.readString();

			return faceBookAlbumModel;
		}

		public FaceBookAlbumModel[] newArray(int size) {
			return new FaceBookAlbumModel[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(created_time);
		dest.writeString(album_name);
		dest.writeString(album_id);
	}
}
