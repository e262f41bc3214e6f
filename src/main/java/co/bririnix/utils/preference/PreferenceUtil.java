/*
 * Gives named, typed access to the app's stored settings and session values on top of
 * PreferenceHelper, as a singleton built on the first getInstance call. Each setter writes one key
 * through the helper, and each write commits on its own. Each getter supplies a default when the
 * key is absent: mostly an empty string for text, false for flags and 0 for point values. The ten
 * point values of a PointModel are stored as ten separate int keys and reassembled on read. Two
 * method pairs use a string from the caller as the key itself.
 */
package co.bririnix.utils.preference;

import android.content.Context;

import co.bririnix.models.PointModel;

public class PreferenceUtil {

    /**
     * Points to the same singleton over the default preferences that every other PreferenceHelper
     * user shares.
     */
    private final PreferenceHelper preference;
    private static PreferenceUtil instance;
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REGISTER_ID = "register_id";
    private static final String REGISTER_TOKEN = "register_token";
    /**
     * Returned by getLanguage when no language has been stored, so callers can compare the result
     * against this constant.
     */
    public static final String SETTING_LANGUAGE_DEFAULT = "default";
    private static final String SETTING_LANGUAGE = "setting_language";
    private static final String ISFACEBOOKLOGIN = "isFacebooklogin";
    private static final String SETTING_NOTIFICATION = "notification";
    private static final String PROMPT_REVIEW_DATE_CONFIRMATION = "showDateConfirmationPromptReviewed";

    private static final String USER_FACEBOOK_ID = "user_facebook_id";

    /**
     * Each point constant's value is the stored key string. Changing a value renames the key, and
     * values saved under the old name then read back as 0.
     */
    private static final String DeductProfileMatchResponseLike = "DeductProfileMatchResponseLike";
    private static final String DeductProfileMatchPassedReasons = "DeductProfileMatchPassedReasons";
    private static final String AddFriendsReferred = "AddFriendsReferred";
    private static final String DeductProfileImageViewAdditional = "DeductProfileImageViewAdditional";
    private static final String AddFriendsReferredHigh = "AddFriendsReferredHigh";
    private static final String AddFriendsInvited = "AddFriendsInvited";
    private static final String DeductProfileMatchResponseLikedMessage = "DeductProfileMatchResponseLikedMessage";
    private static final String AddProfileMatchResponsePass = "AddProfileMatchResponsePass";
    private static final String AddFriendsReferredLow = "AddFriendsReferredLow";
    private static final String AddProfileImageUploadAdditional = "AddProfileImageUploadAdditional";

    private PreferenceUtil(Context con) {
        preference = PreferenceHelper.getInstance(con);
    }

    /**
     * The first context wins. PreferenceHelper is also fetched only once, inside the constructor.
     */
    public static PreferenceUtil getInstance(Context con) {
        if (instance == null) {
            instance = new PreferenceUtil(con);
        }

        return instance;
    }


    /**
     * Wipes the whole default preferences file, including every key set here and any other key
     * written to it.
     */
    public void clear() {

        preference.clear();
    }

    /**
     * Writes ten separate commits, not one atomic write, so if the process stops midway some keys
     * hold new values and the rest old ones. point must not be null.
     */
    public void setGlobalPoints(PointModel point) {
        preference.putInt(DeductProfileMatchResponseLike, point.getDeductProfileMatchResponseLike());
        preference.putInt(DeductProfileMatchPassedReasons, point.getDeductProfileMatchPassedReasons());
        preference.putInt(AddFriendsReferred, point.getAddFriendsReferred());
        preference.putInt(DeductProfileImageViewAdditional, point.getDeductProfileImageViewAdditional());
        preference.putInt(AddFriendsReferredHigh, point.getAddFriendsReferredHigh());
        preference.putInt(AddFriendsInvited, point.getAddFriendsInvited());
        preference.putInt(DeductProfileMatchResponseLikedMessage, point.getDeductProfileMatchResponseLikedMessage());
        preference.putInt(AddProfileMatchResponsePass, point.getAddProfileMatchResponsePass());
        preference.putInt(AddFriendsReferredLow, point.getAddFriendsReferredLow());
        preference.putInt(AddProfileImageUploadAdditional, point.getAddProfileImageUploadAdditional());
    }

