/*
 * Holds one user's dating profile as a serializable bean of mostly String fields, with get/set
 * accessors that callers use to read and fill it. A few accessors do more than pass values
 * through: some getters return "" for null, getProfileImages creates and keeps a list on first
 * use, getActiveProfileMatches hands back a throwaway empty map, and setGender normalises its
 * input. mergeLoginData copies the non-empty identity fields of a LoginResponseModel into this
 * profile. restoreBooleanProperty copies a fixed set of flags from another profile. toString
 * prints a long field dump.
 */
package co.bririnix.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Java serialization writes every non-transient field, so serializing succeeds only if the nested
 * models, HomeCard items and list and map implementations stored here are themselves serializable
 * at run time.
 */
public class ProfileModel implements Serializable {

  /**
   * Java serialization compares this value with the one recorded in a stream. Changing it makes
   * previously serialized profiles fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = 106130036665710722L;

  private String id;
  private String createdOn;
  private String updatedOn;
  private boolean active;
  private boolean approved;
  private String approvedOn;
  private String outlookRating;
  /**
   * Starts as "" rather than null, so getSubscribedOn returns "" until a setter stores something
   * else, including null.
   */
  private String subscribedOn = "";
  private String cityGeoname;
  private String countryCodeIso;
  /**
   * Longitude and latitude are primitive doubles, so a profile whose coordinates were never set
   * reports 0.0 for both rather than null.
   */
  private double longitude;
  private double latitude;
  private String lookingForMaximumDistanceInKm;
  private String ethnicity;
  private String ethnicityPreference;
  private String heightInCm;
  private String religion;
  private boolean showReligion;
  private boolean lookingForSameReligionOnly;
  private String mobileNumber;
  private String frequencyExercise;
  private String frequencySmoke;
  private String frequencyDrink;
  private String descriptionSelf;
  private String numberOfFacebookFriends;
  private String numberOfFacebookFriendsUpdatedOn;
  private boolean haveUsedOnlineDatingSites;
  private String invitedByProfileId;
  private String invitedByProfileMatchId;
  private String invitedByThirdPartyId;
  private String createdSource;
  private String profileMatchUpdatedOn;
  private String profileGroupUpdatedOn;
  private String cacheBusterUpdatedOn;
  private String points;
  private String pointsUpdatedOn;
  private String notifyFrequency;
  private boolean appVibrateOnNotifications;
  private boolean notifiedProfileMatchNoMatch;
  private boolean notifiedEtcPleaseRefer;
  private String dateIdea;
  /**
   * Left null at construction. getProfileImages replaces null with a new list on first read, while
   * the setter can put null back.
   */
  private List<ProfileImageModel> profileImages;
  private List<ProfileGroupModel> profileGroups;
  /**
   * Only the month and year parts default to ""; the day part stays null until set, so callers
   * reading all three must handle both null and "".
   */
  private String dateOfBirthDD;
  private String dateOfBirthMM = "";
  private String dateOfBirthYY = "";
  private String userFirstName;
  private String userLastName;
  private String userEmailAddress;
  private String userThirdPartyId;
  private String userThirdPartyAuthorizationKey;
  private boolean notifyProfileApproval;
  /**
   * Stored and returned by reference with no null handling. A profile without a score simply
   * returns null from its getter.
   */
  private ProfileMatchScoreModel activeProfileMatchScore;
  private String userName;
  private ProfileImageModel primaryProfileImage;
  private String age;
  private List<String> matchableEthnicities;
  private String lastLoggedInRead;
  private boolean haveProfileDevicesRegistered;
  /**
   * The explicit false matches the default for a boolean field, so removing the initializer would
   * not change behaviour.
   */
  private boolean showMutualLikePromptReview = false;
  private String userObjectName;
  private boolean onVersionTwo;

  private String aboutMe;
  /**
   * The field keeps the "is" prefix, but its accessors are isPremiumUser and setPremiumUser, so
   * bean-style property names derived from the methods are premiumUser, not isPremiumUser.
   */
  private boolean isPremiumUser;
  private String userPassword;
  private String deactivateReason;
  private String screenForHome;
  private String modalForHome;
  private String matchableEthnicitiesText;
  private String updatedSource;
  private boolean userEmailAddressValid;
  /**
   * The homecards list and the cardsForHome array are stored and returned as the same references
   * with no copying. Changes a caller makes through a getter's result therefore alter this
   * profile.
   */
  private List<HomeCard> homecards;
  private String[] cardsForHome;
  private String updatedOnForUo;
  /**
   * May stay null. getActiveProfileMatches hides that from readers, but it does not fill the field
   * in.
   */
  private Map<String, ProfileMatchModel> activeProfileMatches;
  private String referrer;
  /**
   * Defaults to "" like subscribedOn, so an untouched profile reports an empty string here, not
   * null.
   */
  private String userRemainSpark = "";

