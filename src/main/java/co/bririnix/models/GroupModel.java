/*
 * Serializable group record that also serves as a Checkable list item. Group fields have plain
 * getters and setters. The selection state is kept in a separate field, changed through isChecked,
 * setChecked and toggle, and left out of toString.
 */
package co.bririnix.models;

import android.widget.Checkable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GroupModel implements Checkable, Serializable {

	private static final long	serialVersionUID	= 6348012277799265848L;
	private String				id;
	private String				createdOn;
	private String				updatedOn;
	private String				name;
	private String				emailPatterns;
	private String				profileId;
	private String				size;
	private boolean				requireCode;
	private boolean				locked;

	@Expose
	private boolean				selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmailPatterns() {
		return emailPatterns;
	}

	public void setEmailPatterns(String emailPatterns) {
		this.emailPatterns = emailPatterns;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isRequireCode() {
		return requireCode;
	}

	public void setRequireCode(boolean requireCode) {
		this.requireCode = requireCode;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public String toString() {
		return "GroupModel [id=" + id + ", createdOn=" + createdOn + ", updatedOn=" + updatedOn + ", name=" + name + ", requireCode=" + requireCode + ", emailPatterns=" + emailPatterns
				+ ", locked=" + locked + ", profileId=" + profileId + ", size=" + size + "]";
	}

	/**
	 * selected is not transient, so Java serialization keeps the checked state together with the
	 * other group fields.
	 */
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
		// Flips the selection, so calling toggle twice restores the original state.
		selected = !selected;
	}
}
