/*
 * Stores the score breakdown for one pair of profiles, named by aProfileId and bProfileId. There
 * are four component scores (profile, date idea, match history, outlook rating similarity), a
 * total and a percentage, each held as a String with its own String update stamp beside it. It
 * also keeps extra data shared by the pair: common data, a mutual friend count, a list of mutual
 * friend ids and a flag for already being friends. No method here computes, parses or checks a
 * score; every member is a plain accessor, and ProfileMatchModel holds an instance of this class.
 */
package co.bririnix.models;

import java.io.Serializable;

public class ProfileMatchScoreModel implements Serializable {
	/**
	 * Fixed serial version; changing it makes instances serialized with the old number unreadable.
	 */
	private static final long serialVersionUID = 5905664141664971581L;
	private String id;
	/**
	 * The record's own stamps are longs, while every score stamp below is a String, so the two
	 * kinds cannot be compared without conversion.
	 */
	private long createdOn;
	private long updatedOn;
	
	private String aProfileId;
	private String bProfileId;
	
	/**
	 * Each score is paired with an ...UpdatedOn string. Setting a score never touches its stamp,
	 * so callers must set both to keep them in step.
	 */
	private String scoreProfileUpdatedOn;
	private String scoreProfile;
	
	// Score Date Idea
	private String scoreDateIdeaUpdatedOn;
	private String scoreDateIdea;
	
	// Score Profile Match History
	private String scoreProfileMatchHistoryUpdatedOn;
	private String scoreProfileMatchHistory;
	
	// Score Outlook Rating Similarity
	private String scoreOutlookRatingSimilarityUpdatedOn;
	private String scoreOutlookRatingSimilarity;
	
	// Score Total
	private String scoreTotalUpdatedOn;
	/**
	 * The total is stored independently of the four component scores, and nothing here keeps it
	 * equal to their sum or consistent with scoreAsPercentage.
	 */
	private String scoreTotal;

	// Additional value
	private String scoreAsPercentage;
	
	// Additional info captured
	private String commonFacebookData;
	/**
	 * The count is a String, so readers must parse it. Nothing enforces that it matches the number
	 * of ids in mutualFriendsThirdPartyIds.
	 */
	private String numberOfMutualFriends;
	private String mutualFriendsThirdPartyIds;
	/**
	 * Defaults to false. The mutual friend fields can be filled without this flag being set, and
	 * the flag can be set without them.
	 */
	private boolean isFacebookFriends;
	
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

	public String getScoreProfileUpdatedOn() {
		return scoreProfileUpdatedOn;
	}

	public void setScoreProfileUpdatedOn(String scoreProfileUpdatedOn) {
		this.scoreProfileUpdatedOn = scoreProfileUpdatedOn;
	}

	public String getScoreProfile() {
		return scoreProfile;
	}

	public void setScoreProfile(String scoreProfile) {
		this.scoreProfile = scoreProfile;
	}

	public String getScoreDateIdea() {
		return scoreDateIdea;
	}

	public void setScoreDateIdea(String scoreDateIdea) {
		this.scoreDateIdea = scoreDateIdea;
	}

	public String getScoreDateIdeaUpdatedOn() {
		return scoreDateIdeaUpdatedOn;
	}

	public void setScoreDateIdeaUpdatedOn(String scoreDateIdeaUpdatedOn) {
		this.scoreDateIdeaUpdatedOn = scoreDateIdeaUpdatedOn;
	}

	public String getScoreProfileMatchHistory() {
		return scoreProfileMatchHistory;
	}

	public void setScoreProfileMatchHistory(String scoreProfileMatchHistory) {
		this.scoreProfileMatchHistory = scoreProfileMatchHistory;
	}

	public String getScoreProfileMatchHistoryUpdatedOn() {
		return scoreProfileMatchHistoryUpdatedOn;
	}

	public void setScoreProfileMatchHistoryUpdatedOn(String scoreProfileMatchHistoryUpdatedOn) {
		this.scoreProfileMatchHistoryUpdatedOn = scoreProfileMatchHistoryUpdatedOn;
	}

	public String getScoreOutlookRatingSimilarity() {
		return scoreOutlookRatingSimilarity;
	}

	public void setScoreOutlookRatingSimilarity(String scoreOutlookRatingSimilarity) {
		this.scoreOutlookRatingSimilarity = scoreOutlookRatingSimilarity;
	}

	public String getScoreOutlookRatingSimilarityUpdatedOn() {
		return scoreOutlookRatingSimilarityUpdatedOn;
	}

	public void setScoreOutlookRatingSimilarityUpdatedOn(String scoreOutlookRatingSimilarityUpdatedOn) {
		this.scoreOutlookRatingSimilarityUpdatedOn = scoreOutlookRatingSimilarityUpdatedOn;
	}

	public String getScoreTotal() {
		return scoreTotal;
	}

	public void setScoreTotal(String scoreTotal) {
		this.scoreTotal = scoreTotal;
	}

	public String getScoreTotalUpdatedOn() {
		return scoreTotalUpdatedOn;
	}

	public void setScoreTotalUpdatedOn(String scoreTotalUpdatedOn) {
		this.scoreTotalUpdatedOn = scoreTotalUpdatedOn;
	}

	public String getCommonFacebookData() {
		return commonFacebookData;
	}

	public void setCommonFacebookData(String commonFacebookData) {
		this.commonFacebookData = commonFacebookData;
	}

	public String getNumberOfMutualFriends() {
		return numberOfMutualFriends;
	}

	public void setNumberOfMutualFriends(String numberOfMutualFriends) {
		this.numberOfMutualFriends = numberOfMutualFriends;
	}

	public String getMutualFriendsThirdPartyIds() {
		return mutualFriendsThirdPartyIds;
	}

	public void setMutualFriendsThirdPartyIds(String mutualFriendsThirdPartyIds) {
		this.mutualFriendsThirdPartyIds = mutualFriendsThirdPartyIds;
	}

	public boolean isFacebookFriends() {
		return isFacebookFriends;
	}

	/**
	 * The parameter has the same name as the field, so the this. prefix is what makes the
	 * assignment write the field.
	 */
	public void setFacebookFriends(boolean isFacebookFriends) {
		this.isFacebookFriends = isFacebookFriends;
	}

	public String getScoreAsPercentage() {
		return scoreAsPercentage;
	}

	public void setScoreAsPercentage(String scoreAsPercentage) {
		this.scoreAsPercentage = scoreAsPercentage;
	}
	
}