  private String school;


  public String getSubscribedOn() {
    return subscribedOn;
  }

  public void setSubscribedOn(String subscribedOn) {
    this.subscribedOn = subscribedOn;
  }

  public boolean isPremiumUser() {
    return isPremiumUser;
  }

  /**
   * The parameter shadows the field, which is why the assignment needs the this qualifier to reach
   * the field.
   */
  public void setPremiumUser(boolean isPremiumUser) {
    this.isPremiumUser = isPremiumUser;
  }

  public String getLookingForReligion() {
    return lookingForReligion;
  }

  public void setLookingForReligion(String lookingForReligion) {
    this.lookingForReligion = lookingForReligion;
  }

  public String getLookingForHeightUpperInCm() {
    return lookingForHeightUpperInCm;
  }

  public void setLookingForHeightUpperInCm(String lookingForHeightUpperInCm) {
    this.lookingForHeightUpperInCm = lookingForHeightUpperInCm;
  }

  public String getLookingForHeightLowerInCm() {
    return lookingForHeightLowerInCm;
  }

  public void setLookingForHeightLowerInCm(String lookingForHeightLowerInCm) {
    this.lookingForHeightLowerInCm = lookingForHeightLowerInCm;
  }

  public String getLookingForEducationLevelUpper() {
    return lookingForEducationLevelUpper;
  }

  public void setLookingForEducationLevelUpper(String lookingForEducationLevelUpper) {
    this.lookingForEducationLevelUpper = lookingForEducationLevelUpper;
  }

  public String getLookingForEducationLevelLower() {
    return lookingForEducationLevelLower;
  }

  public void setLookingForEducationLevelLower(String lookingForEducationLevelLower) {
    this.lookingForEducationLevelLower = lookingForEducationLevelLower;
  }

  public String getUserRemainSpark() {
    return userRemainSpark;
  }

  public void setUserRemainSpark(String userRemainSpark) {
    this.userRemainSpark = userRemainSpark;
  }

  /**
   * Reads a field declared just below these accessors. Its initializer sets false, which is also
   * the boolean default.
   */
  public boolean isQualityOutlookRating() {
    return qualityOutlookRating;
  }

  public void setQualityOutlookRating(boolean qualityOutlookRating) {
    this.qualityOutlookRating = qualityOutlookRating;
  }

  /**
   * Declared after its accessors. Java runs field initializers in textual order, but nothing here
   * depends on another field, so the position has no effect.
   */
  private boolean qualityOutlookRating = false;

  public String getReferrer() {
    return referrer;
  }

  public void setReferrer(String referrer) {
    this.referrer = referrer;
  }

  private boolean promptForReview = false;
  /**
   * Defaults to "" so its getter returns an empty string until set, and the setter will store null
   * if given one.
   */
  private String nric = "";

  /**
   * Accepts any value including null, which would then replace the "en" default and be returned by
   * getLanguage.
   */
  public void setLanguage(String language) {
    this.language = language;
  }

  /**
   * Starts as "en", so a profile that never receives a language reports "en".
   */
  private String language = "en";

  public String getLanguage() {
    return language;
  }


  public String getDeactivateReason() {
    return deactivateReason;
  }

  public void setDeactivateReason(String deactivateReason) {
    this.deactivateReason = deactivateReason;
  }

  public boolean isUserEmailAddressValid() {
    return userEmailAddressValid;
  }

  public void setUserEmailAddressValid(boolean userEmailAddressValid) {
    this.userEmailAddressValid = userEmailAddressValid;
  }


  public List<HomeCard> getHomecards() {
    return homecards;
  }

  public void setHomecards(List<HomeCard> homecards) {
    this.homecards = homecards;
  }

  public String[] getCardsForHome() {
    return cardsForHome;
  }

  public void setCardsForHome(String[] cardsForHome) {
    this.cardsForHome = cardsForHome;
  }

  /**
   * When the field is null, each call builds and returns a new empty LinkedHashMap without storing
   * it. Entries a caller puts into that map are lost: for example,
   * getActiveProfileMatches().put("m1", match) followed by getActiveProfileMatches().size() gives
   * 0. To add matches to an empty profile, first call setActiveProfileMatches with a map, then put
   * into it. Once a map is set, the same instance is returned and edits persist.
   */
  public Map<String, ProfileMatchModel> getActiveProfileMatches() {
    return activeProfileMatches != null ? activeProfileMatches : new LinkedHashMap<String, ProfileMatchModel>();
  }

  public void setActiveProfileMatches(Map<String, ProfileMatchModel> activeProfileMatches) {
    this.activeProfileMatches = activeProfileMatches;
  }