    /**
     * Keys that were never written read back as 0, so before any setGlobalPoints call this returns
     * a PointModel of all zeros. For example, after storing AddFriendsInvited as 5 it returns 5
     * for that field.
     */
    public PointModel getGlobalPoints() {
        PointModel point = new PointModel();
        point.setDeductProfileMatchResponseLike(preference.getInt(DeductProfileMatchResponseLike, 0));
        point.setDeductProfileMatchPassedReasons(preference.getInt(DeductProfileMatchPassedReasons, 0));
        point.setAddFriendsReferred(preference.getInt(AddFriendsReferred, 0));
        point.setDeductProfileImageViewAdditional(preference.getInt(DeductProfileImageViewAdditional, 0));
        point.setAddFriendsReferredHigh(preference.getInt(AddFriendsReferredHigh, 0));
        point.setAddFriendsInvited(preference.getInt(AddFriendsInvited, 0));
        point.setDeductProfileMatchResponseLikedMessage(preference.getInt(DeductProfileMatchResponseLikedMessage, 0));
        point.setAddProfileMatchResponsePass(preference.getInt(AddProfileMatchResponsePass, 0));
        point.setAddFriendsReferredLow(preference.getInt(AddFriendsReferredLow, 0));
        point.setAddProfileImageUploadAdditional(preference.getInt(AddProfileImageUploadAdditional, 0));
        return point;
    }

    public void setLanguage(String language) {
        preference.putString(SETTING_LANGUAGE, language);
    }

    /**
     * Falls back to SETTING_LANGUAGE_DEFAULT ("default"), not to an empty string like most other
     * string getters.
     */
    public String getLanguage() {
        return preference.getString(SETTING_LANGUAGE, SETTING_LANGUAGE_DEFAULT);
    }

    /**
     * Stored under "isFacebooklogin" and read back as false until first set.
     */
    public void setFacebooklogin(boolean isfacebooklogin) {
        preference.putBoolean(ISFACEBOOKLOGIN, isfacebooklogin);
    }

    public boolean getFacebooklogin() {
        return preference.getBoolean(ISFACEBOOKLOGIN, false);
    }

    public void setRegisterId(String registerId) {
        preference.putString(REGISTER_ID, registerId);
    }

    public String getRegisterId() {
        // Returns an empty string, never the default null, when no id has been stored.
        return preference.getString(REGISTER_ID, "");
    }

    /**
     * The activityUrl itself is the key, so it shares the key space with every fixed key here. A
     * value equal to another key name would read or overwrite that key.
     */
    public void setProfileMatchLikePassFirst(String activityUrl, boolean isFirst) {
        preference.putBoolean(activityUrl, isFirst);
    }

    public boolean isProfileMatchLikePassFirst(String activityUrl) {
        return preference.getBoolean(activityUrl, false);
    }

    /**
     * Uses a literal key instead of a constant, so the getter must repeat exactly the same string.
     */
    public void setAuthenticate(String authenticate) {
        preference.putString("authenticate", authenticate);
    }

    public String getAuthenticate() {
        return preference.getString("authenticate", "");
    }

    public void setProfileId(String PROFILEID) {
        preference.putString("profileId", PROFILEID);
    }

    public String getProfileId() {
        return preference.getString("profileId", "");
    }

    public void setCreatedOn(String createdOn) {
        preference.putString("createdOn", createdOn);
    }

    public String getCreatedOn() {
        return preference.getString("createdOn", "");
    }

    public void setReferrer(String referrer) {
        preference.putString("referrer", referrer);
    }

    public String getReferrer() {
        return preference.getString("referrer", "");
    }

    public void setUserEmailAddress(String emailAddress) {
        preference.putString("userEmailAddress", emailAddress);
    }

    public String getUserEmailAddress() {
        return preference.getString("userEmailAddress", "");
    }

    public void setEnableNotification(boolean enableNotification) {
        preference.putBoolean(SETTING_NOTIFICATION, enableNotification);
    }

    public void setRegisterToken(String registerToken) {
        preference.putString(REGISTER_TOKEN, registerToken);
    }

    public String getRegisterToken() {
        return preference.getString(REGISTER_TOKEN, "");
    }

    /**
     * Is show date confirmation prompt had been reviewed?
     */
    public boolean isShowDateConfirmationPromptReviewed() {
        return preference.getBoolean(PROMPT_REVIEW_DATE_CONFIRMATION, false);
    }

    public void setShowDateConfirmationPromptReviewed(boolean reviewed) {
        preference.putBoolean(PROMPT_REVIEW_DATE_CONFIRMATION, reviewed);
    }

