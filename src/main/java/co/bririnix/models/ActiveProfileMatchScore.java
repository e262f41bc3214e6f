/*
 * Plain holder for a match score between two profiles named a and b, with their common Facebook
 * data as a string and the score as an int percentage. Getters and setters only copy values, and
 * nothing checks that the percentage stays within any range.
 */
package co.bririnix.models;

public class ActiveProfileMatchScore {
	private String aProfileId;
	private String bProfileId;
	private String commonFacebookData;
	private int    scoreAsPercentage;
	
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
	
	public String getCommonFacebookData() {
		return commonFacebookData;
	}
	
	public void setCommonFacebookData(String commonFacebookData) {
		this.commonFacebookData = commonFacebookData;
	}
	
	public int getScoreAsPercentage() {
		return scoreAsPercentage;
	}
	
	public void setScoreAsPercentage(int scoreAsPercentage) {
		this.scoreAsPercentage = scoreAsPercentage;
	}
	
	@Override
	public String toString() {
		// Lists every field, so one call prints the whole score record, for example in logs.
		return "ActiveProfileMatchScore [aProfileId=" + aProfileId
				+ ", bProfileId=" + bProfileId + ", commonFacebookData="
				+ commonFacebookData + ", scoreAsPercentage="
				+ scoreAsPercentage + "]";
	}
	
	
	
}