  public boolean isPromptForReview() {
    return promptForReview;
  }

  public void setPromptForReview(boolean promptForReview) {
    this.promptForReview = promptForReview;
  }

  public String getNric() {
    return nric;
  }

  public void setNric(String nric) {
    this.nric = nric;
  }

  public boolean isOnVersionTwo() {
    return onVersionTwo;
  }

  public void setOnVersionTwo(boolean onVersionTwo) {
    this.onVersionTwo = onVersionTwo;
  }

  public String getUpdatedSource() {
    return updatedSource;
  }

  /**
   * The field and both accessors share the isLoveAssistant spelling; the setter needs no this
   * qualifier because its parameter is named loveAssistant.
   */
  private boolean isLoveAssistant = false;

  public boolean isLoveAssistant() {
    return isLoveAssistant;
  }

  public void setLoveAssistant(boolean loveAssistant) {
    isLoveAssistant = loveAssistant;
  }

  public void setUpdatedSource(String updatedSource) {
    this.updatedSource = updatedSource;
  }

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

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isApproved() {
    return approved;
  }

  public void setApproved(boolean approved) {
    this.approved = approved;
  }

  public String getApprovedOn() {
    return approvedOn;
  }

  public void setApprovedOn(String approvedOn) {
    this.approvedOn = approvedOn;
  }

  public String getOutlookRating() {
    return outlookRating;
  }

  public void setOutlookRating(String outlookRating) {
    this.outlookRating = outlookRating;
  }

  /**
   * Most location and matching-preference strings start as "", but lookingForGender has no
   * initializer and starts null. Code comparing these fields must handle both forms.
   */
  private String city = "";
  private String lookingForReligion = "";
  private String lookingForHeightUpperInCm = "";
  private String lookingForHeightLowerInCm = "";
  private String lookingForEducationLevelUpper = "";
  private String lookingForEducationLevelLower = "";
  private String occupation = "";
  private String educationLevel = "";
  private String lookingForGender;
  private String lookingForAgeLower = "";
  private String lookingForAgeUpper = "";

  /**
   * Starts as "" and only becomes "Male" or "Female" through setGender. A fresh profile therefore
   * reports "" from getGender, not a default gender.
   */
  private String gender = "";

  public String getGender() {
    return gender;
  }

  public String getAboutMe() {
    return aboutMe;
  }

  public void setAboutMe(String aboutMe) {
    this.aboutMe = aboutMe;
  }

  public String getSchool() {
    return school;
  }

  public void setSchool(String school) {
    this.school = school;
  }

  /**
   * Normalises gender to exactly "Male" or "Female". Null maps to "Male" and returns early. A
   * case-insensitive match on "male" or "female" stores the capitalised form. Any other text
   * leaves the stored value unchanged. Examples: setGender("FEMALE") stores "Female";
   * setGender(null) stores "Male"; setGender("unknown") on a fresh profile keeps "".
   */
  public void setGender(String gender) {

    // Without this early return, the equalsIgnoreCase calls below would throw NullPointerException
    // on a null argument.
    if (gender == null) {
      this.gender = "Male";
      return;
    }

    if (gender.equalsIgnoreCase("male")) {
      this.gender = "Male";
    } else if (gender.equalsIgnoreCase("female")) {
      this.gender = "Female";
    }
  }

  public String getLookingForGender() {
    return lookingForGender;
  }

  public void setLookingForGender(String lookingForGender) {
    this.lookingForGender = lookingForGender;
  }

  public String getLookingForAgeLower() {
    return lookingForAgeLower;
  }

  public void setLookingForAgeLower(String lookingForAgeLower) {
    this.lookingForAgeLower = lookingForAgeLower;
  }

  public String getLookingForAgeUpper() {
    return lookingForAgeUpper;
  }

