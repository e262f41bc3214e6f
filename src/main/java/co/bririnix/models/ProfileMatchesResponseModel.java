/*
 * Bundles a list of ProfileMatchModel records with an update marker string and a PointModel so
 * they travel as one response. Unlike its list items, this class is not Serializable.
 */
package co.bririnix.models;

import java.util.List;

public class ProfileMatchesResponseModel {

	private List<ProfileMatchModel> profileMatchModels;
	private String updateOn;
	private PointModel pointModel;

	public List<ProfileMatchModel> getProfileMatchModels() {
		return profileMatchModels;
	}

	public void setProfileMatchModels(List<ProfileMatchModel> profileMatchModels) {
		this.profileMatchModels = profileMatchModels;
	}

	public String getUpdateOn() {
		return updateOn;
	}

	public void setUpdateOn(String updateOn) {
		this.updateOn = updateOn;
	}

	public PointModel getPointModel() {
		return pointModel;
	}

	public void setPointModel(PointModel pointModel) {
		this.pointModel = pointModel;
	}

	/**
	 * The list is printed through List.toString, so a null list prints as null and each entry
	 * shows its own toString.
	 */
	@Override
	public String toString() {
		return "ProfileMatchesResponseModel [profileMatchModels=" + profileMatchModels + ", updateOn=" + updateOn
				+ ", pointModel=" + pointModel + "]";
	}

}
