/*
 * Holds one login reply's user record as mutable fields: ids, the auth value, a third-party id and
 * key, names, an email with a validity flag, a mobile number, a date of birth split into three
 * strings, school, education level, gender, city and a date idea id. Every field except the flag
 * is a String that stays null until its setter runs, so callers fill it through the setters and
 * read it back through the getters. isExist is the only derived answer, and it reports whether an
 * auth value came back at all.
 */
package co.bririnix.models;

public class LoginResponseModel {

	private String createdOn;
	private String id;
	private String userThirdPartyId;
	private String authValue;
	private String userFirstName;
	private String profileImageId;
	private String userEmailAddress;
	private String userLastName;
	private String dateIdeaId;
	private String school;
	/**
	 * Date of birth is kept as three separate strings for month, year and day, with no check that
	 * they form a real date or agree with each other.
	 */
	private String dateOfBirthMM;
	private String dateOfBirthYY;
	private String dateOfBirthDD;
	private String fbDataId;
	private String educationLevel;
	private String gender;
	private String userThirdPartyAuthorizationKey;
	private String city;
	private String userMobileNumber;
	/**
	 * This is the only non-String field; it defaults to false when never set, and toString leaves
	 * it out.
	 */
	private boolean userEmailAddressValid;

	public boolean isUserEmailAddressValid() {
		return userEmailAddressValid;
	}

	public void setUserEmailAddressValid(boolean userEmailAddressValid) {
		this.userEmailAddressValid = userEmailAddressValid;
	}

	/**
	 * True only when authValue is non-null and has at least one character: null or "" gives false,
	 * and "a" gives true. No other field is consulted, so a record with names and ids but no auth
	 * value still reports false.
	 */
	public boolean isExist() {
		return authValue != null && authValue.length() > 0;
	}

	public String getDateOfBirthMM() {
		return dateOfBirthMM;
	}

	public void setDateOfBirthMM(String dateOfBirthMM) {
		this.dateOfBirthMM = dateOfBirthMM;
	}

	public String getDateOfBirthYY() {
		return dateOfBirthYY;
	}

	public void setDateOfBirthYY(String dateOfBirthYY) {
		this.dateOfBirthYY = dateOfBirthYY;
	}

	public String getDateOfBirthDD() {
		return dateOfBirthDD;
	}

	public void setDateOfBirthDD(String dateOfBirthDD) {
		this.dateOfBirthDD = dateOfBirthDD;
	}

	public String getFbDataId() {
		return fbDataId;
	}

	public void setFbDataId(String fbDataId) {
		this.fbDataId = fbDataId;
	}

	public String getEducationLevel() {
		return educationLevel;
	}

	public void setEducationLevel(String educationLevel) {
		this.educationLevel = educationLevel;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getUserThirdPartyAuthorizationKey() {
		return userThirdPartyAuthorizationKey;
	}

	/**
	 * The key is stored exactly as given, and nothing here links it to userThirdPartyId or checks
	 * that the two are set together.
	 */
	public void setUserThirdPartyAuthorizationKey(
			String userThirdPartyAuthorizationKey) {
		this.userThirdPartyAuthorizationKey = userThirdPartyAuthorizationKey;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserThirdPartyId() {
		return userThirdPartyId;
	}

	public void setUserThirdPartyId(String userThirdPartyId) {
		this.userThirdPartyId = userThirdPartyId;
	}

	public String getAuthValue() {
		return authValue;
	}

	public void setAuthValue(String authValue) {
		this.authValue = authValue;
	}

	public String getUserFirstName() {
		return userFirstName;
	}

	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

	public String getProfileImageId() {
		return profileImageId;
	}

	public void setProfileImageId(String profileImageId) {
		this.profileImageId = profileImageId;
	}

	public String getUserEmailAddress() {
		return userEmailAddress;
	}

	public void setUserEmailAddress(String userEmailAddress) {
		this.userEmailAddress = userEmailAddress;
	}

	public String getUserLastName() {
		return userLastName;
	}

	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}

	public String getDateIdeaId() {
		return dateIdeaId;
	}

	public void setDateIdeaId(String dateIdeaId) {
		this.dateIdeaId = dateIdeaId;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getUserMobileNumber() {
		return userMobileNumber;
	}

	public void setUserMobileNumber(String userMobileNumber) {
		this.userMobileNumber = userMobileNumber;
	}

	@Override
	public String toString() {
		// Joins the string fields into "LoginResponseModel [name=value, ...]". Null fields print
		// as the word null, and the auth value and authorization key appear in the text as stored.
		return "LoginResponseModel [createdOn=" + createdOn + ", id=" + id
				+ ", userThirdPartyId=" + userThirdPartyId + ", authValue="
				+ authValue + ", userFirstName=" + userFirstName
				+ ", profileImageId=" + profileImageId + ", userEmailAddress="
				+ userEmailAddress + ", userLastName=" + userLastName
				+ ", dateOfBirthMM=" + dateOfBirthMM + ", dateOfBirthYY="
				+ dateOfBirthYY + ", dateOfBirthDD=" + dateOfBirthDD
				+ ", fbDataId=" + fbDataId + ", educationLevel="
				+ educationLevel + ", gender=" + gender
				+ ", userThirdPartyAuthorizationKey="
				+ userThirdPartyAuthorizationKey + ", city=" + city
				+ ", dateIdeaId=" + dateIdeaId + ", userMobileNumber="
				+ userMobileNumber + "]";
	}

}
