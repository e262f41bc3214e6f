/*
 * Holds one pairing between two profiles. Most per-side data is stored twice, once with an a
 * prefix and once with a b prefix, so status, passed reasons, notifications, views, liked
 * messages, payments, blocks, visibility and availability are tracked separately for each side.
 * Only the b side carries a full ProfileModel; the a side is known by id alone. An optional
 * ProfileMatchScoreModel hangs off the record, and compareTo orders records by
 * mostRecentMessageCreatedOn with the newest first. Every other method is a plain getter or setter
 * with no checks.
 */
package co.bririnix.models;

import java.io.Serializable;

public class ProfileMatchModel implements Serializable, Comparable<ProfileMatchModel> {

	/**
	 * Fixed serial version, so serialized copies keep reading back while the field set stays
	 * compatible; changing the number makes earlier serialized copies unreadable.
	 */
	private static final long serialVersionUID = -135436023687306716L;
	private String id;
	/**
	 * These three stamps are longs, while the ...StatusOn, notifiedOn and
	 * mostRecentMessageCreatedOn values below are Strings, so code that compares times across them
	 * must convert one form to the other.
	 */
	private long createdOn;
	private long updatedOn;
	private long interactedOn;
	private String aProfileId;
	private String bProfileId;
	/**
	 * Only the b side has an embedded profile; the a side is held only as aProfileId, and nothing
	 * here keeps bProfile in step with bProfileId.
	 */
	private ProfileModel bProfile;
	/**
	 * Each side's status is set on its own, and setting it does not touch the matching ...StatusOn
	 * field, so callers update both.
	 */
	private String aProfileMatchStatus;
	private String bProfileMatchStatus;
	/**
	 * Starts as "Disabled" for every new instance and stays that way until
	 * setProfileMatchReconnectStatus replaces it.
	 */
	private String profileMatchReconnectStatus = "Disabled";
	private String aPassedReasons;
	private String bPassedReasons;
	/**
	 * A single flag covers the matched notice for both sides, while the liked and passed notices
	 * below keep one flag per side.
	 */
	private boolean notifiedMatched;
	private boolean aNotifiedLiked;
	private boolean bNotifiedLiked;
	private boolean aNotifiedPassed;
	private boolean bNotifiedPassed;
	private boolean aViewedPassedReasons;
	private boolean bViewedPassedReasons;
	private boolean aViewedAdditionalPhotos;
	private boolean bViewedAdditionalPhotos;
	private String aLikedMessage;
	private String bLikedMessage;
	private boolean requirePayment;
	private boolean aMadePayment;
	private boolean bMadePayment;
	private String aProfileMatchStatusOn;
	private String bProfileMatchStatusOn;
	/**
	 * Three independent String slots; nothing here fills them in order or relates them to each
	 * other.
	 */
	private String notifiedOn1;
	private String notifiedOn2;
	private String notifiedOn3;
	private boolean active;
	private String strictnessLevels;
	/**
	 * Free-form id; nothing here requires it to equal aProfileId or bProfileId.
	 */
	private String profileIdWhoResponded;
	private String aProfileMatchVisibilityStatus;
	private String bProfileMatchVisibilityStatus;
	/**
	 * Per-side availability stamps, 0 until set.
	 */
	private long aProfileMatchAvailableOn;
	private long bProfileMatchAvailableOn;
	/**
	 * Defaults to true, so a freshly built record counts as reconnectable until set otherwise,
	 * while reconnected below starts false.
	 */
	private boolean reconnectable = true;

	/**
	 * May be null; nothing in this class creates or fills the score record.
	 */
	private ProfileMatchScoreModel profileMatchScoreModel;

	private boolean freeTextChatMode;
	private boolean inChatList;
	/**
	 * Must hold a decimal whole number or be null, because compareTo parses it with Long.parseLong
	 * and turns null into "0".
	 */
	private String mostRecentMessageCreatedOn; // for sorting the candidate for chat

	private boolean reconnected = false;
	/**
	 * Read through isReconnectToMe and written through setIsReconnectToMe.
	 */
	private boolean isReconnectToMe;
	private String referredByProfileId, referredByProfileName;

	public boolean isaBlocked() {
		return aBlocked;
	}

	public void setaBlocked(boolean aBlocked) {
		this.aBlocked = aBlocked;
	}

	/**
	 * The per-side block flags default to false; both fields sit after their accessors, which Java
	 * allows.
	 */
	private boolean aBlocked;

	public boolean isbBlocked() {
		return bBlocked;
	}

	public void setbBlocked(boolean bBlocked) {
		this.bBlocked = bBlocked;
	}

	private boolean bBlocked;

	public boolean isReconnected() {
		return reconnected;
	}

	public void setReconnected(boolean reconnected) {
		this.reconnected = reconnected;
	}

	public boolean isReconnectToMe() {
		return isReconnectToMe;
	}

	public void setIsReconnectToMe(boolean isReconnectToMe) {
		this.isReconnectToMe = isReconnectToMe;
	}

	public String getReferredByProfileId() {
		return referredByProfileId;
	}

