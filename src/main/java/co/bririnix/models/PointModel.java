/*
 * Holds ten integer point amounts, six prefixed Add and four prefixed Deduct, for friend invites
 * and referrals, image uploads and views, and match likes, passes and messages. Each field has a
 * plain getter and setter and stays 0 until set. The class does no arithmetic with these values
 * and does not relate them to each other.
 */
package co.bririnix.models;

public class PointModel {

	/**
	 * Field names start with a capital letter, unlike the setter parameters. Other code reaches
	 * the fields only through the getter and setter names.
	 */
	private int AddFriendsReferredHigh;
	private int DeductProfileImageViewAdditional;
	private int DeductProfileMatchResponseLike;
	private int DeductProfileMatchResponseLikedMessage;
	private int DeductProfileMatchPassedReasons;
	private int AddProfileMatchResponsePass;
	private int AddProfileImageUploadAdditional;
	private int AddFriendsInvited;
	/**
	 * Referred comes in three amounts, Low, plain and High. Nothing here chooses between them or
	 * checks that they are in order.
	 */
	private int AddFriendsReferred;
	private int AddFriendsReferredLow;

	public int getDeductProfileMatchResponseLike() {
		return DeductProfileMatchResponseLike;
	}

	public void setDeductProfileMatchResponseLike(
			int deductProfileMatchResponseLike) {
		// No this. prefix is needed because the field name starts with a capital and the
		// parameter's does not. Giving them the same spelling would turn this line into a
		// self-assignment that leaves the field unchanged.
		DeductProfileMatchResponseLike = deductProfileMatchResponseLike;
	}

	public int getDeductProfileMatchPassedReasons() {
		return DeductProfileMatchPassedReasons;
	}

	public void setDeductProfileMatchPassedReasons(
			int deductProfileMatchPassedReasons) {
		DeductProfileMatchPassedReasons = deductProfileMatchPassedReasons;
	}

	public int getAddFriendsReferred() {
		return AddFriendsReferred;
	}

	public void setAddFriendsReferred(int addFriendsReferred) {
		AddFriendsReferred = addFriendsReferred;
	}

	public int getDeductProfileImageViewAdditional() {
		return DeductProfileImageViewAdditional;
	}

	public void setDeductProfileImageViewAdditional(
			int deductProfileImageViewAdditional) {
		DeductProfileImageViewAdditional = deductProfileImageViewAdditional;
	}

	public int getAddFriendsReferredHigh() {
		return AddFriendsReferredHigh;
	}

	public void setAddFriendsReferredHigh(int addFriendsReferredHigh) {
		AddFriendsReferredHigh = addFriendsReferredHigh;
	}

	public int getAddFriendsInvited() {
		return AddFriendsInvited;
	}

	public void setAddFriendsInvited(int addFriendsInvited) {
		AddFriendsInvited = addFriendsInvited;
	}

	public int getDeductProfileMatchResponseLikedMessage() {
		return DeductProfileMatchResponseLikedMessage;
	}

	public void setDeductProfileMatchResponseLikedMessage(
			int deductProfileMatchResponseLikedMessage) {
		DeductProfileMatchResponseLikedMessage = deductProfileMatchResponseLikedMessage;
	}

	public int getAddProfileMatchResponsePass() {
		return AddProfileMatchResponsePass;
	}

	public void setAddProfileMatchResponsePass(int addProfileMatchResponsePass) {
		AddProfileMatchResponsePass = addProfileMatchResponsePass;
	}

	public int getAddFriendsReferredLow() {
		return AddFriendsReferredLow;
	}

	public void setAddFriendsReferredLow(int addFriendsReferredLow) {
		AddFriendsReferredLow = addFriendsReferredLow;
	}

	public int getAddProfileImageUploadAdditional() {
		return AddProfileImageUploadAdditional;
	}

	public void setAddProfileImageUploadAdditional(
			int addProfileImageUploadAdditional) {
		AddProfileImageUploadAdditional = addProfileImageUploadAdditional;
	}

}
