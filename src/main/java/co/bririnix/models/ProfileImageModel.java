/*
 * Holds one profile image's record: ids, creation and update times as longs, flags for primary,
 * last-approved primary, facial, crop-needed and approved, a description, an attachment id, and
 * crop and scale values kept as strings. The class is Serializable and also implements Android's
 * Checkable. A list widget can therefore mark an image selected through setChecked, isChecked and
 * toggle, which all share the selected field.
 */
package co.bririnix.models;

import android.widget.Checkable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ProfileImageModel implements Serializable,Checkable{

	@Expose
	private static final long serialVersionUID = -2363875195255685121L;

	private String id;
	private long createdOn;
	private long updatedOn;
	private String profileId;
	private boolean primaryImage;
	private boolean primaryImageLastApproved;
	private boolean facialImage;
	private String description;
	private String attachmentId;
	private boolean requireCrop;
	private boolean approved;
	
	/**
	 * Crop width, height and offsets, and the scaled size, are strings with no parsing or range
	 * check here. A consumer must convert them before doing arithmetic.
	 */
	private String cropW;
	private String cropH;
	
	private String scaledW;
	private String scaledH;
	
	private String cropX;
	private String cropY;
	
	@Expose
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(long createdOn) {
		this.createdOn = createdOn;
	}

	public long getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(long updatedOn) {
		this.updatedOn = updatedOn;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public boolean isPrimaryImage() {
		return primaryImage;
	}

	public void setPrimaryImage(boolean primaryImage) {
		this.primaryImage = primaryImage;
	}
	
	public boolean isPrimaryImageLastApproved() {
		return primaryImageLastApproved;
	}

	public void setPrimaryImageLastApproved(boolean primaryImageLastApproved) {
		this.primaryImageLastApproved = primaryImageLastApproved;
	}

	public boolean isFacialImage() {
		return facialImage;
	}

	public void setFacialImage(boolean facialImage) {
		this.facialImage = facialImage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public boolean isRequireCrop() {
		return requireCrop;
	}

	public void setRequireCrop(boolean requireCrop) {
		this.requireCrop = requireCrop;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	
	public String getCropW() {
		return cropW;
	}

	public void setCropW(String cropW) {
		this.cropW = cropW;
	}

	public String getCropH() {
		return cropH;
	}

	public void setCropH(String cropH) {
		this.cropH = cropH;
	}

	public String getScaledW() {
		return scaledW;
	}

	public void setScaledW(String scaledW) {
		this.scaledW = scaledW;
	}

	public String getScaledH() {
		return scaledH;
	}

	public void setScaledH(String scaledH) {
		this.scaledH = scaledH;
	}

	public String getCropX() {
		return cropX;
	}

	public void setCropX(String cropX) {
		this.cropX = cropX;
	}

	public String getCropY() {
		return cropY;
	}

	public void setCropY(String cropY) {
		this.cropY = cropY;
	}

	@Override
	public String toString() {
		// Prints the stored fields in name=value form. Timestamps show as raw long numbers and
		// null strings show as the word null.
		return "ProfileImageModel [id=" + id + ", createdOn=" + createdOn
				+ ", updatedOn=" + updatedOn + ", profileId=" + profileId
				+ ", primaryImage=" + primaryImage
				+ ", primaryImageLastApproved=" + primaryImageLastApproved
				+ ", facialImage=" + facialImage + ", description="
				+ description + ", attachmentId=" + attachmentId
				+ ", requireCrop=" + requireCrop + ", approved=" + approved
				+ ", cropW=" + cropW + ", cropH=" + cropH + ", scaledW="
				+ scaledW + ", scaledH=" + scaledH + ", cropX=" + cropX
				+ ", cropY=" + cropY + "]";
	}

	@Override
	public void setChecked(boolean checked) {
		selected = checked;		
	}

	@Override
	public boolean isChecked() {
		return selected;
	}

	@Override
	public void toggle() {
		// Flips the state, so two toggles return to the start: false becomes true, then false
		// again.
		selected = !selected;
	}

}