	public void setReferredByProfileId(String referredByProfileId) {
		this.referredByProfileId = referredByProfileId;
	}

	public String getReferredByProfileName() {
		return referredByProfileName;
	}

	public void setReferredByProfileName(String referredByProfileName) {
		this.referredByProfileName = referredByProfileName;
	}

	public boolean isReconnectable() {
		return reconnectable;
	}

	public void setReconnectable(boolean reconnectable) {
		this.reconnectable = reconnectable;
	}

	public ProfileMatchScoreModel getProfileMatchScoreModel() {
		return profileMatchScoreModel;
	}

	public void setProfileMatchScoreModel(ProfileMatchScoreModel profileMatchScoreModel) {
		this.profileMatchScoreModel = profileMatchScoreModel;
	}

	public boolean isFreeTextChatMode() {
		return freeTextChatMode;
	}

	public void setFreeTextChatMode(boolean freeTextChatMode) {
		this.freeTextChatMode = freeTextChatMode;
	}

	public boolean isInChatList() {
		return inChatList;
	}

	public void setInChatList(boolean inChatList) {
		this.inChatList = inChatList;
	}

	public String getMostRecentMessageCreatedOn() {
		return mostRecentMessageCreatedOn;
	}

	public void setMostRecentMessageCreatedOn(String mostRecentMessageCreatedOn) {
		this.mostRecentMessageCreatedOn = mostRecentMessageCreatedOn;
	}

	public String getProfileMatchReconnectStatus() {
		return profileMatchReconnectStatus;
	}

	public void setProfileMatchReconnectStatus(String profileMatchReconnectStatus) {
		this.profileMatchReconnectStatus = profileMatchReconnectStatus;
	}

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

	public long getInteractedOn() {
		return interactedOn;
	}

	public void setInteractedOn(long interactedOn) {
		this.interactedOn = interactedOn;
	}

	public ProfileModel getbProfile() {
		return bProfile;
	}

	public void setbProfile(ProfileModel bProfile) {
		this.bProfile = bProfile;
	}

	public String getaProfileMatchStatus() {
		return aProfileMatchStatus;
	}

	public void setaProfileMatchStatus(String aProfileMatchStatus) {
		this.aProfileMatchStatus = aProfileMatchStatus;
	}

	public String getbProfileMatchStatus() {
		return bProfileMatchStatus;
	}

	public void setbProfileMatchStatus(String bProfileMatchStatus) {
		this.bProfileMatchStatus = bProfileMatchStatus;
	}

	public String getaPassedReasons() {
		return aPassedReasons;
	}

	public void setaPassedReasons(String aPassedReasons) {
		this.aPassedReasons = aPassedReasons;
	}

	public String getbPassedReasons() {
		return bPassedReasons;
	}

	public void setbPassedReasons(String bPassedReasons) {
		this.bPassedReasons = bPassedReasons;
	}

	public boolean isNotifiedMatched() {
		return notifiedMatched;
	}

	public void setNotifiedMatched(boolean notifiedMatched) {
		this.notifiedMatched = notifiedMatched;
	}

	public boolean isaNotifiedLiked() {
		return aNotifiedLiked;
	}

	public void setaNotifiedLiked(boolean aNotifiedLiked) {
		this.aNotifiedLiked = aNotifiedLiked;
	}

	public boolean isbNotifiedLiked() {
		return bNotifiedLiked;
	}

	public void setbNotifiedLiked(boolean bNotifiedLiked) {
		this.bNotifiedLiked = bNotifiedLiked;
	}

	public boolean isaNotifiedPassed() {
		return aNotifiedPassed;
	}

	public void setaNotifiedPassed(boolean aNotifiedPassed) {
		this.aNotifiedPassed = aNotifiedPassed;
	}

	public boolean isbNotifiedPassed() {
		return bNotifiedPassed;
	}

	public void setbNotifiedPassed(boolean bNotifiedPassed) {
		this.bNotifiedPassed = bNotifiedPassed;
	}

	public boolean isaViewedPassedReasons() {
		return aViewedPassedReasons;
	}

	public void setaViewedPassedReasons(boolean aViewedPassedReasons) {
		this.aViewedPassedReasons = aViewedPassedReasons;
	}

	public boolean isbViewedPassedReasons() {
		return bViewedPassedReasons;
	}

	public void setbViewedPassedReasons(boolean bViewedPassedReasons) {
		this.bViewedPassedReasons = bViewedPassedReasons;
	}

	public boolean isaViewedAdditionalPhotos() {
		return aViewedAdditionalPhotos;
	}

	public void setaViewedAdditionalPhotos(boolean aViewedAdditionalPhotos) {
		this.aViewedAdditionalPhotos = aViewedAdditionalPhotos;
	}

	public boolean isbViewedAdditionalPhotos() {
		return bViewedAdditionalPhotos;
	}

	public void setbViewedAdditionalPhotos(boolean bViewedAdditionalPhotos) {
		this.bViewedAdditionalPhotos = bViewedAdditionalPhotos;
	}

	public String getaLikedMessage() {
		return aLikedMessage;
	}