    public void setFaceBookUserId(String userId) {
        preference.putString(USER_FACEBOOK_ID, userId);
    }

    public String getFaceBookUserId() {
        return preference.getString(USER_FACEBOOK_ID, "");
    }

    public void setAccessToken(String accessToken) {
        preference.putString(ACCESS_TOKEN, accessToken);
    }

    public String getAccessToken() {
        return preference.getString(ACCESS_TOKEN, "");
    }

    /**
     * No setter for "app_vibrate" appears in this class, so this returns false until something
     * writes that key.
     */
    public boolean isAppVibration() {
        return preference.getBoolean("app_vibrate", false);
    }

    /**
     * Returns an empty string until setUpdateOnProfileMatches stores a value. The other updateOn
     * getter and setter pairs below follow the same pattern, each with its own key.
     */
    public String getUpdateOnProfileMatches() {
        return preference.getString("updateOnProfileMatches", "");
    }

    public void setUpdateOnProfileMatches(String updateOn) {
        preference.putString("updateOnProfileMatches", updateOn);
    }

    public String getUpdateOnQA() {
        return preference.getString("updateOnQA", "");
    }

    public void setUpdateOnQA(String updateOn) {
        preference.putString("updateOnQA", updateOn);
    }

    public String getUpdateOnChat() {
        return preference.getString("updateOnChat", "");
    }

    public void setUpdateOnChat(String updateOn) {
        preference.putString("updateOnChat", updateOn);
    }

    public String getUpdateOnQuestions() {
        return preference.getString("updateOnQuestions", "");
    }

    public void setUpdateOnQuestions(String updateOn) {
        preference.putString("updateOnQuestions", updateOn);
    }

    public String getUpdateOnInterests() {
        return preference.getString("updateOnInterests", "");
    }

    public void setUpdateOnInterests(String updateOn) {
        preference.putString("updateOnInterests", updateOn);
    }

    public String getUpdateOnSpark() {
        return preference.getString("updateOnSpark", "");
    }

    public void setUpdateOnSpark(String updateOn) {
        preference.putString("updateOnSpark", updateOn);
    }

    /**
     * Pairs with setUpdateOnDateDateProposal; both use the key "updateOnDateProposal" despite the
     * setter's doubled name.
     */
    public String getUpdateOnDateProposal() {
        return preference.getString("updateOnDateProposal", "");
    }

    public void setUpdateOnDateDateProposal(String updateOn) {
        preference.putString("updateOnDateProposal", updateOn);
    }

    public void setFeedbackNoteStatus(boolean isSend) {
        preference.putBoolean("feedback_note", isSend);
    }

    public void setUserOwnedSubscriptionId(String ownedSubscriptionId) {
        preference.putString("userOwnedSubscriptionId", ownedSubscriptionId);
    }

    public String getUserOwnedSubscriptionId() {
        return preference.getString("userOwnedSubscriptionId", "");
    }

    public boolean getFeedbackNoteStatus() {
        return preference.getBoolean("feedback_note", false);
    }

    /**
     * The profileId itself is the key and the stored value is always true. Nothing here sets it
     * back to false, but clear() removes it.
     */
    public void setLikeFromPastId(String profileId) {
        preference.putBoolean(profileId, true);
    }

    /**
     * Returns false for any id never passed to setLikeFromPastId.
     */
    public boolean getLikeFromPastId(String profileId) {
        return preference.getBoolean(profileId, false);

    }

    /**
     * Stored under "selectedCity" and false until first set.
     */
    public void setIsSelectedCity(boolean selected) {
        preference.putBoolean("selectedCity", selected);
    }

    public boolean getIsSelectedCity() {
        return preference.getBoolean("selectedCity", false);
    }

    public void setGender(String gender) {
        preference.putString("gender", gender);
    }

    public String getGender() {
        return preference.getString("gender", "");
    }

    /**
     * One-way flag: it can only be set to true, and only clear() makes it read false again.
     */
    public void setForceUpdateFix() {
        preference.putBoolean("forceUpdateFix", true);

    }

    public boolean getForceUpdateFix() {
        return preference.getBoolean("forceUpdateFix", false);

    }

    public void setUserMobileNumber(String mobile) {
        preference.putString("userMobileNumber", mobile);
    }

    public String getUserMobileNumber() {
        return preference.getString("userMobileNumber", "");
    }
}
