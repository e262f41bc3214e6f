/*
 * Checkable parent entry in a grouped list, holding a name, an approval flag and a list of
 * ProfileGroupModel children.
 */
package co.bririnix.models;

import android.widget.Checkable;

import java.util.ArrayList;
import java.util.List;

public class GroupParentModel implements Checkable {

	private boolean							approved;

	/**
	 * Starts as an empty list. The setter replaces the reference, and the getter returns this same
	 * list, so callers' changes affect the model.
	 */
	private List<ProfileGroupModel>			profileGroupModels		= new ArrayList<ProfileGroupModel>();
	private String							parentName;

	/**
	 * Selection applies to the parent only; checking it does not change any child.
	 */
	private boolean							selected;

	public List<ProfileGroupModel> getProfileGroupModels() {
		return profileGroupModels;
	}

	public void setProfileGroupModels(List<ProfileGroupModel> profileGroupModels) {
		this.profileGroupModels = profileGroupModels;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	@Override
	public boolean isChecked() {
		return selected;
	}

	@Override
	public void setChecked(boolean b) {
		selected = b;
	}

	@Override
	public void toggle() {
		selected = !selected;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

}