	public void setaLikedMessage(String aLikedMessage) {
		this.aLikedMessage = aLikedMessage;
	}

	public String getbLikedMessage() {
		return bLikedMessage;
	}

	public void setbLikedMessage(String bLikedMessage) {
		this.bLikedMessage = bLikedMessage;
	}

	public boolean isRequirePayment() {
		return requirePayment;
	}

	public void setRequirePayment(boolean requirePayment) {
		this.requirePayment = requirePayment;
	}

	public boolean isaMadePayment() {
		return aMadePayment;
	}

	public void setaMadePayment(boolean aMadePayment) {
		this.aMadePayment = aMadePayment;
	}

	public boolean isbMadePayment() {
		return bMadePayment;
	}

	public void setbMadePayment(boolean bMadePayment) {
		this.bMadePayment = bMadePayment;
	}

	public String getaProfileMatchStatusOn() {
		return aProfileMatchStatusOn;
	}

	public void setaProfileMatchStatusOn(String aProfileMatchStatusOn) {
		this.aProfileMatchStatusOn = aProfileMatchStatusOn;
	}

	public String getbProfileMatchStatusOn() {
		return bProfileMatchStatusOn;
	}

	public void setbProfileMatchStatusOn(String bProfileMatchStatusOn) {
		this.bProfileMatchStatusOn = bProfileMatchStatusOn;
	}

	public String getNotifiedOn1() {
		return notifiedOn1;
	}

	public void setNotifiedOn1(String notifiedOn1) {
		this.notifiedOn1 = notifiedOn1;
	}

	public String getNotifiedOn2() {
		return notifiedOn2;
	}

	public void setNotifiedOn2(String notifiedOn2) {
		this.notifiedOn2 = notifiedOn2;
	}

	public String getNotifiedOn3() {
		return notifiedOn3;
	}

	public void setNotifiedOn3(String notifiedOn3) {
		this.notifiedOn3 = notifiedOn3;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getStrictnessLevels() {
		return strictnessLevels;
	}

	public void setStrictnessLevels(String strictnessLevels) {
		this.strictnessLevels = strictnessLevels;
	}

	public String getaProfileId() {
		return aProfileId;
	}

	public void setaProfileId(String aProfileId) {
		this.aProfileId = aProfileId;
	}

	public String getbProfileId() {
		return bProfileId;
	}

	public void setbProfileId(String bProfileId) {
		this.bProfileId = bProfileId;
	}

	public String getProfileIdWhoResponded() {
		return profileIdWhoResponded;
	}

	public void setProfileIdWhoResponded(String profileIdWhoResponded) {
		this.profileIdWhoResponded = profileIdWhoResponded;
	}

	@Override
	public int compareTo(ProfileMatchModel o) {
		// A null date on this object is replaced in place with "0". Comparing therefore writes to
		// the field, and a record with no message date sorts after any positive timestamp.
		if (mostRecentMessageCreatedOn == null) {
			mostRecentMessageCreatedOn = "0";
		}

		// The same replacement is applied to the other record through its setter, so sorting a
		// list writes "0" into every record that had no date.
		if (o.getMostRecentMessageCreatedOn() == null) {
			o.setMostRecentMessageCreatedOn("0");
		}

		// Both strings must parse as a long. A non-numeric or out-of-range value throws
		// NumberFormatException from Long.parseLong, which stops the sort.
		Long thisDate = Long.parseLong(mostRecentMessageCreatedOn);
		Long thatDate = Long.parseLong(o.getMostRecentMessageCreatedOn());
		// Reversed order: the larger value returns -1 and sorts first. Example: this "1700"
		// against other "1500" gives -1, so this record comes first; equal values give 0; this "0"
		// against "1500" gives 1, so it comes after.
		return (thisDate.longValue() > thatDate.longValue()) ? -1 : (thisDate.longValue() == thatDate.longValue()) ? 0 : 1;
	}

	public String getaProfileMatchVisibilityStatus() {
		return aProfileMatchVisibilityStatus;
	}

	public void setaProfileMatchVisibilityStatus(String aProfileMatchVisibilityStatus) {
		this.aProfileMatchVisibilityStatus = aProfileMatchVisibilityStatus;
	}

	public String getbProfileMatchVisibilityStatus() {
		return bProfileMatchVisibilityStatus;
	}

	public void setbProfileMatchVisibilityStatus(String bProfileMatchVisibilityStatus) {
		this.bProfileMatchVisibilityStatus = bProfileMatchVisibilityStatus;
	}

	public long getaProfileMatchAvailableOn() {
		return aProfileMatchAvailableOn;
	}

	public void setaProfileMatchAvailableOn(long aProfileMatchAvailableOn) {
		this.aProfileMatchAvailableOn = aProfileMatchAvailableOn;
	}

	public long getbProfileMatchAvailableOn() {
		return bProfileMatchAvailableOn;
	}

	public void setbProfileMatchAvailableOn(long bProfileMatchAvailableOn) {
		this.bProfileMatchAvailableOn = bProfileMatchAvailableOn;
	}
}