  public void setLookingForAgeUpper(String lookingForAgeUpper) {
    this.lookingForAgeUpper = lookingForAgeUpper;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getCityGeoname() {
    return cityGeoname;
  }

  public void setCityGeoname(String cityGeoname) {
    this.cityGeoname = cityGeoname;
  }

  public String getCountryCodeIso() {
    return countryCodeIso;
  }

  public void setCountryCodeIso(String countryCodeIso) {
    this.countryCodeIso = countryCodeIso;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  /**
   * The boxed Double is converted to and from the primitive latitude field. getLatitude never
   * returns null. setLatitude(null) throws NullPointerException while unboxing, so callers must
   * pass a value.
   */
  public Double getLatitude() {
    return latitude;
  }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public String getLookingForMaximumDistanceInKm() {
    return lookingForMaximumDistanceInKm;
  }

  public void setLookingForMaximumDistanceInKm(String lookingForMaximumDistanceInKm) {
    this.lookingForMaximumDistanceInKm = lookingForMaximumDistanceInKm;
  }

  public String getEthnicity() {
    return ethnicity;
  }

  public void setEthnicity(String ethnicity) {
    this.ethnicity = ethnicity;
  }

  public String getEthnicityPreference() {
    return ethnicityPreference;
  }

  public void setEthnicityPreference(String ethnicityPreference) {
    this.ethnicityPreference = ethnicityPreference;
  }

  /**
   * Turns a stored null into "". The field itself can still hold null through setOccupation, and
   * toString prints it as "null".
   */
  public String getOccupation() {
    return occupation != null ? occupation : "";
  }

  public void setOccupation(String occupation) {
    this.occupation = occupation;
  }

  public String getEducationLevel() {
    return educationLevel;
  }

  public void setEducationLevel(String educationLevel) {
    this.educationLevel = educationLevel;
  }

  public String getHeightInCm() {
    return heightInCm;
  }

  public void setHeightInCm(String heightInCm) {
    this.heightInCm = heightInCm;
  }

  public String getReligion() {
    return religion;
  }

  public void setReligion(String religion) {
    this.religion = religion;
  }

  /**
   * Uses the get prefix instead of is for a boolean, so tools that recognise boolean bean
   * properties only by an is getter may not pair this with setShowReligion.
   */
  public boolean getShowReligion() {
    return showReligion;
  }

  public void setShowReligion(boolean showReligion) {
    this.showReligion = showReligion;
  }

  public boolean isLookingForSameReligionOnly() {
    return lookingForSameReligionOnly;
  }

  public void setLookingForSameReligionOnly(boolean lookingForSameReligionOnly) {
    this.lookingForSameReligionOnly = lookingForSameReligionOnly;
  }

  public String getMobileNumber() {
    return mobileNumber;
  }

  public void setMobileNumber(String mobileNumber) {
    this.mobileNumber = mobileNumber;
  }

  public String getFrequencyExercise() {
    return frequencyExercise;
  }

  public void setFrequencyExercise(String frequencyExercise) {
    this.frequencyExercise = frequencyExercise;
  }

  public String getFrequencySmoke() {
    return frequencySmoke;
  }

  public void setFrequencySmoke(String frequencySmoke) {
    this.frequencySmoke = frequencySmoke;
  }

  public String getFrequencyDrink() {
    return frequencyDrink;
  }

  public void setFrequencyDrink(String frequencyDrink) {
    this.frequencyDrink = frequencyDrink;
  }

  public String getDescriptionSelf() {
    return descriptionSelf;
  }

  public void setDescriptionSelf(String descriptionSelf) {
    this.descriptionSelf = descriptionSelf;
  }

  public String getNumberOfFacebookFriends() {
    return numberOfFacebookFriends;
  }

  public void setNumberOfFacebookFriends(String numberOfFacebookFriends) {
    this.numberOfFacebookFriends = numberOfFacebookFriends;
  }

  public String getNumberOfFacebookFriendsUpdatedOn() {
    return numberOfFacebookFriendsUpdatedOn;
  }

  public void setNumberOfFacebookFriendsUpdatedOn(String numberOfFacebookFriendsUpdatedOn) {
    this.numberOfFacebookFriendsUpdatedOn = numberOfFacebookFriendsUpdatedOn;
  }

  public boolean isHaveUsedOnlineDatingSites() {
    return haveUsedOnlineDatingSites;
  }

  public void setHaveUsedOnlineDatingSites(boolean haveUsedOnlineDatingSites) {
    this.haveUsedOnlineDatingSites = haveUsedOnlineDatingSites;
  }

  public String getInvitedByProfileId() {
    return invitedByProfileId;
  }

  public void setInvitedByProfileId(String invitedByProfileId) {
    this.invitedByProfileId = invitedByProfileId;
  }

  public String getInvitedByProfileMatchId() {
    return invitedByProfileMatchId;
  }

  public void setInvitedByProfileMatchId(String invitedByProfileMatchId) {
    this.invitedByProfileMatchId = invitedByProfileMatchId;
  }

  public String getInvitedByThirdPartyId() {
    return invitedByThirdPartyId;
  }

  public void setInvitedByThirdPartyId(String invitedByThirdPartyId) {
    this.invitedByThirdPartyId = invitedByThirdPartyId;
  }

  public String getCreatedSource() {
    return createdSource;
  }

  public void setCreatedSource(String createdSource) {
    this.createdSource = createdSource;
  }

  public String getProfileMatchUpdatedOn() {
    return profileMatchUpdatedOn;
  }

  public void setProfileMatchUpdatedOn(String profileMatchUpdatedOn) {
    this.profileMatchUpdatedOn = profileMatchUpdatedOn;
  }

  public String getProfileGroupUpdatedOn() {
    return profileGroupUpdatedOn;
  }

  public void setProfileGroupUpdatedOn(String profileGroupUpdatedOn) {
    this.profileGroupUpdatedOn = profileGroupUpdatedOn;
  }

  public String getCacheBusterUpdatedOn() {
    return cacheBusterUpdatedOn;
  }

  public void setCacheBusterUpdatedOn(String cacheBusterUpdatedOn) {
    this.cacheBusterUpdatedOn = cacheBusterUpdatedOn;
  }

  public String getPoints() {
    return points;
  }

  public void setPoints(String points) {
    this.points = points;
  }

  public String getPointsUpdatedOn() {
    return pointsUpdatedOn;
  }

  public void setPointsUpdatedOn(String pointsUpdatedOn) {
    this.pointsUpdatedOn = pointsUpdatedOn;
  }

  public String getNotifyFrequency() {
    return notifyFrequency;
  }

  public void setNotifyFrequency(String notifyFrequency) {
    this.notifyFrequency = notifyFrequency;
  }

  public boolean isAppVibrateOnNotifications() {
    return appVibrateOnNotifications;
  }

  public void setAppVibrateOnNotifications(boolean appVibrateOnNotifications) {
    this.appVibrateOnNotifications = appVibrateOnNotifications;
  }

  public boolean isNotifiedProfileMatchNoMatch() {
    return notifiedProfileMatchNoMatch;
  }

  public void setNotifiedProfileMatchNoMatch(boolean notifiedProfileMatchNoMatch) {
    this.notifiedProfileMatchNoMatch = notifiedProfileMatchNoMatch;
  }

  public boolean isNotifiedEtcPleaseRefer() {
    return notifiedEtcPleaseRefer;
  }

  public void setNotifiedEtcPleaseRefer(boolean notifiedEtcPleaseRefer) {
    this.notifiedEtcPleaseRefer = notifiedEtcPleaseRefer;
  }

  /**
   * Lazily creates an empty ArrayList and stores it in the field, so the same list comes back on
   * later calls. Items added to the returned list stay in the profile, unlike the throwaway map
   * from getActiveProfileMatches. A later setProfileImages(null) resets the field, and the next
   * read builds a new list.
   */
  public List<ProfileImageModel> getProfileImages() {

    if (profileImages == null) {
      profileImages = new ArrayList<ProfileImageModel>();
    }
    return profileImages;
  }

  public void setProfileImages(List<ProfileImageModel> profileImages) {
    this.profileImages = profileImages;
  }

  /**
   * Unlike getProfileImages, this returns the field as is, which may be null when no groups were
   * set.
   */
  public List<ProfileGroupModel> getProfileGroups() {
    return profileGroups;
  }

  public void setProfileGroups(List<ProfileGroupModel> profileGroups) {
    this.profileGroups = profileGroups;
  }

  public String getDateOfBirthDD() {
    return dateOfBirthDD;
  }

  public void setDateOfBirthDD(String dateOfBirthDD) {
    this.dateOfBirthDD = dateOfBirthDD;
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

  public String getUserFirstName() {
    return userFirstName;
  }

  public void setUserFirstName(String userFirstName) {
    this.userFirstName = userFirstName;
  }

  public String getUserLastName() {
    return userLastName;
  }

  public void setUserLastName(String userLastName) {
    this.userLastName = userLastName;
  }

  /**
   * Returns "" instead of null, so callers can call length or equals on the result without a null
   * check. mergeLoginData likewise never copies a null or empty address into the field.
   */
  public String getUserEmailAddress() {
    return userEmailAddress != null ? userEmailAddress : "";
  }

  public void setUserEmailAddress(String userEmailAddress) {
    this.userEmailAddress = userEmailAddress;
  }

  public String getUserThirdPartyId() {
    return userThirdPartyId;
  }

  public void setUserThirdPartyId(String userThirdPartyId) {
    this.userThirdPartyId = userThirdPartyId;
  }

  public String getUserThirdPartyAuthorizationKey() {
    return userThirdPartyAuthorizationKey;
  }

  public void setUserThirdPartyAuthorizationKey(String userThirdPartyAuthorizationKey) {
    this.userThirdPartyAuthorizationKey = userThirdPartyAuthorizationKey;
  }

  public boolean isNotifyProfileApproval() {
    return notifyProfileApproval;
  }

  public void setNotifyProfileApproval(boolean notifyProfileApproval) {
    this.notifyProfileApproval = notifyProfileApproval;
  }

  public ProfileMatchScoreModel getActiveProfileMatchScore() {
    return activeProfileMatchScore;
  }

  public void setActiveProfileMatchScore(ProfileMatchScoreModel activeProfileMatchScore) {
    this.activeProfileMatchScore = activeProfileMatchScore;
  }

  /**
   * Null becomes "" on read only; the field keeps the null that was set.
   */
  public String getUserName() {
    return userName != null ? userName : "";
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public ProfileImageModel getPrimaryProfileImage() {
    return primaryProfileImage;
  }

  public void setPrimaryProfileImage(ProfileImageModel primaryProfileImage) {
    this.primaryProfileImage = primaryProfileImage;
  }

  /**
   * The age is whatever string setAge stored, with null read back as "". Nothing here derives it
   * from the date-of-birth fields.
   */
  public String getAge() {
    return age != null ? age : "";
  }

  public void setAge(String ageInYears) {
    age = ageInYears;
  }

  /**
   * The list and matchableEthnicitiesText are separate fields with separate setters. Neither is
   * computed from the other, so callers must update both if both are used.
   */
  public List<String> getMatchableEthnicities() {
    return matchableEthnicities;
  }

  public void setMatchableEthnicities(List<String> matchableEthnicities) {
    this.matchableEthnicities = matchableEthnicities;
  }

  public String getLastLoggedInRead() {
    return lastLoggedInRead;
  }

  public void setLastLoggedInRead(String lastLoggedInRead) {
    this.lastLoggedInRead = lastLoggedInRead;
  }

  public boolean isHaveProfileDevicesRegistered() {
    return haveProfileDevicesRegistered;
  }

  public void setHaveProfileDevicesRegistered(boolean haveProfileDevicesRegistered) {
    this.haveProfileDevicesRegistered = haveProfileDevicesRegistered;
  }

  public String getUserObjectName() {
    return userObjectName;
  }

  public void setUserObjectName(String userObjectName) {
    this.userObjectName = userObjectName;
  }

  public String getMatchableEthnicitiesText() {
    return matchableEthnicitiesText;
  }

  public void setMatchableEthnicitiesText(String matchableEthnicitiesText) {
    this.matchableEthnicitiesText = matchableEthnicitiesText;
  }

  /**
   * Declared without initializer, so its getter returns null until a list is set, and the stored
   * list is shared with the caller.
   */
  private List<String> profileMatchIdsNoDateProposal;

  public List<String> getProfileMatchIdsNoDateProposal() {
    return profileMatchIdsNoDateProposal;
  }

  public void setProfileMatchIdsNoDateProposal(List<String> profileMatchIdsNoDateProposal) {
    this.profileMatchIdsNoDateProposal = profileMatchIdsNoDateProposal;
  }

  public String getScreenForHome() {
    return screenForHome;
  }

  public void setScreenForHome(String screenForHome) {
    this.screenForHome = screenForHome;
  }

  public String getModalForHome() {
    return modalForHome;
  }

  public void setModalForHome(String modalForHome) {
    this.modalForHome = modalForHome;
  }

  public String getUpdatedOnForUo() {
    return updatedOnForUo;
  }

  public void setUpdatedOnForUo(String updatedOnForUo) {
    this.updatedOnForUo = updatedOnForUo;
  }

  /**
   * Plain String with no default, so getInterests returns null for a fresh profile.
   */
  private String interests;

  public String getInterests() {
    return interests;
  }

  public void setInterests(String interests) {
    this.interests = interests;
  }

  public String getDateIdea() {
    return dateIdea;
  }

  public void setDateIdea(String dateIdea) {
    this.dateIdea = dateIdea;
  }

  /**
   * Reads a field declared below; it starts false like any boolean field without an initializer.
   */
  public boolean isAcceptedTosAndPrivacy() {
    return acceptedTosAndPrivacy;
  }

  public void setAcceptedTosAndPrivacy(boolean acceptedTosAndPrivacy) {
    this.acceptedTosAndPrivacy = acceptedTosAndPrivacy;
  }

  private boolean acceptedTosAndPrivacy;

  public void setShowMutualLikePromptReview(boolean showMutualLikePromptReview) {
    this.showMutualLikePromptReview = showMutualLikePromptReview;
  }

  public boolean isShowMutualLikePromptReview() {
    return showMutualLikePromptReview;
  }

  @Override
  public String toString() {
    // Concatenates the fields directly instead of calling the getters, so nulls appear as "null"
    // even where a getter would return "". Nested objects and lists use their own toString. Only
    // the fields named in this string are printed; for example aboutMe, school, language,
    // homecards and userPassword are not. A new field must be added here to show up.
    return "Profile [id=" + id + ", createdOn=" + createdOn + ", updatedOn=" + updatedOn + ", active=" + active
        + ", approved=" + approved + ", approvedOn=" + approvedOn + ", outlookRating="
        + outlookRating + ", gender=" + gender + ", lookingForGender=" + lookingForGender + ", lookingForAgeLower="
        + lookingForAgeLower + ", lookingForAgeUpper=" + lookingForAgeUpper + ", city=" + city + ", cityGeoname="
        + cityGeoname + ", countryCodeIso=" + countryCodeIso + ", longitude=" + longitude + ", latitude=" + latitude
        + ", lookingForMaximumDistanceInKm=" + lookingForMaximumDistanceInKm + ", ethnicity=" + ethnicity
        + ", ethnicityPreference=" + ethnicityPreference + ", occupation=" + occupation + ", educationLevel="
        + educationLevel + ", heightInCm=" + heightInCm + ", religion=" + religion + ", showReligion=" + showReligion
        + ", lookingForSameReligionOnly=" + lookingForSameReligionOnly + ", mobileNumber=" + mobileNumber
        + ", frequencyExercise=" + frequencyExercise + ", frequencySmoke=" + frequencySmoke + ", frequencyDrink="
        + frequencyDrink + ", descriptionSelf=" + descriptionSelf + ", numberOfFacebookFriends="
        + numberOfFacebookFriends + ", numberOfFacebookFriendsUpdatedOn=" + numberOfFacebookFriendsUpdatedOn + ", "
        + "" + "haveUsedOnlineDatingSites=" + haveUsedOnlineDatingSites + ", invitedByProfileId=" + invitedByProfileId
        + ", invitedByProfileMatchId=" + invitedByProfileMatchId + ", invitedByThirdPartyId=" + invitedByThirdPartyId
        + ", createdSource=" + createdSource + ", profileMatchUpdatedOn=" + profileMatchUpdatedOn + ", "
        + "profileGroupUpdatedOn=" + profileGroupUpdatedOn + ", cacheBusterUpdatedOn=" + cacheBusterUpdatedOn
        + ", points=" + points + ", pointsUpdatedOn=" + pointsUpdatedOn + ", notifyFrequency=" + notifyFrequency
        + ", appVibrateOnNotifications=" + appVibrateOnNotifications + ", notifiedProfileMatchNoMatch="
        + notifiedProfileMatchNoMatch + ", notifiedEtcPleaseRefer=" + notifiedEtcPleaseRefer + ", dateIdea="
        + dateIdea + ", profileImages=" + profileImages + ", profileGroups=" + profileGroups + ", dateOfBirthDD="
        + dateOfBirthDD + ", dateOfBirthMM=" + dateOfBirthMM + ", dateOfBirthYY=" + dateOfBirthYY + ", "
        + "userFirstName=" + userFirstName + ", userLastName=" + userLastName + ", lookingForReligion="
        + lookingForReligion + ", lookingForHeightUpperInCm=" + lookingForHeightUpperInCm + ", "
        + "lookingForHeightLowerInCm=" + lookingForHeightLowerInCm + ", lookingForEducationLevelUpper="
        + lookingForEducationLevelUpper + ", lookingForEducationLevelLower=" + lookingForEducationLevelLower + ", "
        + "userEmailAddress=" + userEmailAddress + ", userThirdPartyId=" + userThirdPartyId + ", "
        + "userThirdPartyAuthorizationKey=" + userThirdPartyAuthorizationKey + ", notifyProfileApproval="
        + notifyProfileApproval + ", activeProfileMatchScore=" + activeProfileMatchScore + ", userName=" + userName
        + ", primaryProfileImage=" + primaryProfileImage + ", age=" + age + ", matchableEthnicities="
        + matchableEthnicities + ", lastLoggedInRead=" + lastLoggedInRead + ", haveProfileDevicesRegistered="
        + haveProfileDevicesRegistered + ", showMutualLikePromptReview=" + showMutualLikePromptReview
        + ", userObjectName=" + userObjectName + ", updatedSource=" + updatedSource + "]";
  }

  /**
   * Copies identity fields from a login response into this profile. createdOn is always replaced,
   * even with null. Every guarded field is copied only when the response value is non-null and
   * non-empty, so a blank value never erases existing data. For example, a response with
   * userFirstName "" keeps the current first name. A null loginResponseModel throws
   * NullPointerException on the first call. Fields the response does not touch, such as
   * preferences and images, remain as they were.
   */
  public void mergeLoginData(LoginResponseModel loginResponseModel) {

    // These values should update
    setCreatedOn(loginResponseModel.getCreatedOn());

    // Each guard calls the response getter twice: once to test and once to copy. A getter that
    // computes its result would therefore run twice per field.
    if (loginResponseModel.getId() != null && loginResponseModel.getId().length() > 0) {
      setId(loginResponseModel.getId());
    }

    if (loginResponseModel.getUserThirdPartyId() != null && loginResponseModel.getUserThirdPartyId().length() > 0) {
      setUserThirdPartyId(loginResponseModel.getUserThirdPartyId());
    }

    if (loginResponseModel.getUserFirstName() != null && loginResponseModel.getUserFirstName().length() > 0) {
      setUserFirstName(loginResponseModel.getUserFirstName());
    }

    if (loginResponseModel.getUserLastName() != null && loginResponseModel.getUserLastName().length() > 0) {
      setUserLastName(loginResponseModel.getUserLastName());
    }

    // Uses the raw response getter, so only a real address overwrites the stored one. A missing
    // address in the response leaves the previous one, and getUserEmailAddress still returns "" if
    // none was ever set.
    if (loginResponseModel.getUserEmailAddress() != null && loginResponseModel.getUserEmailAddress().length() > 0) {
      setUserEmailAddress(loginResponseModel.getUserEmailAddress());
    }

    // The three date-of-birth parts are checked separately, so a response carrying only the year
    // updates the year and leaves the stored day and month as they were.
    if (loginResponseModel.getDateOfBirthDD() != null && loginResponseModel.getDateOfBirthDD().length() > 0) {
      setDateOfBirthDD(loginResponseModel.getDateOfBirthDD());
    }

    if (loginResponseModel.getDateOfBirthMM() != null && loginResponseModel.getDateOfBirthMM().length() > 0) {
      setDateOfBirthMM(loginResponseModel.getDateOfBirthMM());
    }

    if (loginResponseModel.getDateOfBirthYY() != null && loginResponseModel.getDateOfBirthYY().length() > 0) {
      setDateOfBirthYY(loginResponseModel.getDateOfBirthYY());
    }

    if (loginResponseModel.getEducationLevel() != null && loginResponseModel.getEducationLevel().length() > 0) {
      setEducationLevel(loginResponseModel.getEducationLevel());
    }

    if (loginResponseModel.getUserThirdPartyAuthorizationKey() != null && loginResponseModel.getUserThirdPartyAuthorizationKey().length() > 0) {
      setUserThirdPartyAuthorizationKey(loginResponseModel.getUserThirdPartyAuthorizationKey());
    }

    if (loginResponseModel.getCity() != null && loginResponseModel.getCity().length() > 0) {
      setCity(loginResponseModel.getCity());
    }

    if (loginResponseModel.getSchool() != null && loginResponseModel.getSchool().length() > 0) {
      setSchool(loginResponseModel.getSchool());
    }

    // Goes through setGender, so the value is normalised: "female" arrives as "Female". An
    // unrecognised non-empty string passes this guard but leaves the stored gender unchanged.
    if (loginResponseModel.getGender() != null && loginResponseModel.getGender().length() > 0) {
      setGender(loginResponseModel.getGender());
    }

    // Not guarded like the strings above: the boolean is always overwritten, so a response
    // reporting false clears a previously valid flag.
    setUserEmailAddressValid(loginResponseModel.isUserEmailAddressValid());
  }

  /**
   * Copies nine flags: active, approved, vibrate on notifications, devices registered, used dating
   * sites, same-religion-only, the two notified flags and notify-on-approval. Other booleans, such
   * as showReligion, isPremiumUser, onVersionTwo, userEmailAddressValid, promptForReview,
   * qualityOutlookRating, isLoveAssistant, acceptedTosAndPrivacy and showMutualLikePromptReview,
   * keep this profile's values. A null argument throws NullPointerException.
   */
  public void restoreBooleanProperty(ProfileModel profileModel) {
    // Copies the boolean flags over from another profile
    setActive(profileModel.isActive());
    setApproved(profileModel.isApproved());
    setAppVibrateOnNotifications(profileModel.isAppVibrateOnNotifications());
    setHaveProfileDevicesRegistered(profileModel.isHaveProfileDevicesRegistered());
    setHaveUsedOnlineDatingSites(profileModel.isHaveUsedOnlineDatingSites());

    // The source's values always win, with no merging: if the other profile has false, this
    // profile's true is replaced by false.
    setLookingForSameReligionOnly(profileModel.isLookingForSameReligionOnly());
    setNotifiedEtcPleaseRefer(profileModel.isNotifiedEtcPleaseRefer());
    setNotifiedProfileMatchNoMatch(profileModel.isNotifiedProfileMatchNoMatch());

    setNotifyProfileApproval(profileModel.isNotifyProfileApproval());

  }

  /**
   * The password is held as a plain String field. It is not set by mergeLoginData and does not
   * appear in toString, so only these two accessors read or write it.
   */
  public String getUserPassword() {
    return userPassword;
  }

  public void setUserPassword(String userPassword) {
    this.userPassword = userPassword;
  }
}
