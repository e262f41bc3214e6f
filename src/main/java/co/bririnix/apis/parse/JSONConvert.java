/*
 * Converts server JSON responses, held as org.json objects or as a raw string, into the app's
 * model objects. It does this through static methods that keep no state of their own. Most scalar
 * fields are copied through JSONUtil helpers, while nested parts are handed down a chain. A
 * profile pulls in its matches, and each match re-enters profile parsing for both sides and is
 * re-oriented around the fetching profile. Conversations pull in messages, question groups pull in
 * questions and answers, date proposals pull in feedbacks and an activity, and products pull in
 * sub-purchases. A few methods also write into the session returned by UserSession.getSession(),
 * and most errors are caught and logged, giving null, empty or partly filled results instead of
 * exceptions.
 */
package co.bririnix.apis.parse;

import co.bririnix.UserSession;
import co.bririnix.models.AnswerModel;
import co.bririnix.models.ConversationModel;
import co.bririnix.models.DateActivityGroup;
import co.bririnix.models.DateActivityModel;
import co.bririnix.models.DateProposal;
import co.bririnix.models.DateProposalFeedback;
import co.bririnix.models.FeaturedDateIdeaModel;
import co.bririnix.models.GroupModel;
import co.bririnix.models.HomeCard;
import co.bririnix.models.InterestModel;
import co.bririnix.models.LoginResponseModel;
import co.bririnix.models.MessageModel;
import co.bririnix.models.OTPVerificationResponseModel;
import co.bririnix.models.PointModel;
import co.bririnix.models.ProductEntity;
import co.bririnix.models.ProfileGroupModel;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileMatchScoreModel;
import co.bririnix.models.ProfileMatchesResponseModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.models.PurchaseHistoryEntity;
import co.bririnix.models.QuestionGroup;
import co.bririnix.models.QuestionModel;
import co.bririnix.models.ResponseModel;
import co.bririnix.models.SignUpModel;
import co.bririnix.models.SparkModel;
import co.bririnix.models.SubProductEntity;
import co.bririnix.models.SubSparkModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.text.DateUtil;
import co.bririnix.utils.text.StringUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. The only shared state written from here is the session
 * object from UserSession.getSession(), touched by parseInterests, parseListQuestionGroups,
 * convertProduct and convertSubEntity.
 */
public class JSONConvert {

    /**
     * Returns null for a null object. Otherwise it copies each login field one to one through
     * JSONUtil: userEmailAddressValid is read as a boolean and every other field as a string,
     * including the three date-of-birth parts and the auth value.
     */
    public static LoginResponseModel parseLoginData(JSONObject object) {
        if (object == null) {
            return null;
        }

        LoginResponseModel loginResponseModel = new LoginResponseModel();
        loginResponseModel.setCreatedOn(JSONUtil.getString(object, "createdOn"));
        loginResponseModel.setUserThirdPartyId(JSONUtil.getString(object, "userThirdPartyId"));
        loginResponseModel.setDateOfBirthYY(JSONUtil.getString(object, "dateOfBirthYY"));
        loginResponseModel.setDateOfBirthDD(JSONUtil.getString(object, "dateOfBirthDD"));
        loginResponseModel.setDateOfBirthMM(JSONUtil.getString(object, "dateOfBirthMM"));
        loginResponseModel.setFbDataId(JSONUtil.getString(object, "fbDataId"));
        loginResponseModel.setUserFirstName(JSONUtil.getString(object, "userFirstName"));
        loginResponseModel.setUserEmailAddress(JSONUtil.getString(object, "userEmailAddress"));
        loginResponseModel.setEducationLevel(JSONUtil.getString(object, "educationLevel"));
        loginResponseModel.setGender(JSONUtil.getString(object, "gender"));
        loginResponseModel.setUserLastName(JSONUtil.getString(object, "userLastName"));
        loginResponseModel.setUserThirdPartyAuthorizationKey(JSONUtil.getString(object, "userThirdPartyAuthorizationKey"));
        loginResponseModel.setCity(JSONUtil.getString(object, "city"));
        loginResponseModel.setSchool(JSONUtil.getString(object, "school"));
        loginResponseModel.setId(JSONUtil.getString(object, "id"));
        loginResponseModel.setAuthValue(JSONUtil.getString(object, "authValue"));
        loginResponseModel.setProfileImageId(JSONUtil.getString(object, "profileImageId"));
        loginResponseModel.setDateIdeaId(JSONUtil.getString(object, "dateIdeaId"));
        loginResponseModel.setUserEmailAddressValid(JSONUtil.getBoolean(object, "userEmailAddressValid"));
        loginResponseModel.setUserMobileNumber(JSONUtil.getString(object, "userMobileNumber"));

        return loginResponseModel;
    }

    /**
     * Builds a ProfileModel from one profile object, and json_data must be non-null because the
     * first call dereferences it. Null is returned only by the success check just below. Every
     * other failure is logged and leaves the affected fields unset or null, so callers get a
     * partly filled model. Matches call parseProfileMatch, which calls back into this method for
     * each side's profile, so nested payloads recurse.
     */
    public static ProfileModel parseProfileData(JSONObject json_data) {
        // For example, {"success": false} and {"success": true} both let getBoolean succeed, so
        // isError stays true and null is returned. A value getBoolean cannot read, such as a
        // nested object, throws, clears isError, and lets the profile be built.
        if (json_data.has("success")) {
            // Parsing only goes on when "success" cannot be read as a boolean
            boolean isError = true;
            try {
                json_data.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
                isError = false;
            }

            if (isError)
                return null;
        }

        ProfileModel profileModel = new ProfileModel();

        // Most profile fields stay strings, even numeric ones such as age, heightInCm and points,
        // so callers convert them where needed.
        profileModel.setDateOfBirthYY(JSONUtil.getString(json_data, "dateOfBirthYY"));
        profileModel.setLookingForMaximumDistanceInKm(JSONUtil.getString(json_data, "lookingForMaximumDistanceInKm"));
        profileModel.setDescriptionSelf(JSONUtil.getString(json_data, "descriptionSelf"));
        profileModel.setHaveProfileDevicesRegistered(JSONUtil.getBoolean(json_data, "haveProfileDevicesRegistered"));
        profileModel.setCacheBusterUpdatedOn(JSONUtil.getString(json_data, "cacheBusterUpdatedOn"));
        // Several JSON keys differ from their setter names: isLoveAssistant, isPremium,
        // locationCityGeoname and isMatchQuality feed setLoveAssistant, setPremiumUser,
        // setCityGeoname and setQualityOutlookRating. Search by the JSON key when tracing one of
        // these fields.
        profileModel.setLoveAssistant(JSONUtil.getBoolean(json_data, "isLoveAssistant"));
        profileModel.setPremiumUser(JSONUtil.getBoolean(json_data, "isPremium"));
        profileModel.setSubscribedOn(JSONUtil.getString(json_data, "subscribedOn"));
        profileModel.setDeactivateReason(JSONUtil.getString(json_data, "deactivateReason"));

        JSONArray jsonArray;

        // The list is set empty when the key is absent or JSON null, or when JSONUtil returns null
        // for it, and is set to the ids in array order otherwise. A JSONException from getString
        // inside the loop skips every setter call, so the field keeps whatever the model held.
        try {
            List<String> profile_match_ids_no_date_proposal = new ArrayList<>();
            if (!json_data.isNull("profileMatchIdsNoDateProposal")) {
                jsonArray = JSONUtil.getJSONArray(json_data, "profileMatchIdsNoDateProposal");
                if (jsonArray != null) {
                    int max = jsonArray.length();
                    for (int i = 0; i < max; i++) {
                        profile_match_ids_no_date_proposal.add(jsonArray.getString(i));
                    }

                    profileModel.setProfileMatchIdsNoDateProposal(profile_match_ids_no_date_proposal);
                } else {
                    profileModel.setProfileMatchIdsNoDateProposal(profile_match_ids_no_date_proposal);

                }
            } else {
                profileModel.setProfileMatchIdsNoDateProposal(profile_match_ids_no_date_proposal);

            }
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        // An empty language or the literal text "null" in any case, such as "NULL", falls back to
        // "en" before it is stored.
        String language = JSONUtil.getString(json_data, "language");
        if (StringUtil.isEmpty(language) || "null".equalsIgnoreCase(language)) {
            language = "en";
        }

        profileModel.setLanguage(language);
        profileModel.setCity(JSONUtil.getString(json_data, "city"));
        profileModel.setNric(JSONUtil.getString(json_data, "nric"));

        profileModel.setPromptForReview(JSONUtil.getBoolean(json_data, "promptForReview"));
        profileModel.setReligion(JSONUtil.getString(json_data, "religion"));
        profileModel.setCityGeoname(JSONUtil.getString(json_data, "locationCityGeoname"));
        profileModel.setApproved(JSONUtil.getBoolean(json_data, "approved"));
        profileModel.setAge(JSONUtil.getString(json_data, "age"));
        profileModel.setEducationLevel(JSONUtil.getString(json_data, "educationLevel"));
        profileModel.setHeightInCm(JSONUtil.getString(json_data, "heightInCm"));
        profileModel.setInvitedByThirdPartyId(JSONUtil.getString(json_data, "invitedByThirdPartyId"));
        profileModel.setFrequencyDrink(JSONUtil.getString(json_data, "frequencyDrink"));
        profileModel.setUserName(JSONUtil.getString(json_data, "userName"));
        profileModel.setGender(JSONUtil.getString(json_data, "gender"));
        profileModel.setNumberOfFacebookFriendsUpdatedOn(JSONUtil.getString(json_data, "numberOfFacebookFriendsUpdatedOn"));
        // Coordinates are the only doubles here, read through JSONUtil.getDouble, while the
        // location name fields stay strings.
        profileModel.setLongitude(JSONUtil.getDouble(json_data, "longitude"));
        profileModel.setUserLastName(JSONUtil.getString(json_data, "userLastName"));
        profileModel.setPoints(JSONUtil.getString(json_data, "points"));
        profileModel.setProfileGroupUpdatedOn(JSONUtil.getString(json_data, "profileGroupUpdatedOn"));
        profileModel.setFrequencyExercise(JSONUtil.getString(json_data, "frequencyExercise"));
        profileModel.setOccupation(JSONUtil.getString(json_data, "occupation"));
        profileModel.setUserObjectName(JSONUtil.getString(json_data, "userObjectName"));
        profileModel.setSchool(JSONUtil.getString(json_data, "school"));
        profileModel.setLookingForSameReligionOnly(JSONUtil.getBoolean(json_data, "lookingForSameReligionOnly"));
        profileModel.setQualityOutlookRating(JSONUtil.getBoolean(json_data, "isMatchQuality"));
        profileModel.setShowMutualLikePromptReview(JSONUtil.getBoolean(json_data, "showMutualLikePromptReview"));

        // Each home setting is wrapped on its own, so a failure in one is logged and does not stop
        // the rest of the profile from being read.
        try {
            profileModel.setScreenForHome(JSONUtil.getString(json_data, "screenForHome"));
        } catch (Exception e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        try {
            profileModel.setModalForHome(JSONUtil.getString(json_data, "modalForHome"));
        } catch (Exception e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        try {
            // parseCardsForHome returns null when cardsForHome is missing, so the cards may be set
            // to null here.
            profileModel.setCardsForHome(parseCardsForHome(json_data));
        } catch (Exception e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        // customCardsForHome is optional. When it is absent or JSON null, the home-card setter is
        // not called at all, so the model keeps its own default instead of getting an empty list.
        JSONArray homeCardsArray = null;
        try {
            if (!json_data.isNull("customCardsForHome")) {
                homeCardsArray = json_data.getJSONArray("customCardsForHome");
            }
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }
        if (homeCardsArray != null) {
            profileModel.setHomecards(parseListHomeCards(homeCardsArray));
        }

        // Parsed only when present and non-null; otherwise the score setter is skipped and the
        // model keeps its default.
        JSONObject profileMatchScoreObject = null;
        try {
            if (!json_data.isNull("activeProfileMatchScore")) {
                profileMatchScoreObject = json_data.getJSONObject("activeProfileMatchScore");
            }
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }
        if (profileMatchScoreObject != null) {
            profileModel.setActiveProfileMatchScore(parseProfileMatchScore(profileMatchScoreObject));
        }

        try {
            JSONObject profileMatchesObject = null;
            if (!json_data.isNull("activeProfileMatches")) {
                // An empty match set can arrive as the array [] instead of an object. Comparing
                // the text with "[]" skips it, because getJSONObject would throw on an array and
                // the matches block would end in the catch.
                if (!json_data.get("activeProfileMatches").toString().equals("[]")) {
                    profileMatchesObject = json_data.getJSONObject("activeProfileMatches");

                }
            }
            if (profileMatchesObject != null) {
                // Matches are stored under each match's own id, not the JSON key they sat under,
                // in the order keys() yields them. Two entries with the same id keep the later
                // model in the first one's position.
                Map<String, ProfileMatchModel> hashMap = new LinkedHashMap<String, ProfileMatchModel>();
                JSONObject tmpObject;
                // The profile's own id goes down to parseProfileMatch so it can tell which side of
                // each match is this profile.
                String aProfileId = JSONUtil.getString(json_data, "id");

                for (Iterator<String> iter = profileMatchesObject.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    // A value under any key that is not an object throws, and the matches read so
                    // far are then dropped because the map is set only after the loop.
                    tmpObject = profileMatchesObject.getJSONObject(key);
                    ProfileMatchModel profileMatchModel = parseProfileMatch(tmpObject, aProfileId);
                    hashMap.put(profileMatchModel.getId(), profileMatchModel);
                }
                profileModel.setActiveProfileMatches(hashMap);
            }
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        JSONArray matchableEthnicitiesArray = null;
        try {
            if (!json_data.isNull("matchableEthnicities")) {
                matchableEthnicitiesArray = json_data.getJSONArray("matchableEthnicities");
            }
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        // matchableEthnicities ends up null when the key is missing, JSON null or not an array,
        // and a list otherwise. Unreadable entries are logged and dropped, so the list can be
        // shorter than the JSON array.
        if (matchableEthnicitiesArray != null) {
            List<String> matchableEthnicities = new ArrayList<String>();
            int max = matchableEthnicitiesArray.length();
            for (int i = 0; i < max; i++) {
                try {
                    matchableEthnicities.add(matchableEthnicitiesArray.getString(i));
                } catch (JSONException e) {
                    Log.e(JSONConvert.class, e.getMessage());
                }
            }

            profileModel.setMatchableEthnicities(matchableEthnicities);
        } else {
            profileModel.setMatchableEthnicities(null);
        }

        profileModel.setLookingForAgeLower(JSONUtil.getString(json_data, "lookingForAgeLower"));
        profileModel.setUpdatedSource(JSONUtil.getString(json_data, "updatedSource"));
        profileModel.setDateOfBirthMM(JSONUtil.getString(json_data, "dateOfBirthMM"));
        profileModel.setCreatedSource(JSONUtil.getString(json_data, "createdSource"));
        profileModel.setUserThirdPartyId(JSONUtil.getString(json_data, "userThirdPartyId"));
        profileModel.setCreatedOn(JSONUtil.getString(json_data, "createdOn"));
        profileModel.setNotifiedEtcPleaseRefer(JSONUtil.getBoolean(json_data, "notifiedEtcPleaseRefer"));
        profileModel.setActive(JSONUtil.getBoolean(json_data, "active"));
        profileModel.setNotifiedProfileMatchNoMatch(JSONUtil.getBoolean(json_data, "notifiedProfileMatchNoMatch"));
        profileModel.setLatitude(JSONUtil.getDouble(json_data, "latitude"));
        profileModel.setUserThirdPartyAuthorizationKey(JSONUtil.getString(json_data, "userThirdPartyAuthorizationKey"));
        profileModel.setLookingForReligion(JSONUtil.getString(json_data, "lookingForReligion"));
        profileModel.setLookingForHeightUpperInCm(JSONUtil.getString(json_data, "lookingForHeightUpperInCm"));
        profileModel.setLookingForHeightLowerInCm(JSONUtil.getString(json_data, "lookingForHeightLowerInCm"));
        profileModel.setLookingForEducationLevelUpper(JSONUtil.getString(json_data, "lookingForEducationLevelUpper"));
        profileModel.setLookingForEducationLevelLower(JSONUtil.getString(json_data, "lookingForEducationLevelLower"));
        profileModel.setAppVibrateOnNotifications(JSONUtil.getBoolean(json_data, "appVibrateOnNotifications"));
        profileModel.setPointsUpdatedOn(JSONUtil.getString(json_data, "pointsUpdatedOn"));
        profileModel.setEthnicityPreference(JSONUtil.getString(json_data, "ethnicityPreference"));
        profileModel.setUserFirstName(JSONUtil.getString(json_data, "userFirstName"));

        JSONArray profileImagesArray = null;
        try {
            // Read without an isNull check, so a missing or null key logs the exception message
            // and leaves images null. An empty array gives an empty list.
            profileImagesArray = json_data.getJSONArray("profileImages");
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        if (profileImagesArray == null) {
            profileModel.setProfileImages(null);
        } else {
            List<ProfileImageModel> profileImageModels = new ArrayList<ProfileImageModel>();
            JSONObject tmpObject;
            int max = profileImagesArray.length();
            // An entry that is not an object is logged and skipped, and the others are still added
            // in order.
            for (int i = 0; i < max; i++) {
                try {
                    tmpObject = profileImagesArray.getJSONObject(i);
                    ProfileImageModel profileImageModel = new ProfileImageModel();

                    profileImageModel.setFacialImage(JSONUtil.getBoolean(tmpObject, "facialImage"));
                    profileImageModel.setCropH(JSONUtil.getString(tmpObject, "cropH"));
                    profileImageModel.setPrimaryImageLastApproved(JSONUtil.getBoolean(tmpObject, "primaryImageLastApproved"));
                    profileImageModel.setScaledH(JSONUtil.getString(tmpObject, "scaledH"));
                    profileImageModel.setPrimaryImage(JSONUtil.getBoolean(tmpObject, "primaryImage"));
                    profileImageModel.setCropX(JSONUtil.getString(tmpObject, "cropX"));
                    // Image createdOn and updatedOn are read as longs, unlike the profile's own
                    // createdOn and updatedOn, which are strings.
                    profileImageModel.setCreatedOn(JSONUtil.getLong(tmpObject, "createdOn"));
                    profileImageModel.setId(JSONUtil.getString(tmpObject, "id"));
                    profileImageModel.setCropY(JSONUtil.getString(tmpObject, "cropY"));
                    profileImageModel.setRequireCrop(JSONUtil.getBoolean(tmpObject, "requireCrop"));
                    profileImageModel.setApproved(JSONUtil.getBoolean(tmpObject, "approved"));
                    profileImageModel.setAttachmentId(JSONUtil.getString(tmpObject, "attachmentId"));
                    profileImageModel.setDescription(JSONUtil.getString(tmpObject, "description"));
                    profileImageModel.setProfileId(JSONUtil.getString(tmpObject, "profileId"));
                    profileImageModel.setUpdatedOn(JSONUtil.getLong(tmpObject, "updatedOn"));
                    profileImageModel.setScaledW(JSONUtil.getString(tmpObject, "scaledW"));
                    profileImageModel.setCropW(JSONUtil.getString(tmpObject, "cropW"));

                    profileImageModels.add(profileImageModel);

                } catch (JSONException e) {
                    Log.e(JSONConvert.class, e.getMessage());
                }
            }
            profileModel.setProfileImages(profileImageModels);
        }

        profileModel.setHaveUsedOnlineDatingSites(JSONUtil.getBoolean(json_data, "haveUsedOnlineDatingSites"));
        profileModel.setId(JSONUtil.getString(json_data, "id"));
        profileModel.setLookingForAgeUpper(JSONUtil.getString(json_data, "lookingForAgeUpper"));
        profileModel.setInvitedByProfileMatchId(JSONUtil.getString(json_data, "invitedByProfileMatchId"));
        profileModel.setShowReligion(JSONUtil.getBoolean(json_data, "showReligion"));
        profileModel.setNotifyProfileApproval(JSONUtil.getBoolean(json_data, "notifyProfileApproval"));
        profileModel.setUpdatedOn(JSONUtil.getString(json_data, "updatedOn"));
        profileModel.setProfileMatchUpdatedOn(JSONUtil.getString(json_data, "profileMatchUpdatedOn"));

        JSONObject primaryProfileImageTmp = null;
        try {
            // An absent or JSON null key gives a null primary image. A non-object value throws, is
            // logged, and also ends as null.
            if (json_data.has("primaryProfileImage") && !json_data.isNull("primaryProfileImage")) {
                primaryProfileImageTmp = json_data.getJSONObject("primaryProfileImage");
            }
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        if (primaryProfileImageTmp == null) {
            profileModel.setPrimaryProfileImage(null);
        } else {
            // The primary image uses the same keys and types as each profileImages entry, so a key
            // change must be made in both mappings.
            ProfileImageModel profileImageModel = new ProfileImageModel();

            profileImageModel.setFacialImage(JSONUtil.getBoolean(primaryProfileImageTmp, "facialImage"));
            profileImageModel.setCropH(JSONUtil.getString(primaryProfileImageTmp, "cropH"));
            profileImageModel.setPrimaryImageLastApproved(JSONUtil.getBoolean(primaryProfileImageTmp, "primaryImageLastApproved"));
            profileImageModel.setScaledH(JSONUtil.getString(primaryProfileImageTmp, "scaledH"));
            profileImageModel.setPrimaryImage(JSONUtil.getBoolean(primaryProfileImageTmp, "primaryImage"));
            profileImageModel.setCropX(JSONUtil.getString(primaryProfileImageTmp, "cropX"));
            profileImageModel.setCreatedOn(JSONUtil.getLong(primaryProfileImageTmp, "createdOn"));
            profileImageModel.setId(JSONUtil.getString(primaryProfileImageTmp, "id"));
            profileImageModel.setCropY(JSONUtil.getString(primaryProfileImageTmp, "cropY"));
            profileImageModel.setRequireCrop(JSONUtil.getBoolean(primaryProfileImageTmp, "requireCrop"));
            profileImageModel.setApproved(JSONUtil.getBoolean(primaryProfileImageTmp, "approved"));
            profileImageModel.setAttachmentId(JSONUtil.getString(primaryProfileImageTmp, "attachmentId"));
            profileImageModel.setDescription(JSONUtil.getString(primaryProfileImageTmp, "description"));
            profileImageModel.setProfileId(JSONUtil.getString(primaryProfileImageTmp, "profileId"));
            profileImageModel.setUpdatedOn(JSONUtil.getLong(primaryProfileImageTmp, "updatedOn"));
            profileImageModel.setScaledW(JSONUtil.getString(primaryProfileImageTmp, "scaledW"));
            profileImageModel.setCropW(JSONUtil.getString(primaryProfileImageTmp, "cropW"));

            profileModel.setPrimaryProfileImage(profileImageModel);
        }

        profileModel.setDateOfBirthDD(JSONUtil.getString(json_data, "dateOfBirthDD"));

        // A missing profileGroups key, or any entry without a nested group object, throws out of
        // the whole loop. profileGroups is then left unset, and the groups read before the failure
        // are discarded.
        try {
            List<ProfileGroupModel> profileGroupModels = new ArrayList<ProfileGroupModel>();
            JSONArray profileGroupsArray = json_data.getJSONArray("profileGroups");
            int max = profileGroupsArray != null ? profileGroupsArray.length() : 0;
            for (int i = 0; i < max; i++) {
                JSONObject jsonObject = profileGroupsArray.getJSONObject(i);
                ProfileGroupModel profileGroupModel = new ProfileGroupModel();
                profileGroupModel.setId(JSONUtil.getString(jsonObject, "id"));
                profileGroupModel.setCreatedOn(JSONUtil.getString(jsonObject, "createdOn"));
                profileGroupModel.setUpdatedOn(JSONUtil.getString(jsonObject, "updatedOn"));
                profileGroupModel.setProfileId(JSONUtil.getString(jsonObject, "profileId"));
                profileGroupModel.setApproved(JSONUtil.getBoolean(jsonObject, "approved"));
                // The nested group uses the same keys as each result in parseSearchGroup, so both
                // mappings change together.
                JSONObject groupJsonObject = jsonObject.getJSONObject("group");
                GroupModel groupModel = new GroupModel();
                groupModel.setId(JSONUtil.getString(groupJsonObject, "id"));
                groupModel.setCreatedOn(JSONUtil.getString(groupJsonObject, "createdOn"));
                groupModel.setUpdatedOn(JSONUtil.getString(groupJsonObject, "updatedOn"));
                groupModel.setName(JSONUtil.getString(groupJsonObject, "name"));
                groupModel.setRequireCode(JSONUtil.getBoolean(groupJsonObject, "requireCode"));
                groupModel.setEmailPatterns(JSONUtil.getString(groupJsonObject, "emailPatterns"));
                groupModel.setLocked(JSONUtil.getBoolean(groupJsonObject, "locked"));
                groupModel.setProfileId(JSONUtil.getString(groupJsonObject, "profileId"));
                groupModel.setSize(JSONUtil.getString(groupJsonObject, "size"));
                profileGroupModel.setGroup(groupModel);

                profileGroupModels.add(profileGroupModel);
            }

            profileModel.setProfileGroups(profileGroupModels);
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        // The remaining fields are copied as strings except onVersionTwo, which is a boolean;
        // aboutMe and interests arrive here as plain strings, not lists.
        profileModel.setCountryCodeIso(JSONUtil.getString(json_data, "countryCodeIso"));
        profileModel.setFrequencySmoke(JSONUtil.getString(json_data, "frequencySmoke"));
        profileModel.setDateIdea(JSONUtil.getString(json_data, "dateIdea"));
        profileModel.setLookingForGender(JSONUtil.getString(json_data, "lookingForGender"));
        profileModel.setApprovedOn(JSONUtil.getString(json_data, "approvedOn"));
        profileModel.setNotifyFrequency(JSONUtil.getString(json_data, "notifyFrequency"));
        profileModel.setOutlookRating(JSONUtil.getString(json_data, "outlookRating"));
        profileModel.setInvitedByProfileId(JSONUtil.getString(json_data, "invitedByProfileId"));
        profileModel.setLastLoggedInRead(JSONUtil.getString(json_data, "lastLoggedInRead"));
        profileModel.setHeightInCm(JSONUtil.getString(json_data, "heightInCm"));
        profileModel.setUserEmailAddress(JSONUtil.getString(json_data, "userEmailAddress"));
        profileModel.setMobileNumber(JSONUtil.getString(json_data, "mobileNumber"));
        profileModel.setEthnicity(JSONUtil.getString(json_data, "ethnicity"));
        profileModel.setNumberOfFacebookFriends(JSONUtil.getString(json_data, "numberOfFacebookFriends"));
        profileModel.setUpdatedOnForUo(JSONUtil.getString(json_data, "updatedOnForUo"));
        profileModel.setOnVersionTwo(JSONUtil.getBoolean(json_data, "onVersionTwo"));
        profileModel.setAboutMe(JSONUtil.getString(json_data, "aboutMe"));
        profileModel.setInterests(JSONUtil.getString(json_data, "interests"));

        return profileModel;
    }

    /**
     * Returns an empty list for a null array. Elements that are not objects are logged and
     * skipped, so the list can be shorter than the array.
     */
    private static List<HomeCard> parseListHomeCards(JSONArray array) {
        List<HomeCard> homeCards = new ArrayList<HomeCard>();
        int max = array != null ? array.length() : 0;
        for (int i = 0; i < max; i++) {
            try {
                homeCards.add(parseHomeCard(array.getJSONObject(i)));
            } catch (JSONException e) {
                Log.e(JSONConvert.class, e.getMessage());
            }
        }

        return homeCards;
    }

    /**
     * Writes each card's raw JSON through Log.e before reading it, then fills HomeCard's public
     * fields directly from five string keys.
     */
    private static HomeCard parseHomeCard(JSONObject object) {
        HomeCard homecard = new HomeCard();
        Log.e(JSONConvert.class, object.toString());
        homecard.imageUrl = JSONUtil.getString(object, "imageUrl");
        homecard.title = JSONUtil.getString(object, "title");
        homecard.description = JSONUtil.getString(object, "description");
        homecard.link = JSONUtil.getString(object, "link");
        homecard.buttonLabel = JSONUtil.getString(object, "buttonLabel");

        return homecard;
    }

    /**
     * Copies a date idea with coordinates kept as strings and with adminStarred and featured as
     * booleans. dateIdeaLikes is always set to null instead of being read from the JSON.
     */
    private static FeaturedDateIdeaModel parseFeatureDateIdea(JSONObject json_data) {
        FeaturedDateIdeaModel featuredDateIdeaModel = new FeaturedDateIdeaModel();
        featuredDateIdeaModel.setCreatedOn(JSONUtil.getString(json_data, "createdOn"));
        featuredDateIdeaModel.setId(JSONUtil.getString(json_data, "id"));
        featuredDateIdeaModel.setCategory(JSONUtil.getString(json_data, "category"));
        featuredDateIdeaModel.setAdminStarred(JSONUtil.getBoolean(json_data, "adminStarred"));
        featuredDateIdeaModel.setLocation(JSONUtil.getString(json_data, "location"));
        featuredDateIdeaModel.setDescription(JSONUtil.getString(json_data, "description"));
        featuredDateIdeaModel.setProfileId(JSONUtil.getString(json_data, "profileId"));
        featuredDateIdeaModel.setDateIdeaLikes(null);
        featuredDateIdeaModel.setLongitude(JSONUtil.getString(json_data, "longitude"));
        featuredDateIdeaModel.setFeatured(JSONUtil.getBoolean(json_data, "featured"));
        featuredDateIdeaModel.setLatitude(JSONUtil.getString(json_data, "latitude"));
        featuredDateIdeaModel.setUpdatedOn(JSONUtil.getString(json_data, "updatedOn"));
        return featuredDateIdeaModel;
    }

    /**
     * Maps a score object with createdOn and updatedOn as longs, isFacebookFriends as the one
     * boolean, and every score, score time and mutual-friend value as a string. It is used both
     * for a profile's activeProfileMatchScore and for each match's profileMatchScore.
     */
    private static ProfileMatchScoreModel parseProfileMatchScore(JSONObject json_data) {
        ProfileMatchScoreModel profileMatchScoreModel = new ProfileMatchScoreModel();

        profileMatchScoreModel.setId(JSONUtil.getString(json_data, "id"));
        profileMatchScoreModel.setCreatedOn(JSONUtil.getLong(json_data, "createdOn"));
        profileMatchScoreModel.setUpdatedOn(JSONUtil.getLong(json_data, "updatedOn"));
        profileMatchScoreModel.setaProfileId(JSONUtil.getString(json_data, "aProfileId"));
        profileMatchScoreModel.setbProfileId(JSONUtil.getString(json_data, "bProfileId"));

        profileMatchScoreModel.setScoreProfile(JSONUtil.getString(json_data, "scoreProfile"));
        profileMatchScoreModel.setScoreProfileUpdatedOn(JSONUtil.getString(json_data, "scoreProfileUpdatedOn"));
        profileMatchScoreModel.setScoreDateIdea(JSONUtil.getString(json_data, "scoreDateIdea"));
        profileMatchScoreModel.setScoreDateIdeaUpdatedOn(JSONUtil.getString(json_data, "scoreDateIdeaUpdatedOn"));
        profileMatchScoreModel.setScoreProfileMatchHistory(JSONUtil.getString(json_data, "scoreProfileMatchHistory"));
        profileMatchScoreModel.setScoreProfileMatchHistoryUpdatedOn(JSONUtil.getString(json_data, "scoreProfileMatchHistoryUpdatedOn"));
        profileMatchScoreModel.setScoreOutlookRatingSimilarity(JSONUtil.getString(json_data, "scoreOutlookRatingSimilarity"));
        profileMatchScoreModel.setScoreOutlookRatingSimilarityUpdatedOn(JSONUtil.getString(json_data, "scoreOutlookRatingSimilarityUpdatedOn"));
        profileMatchScoreModel.setScoreTotal(JSONUtil.getString(json_data, "scoreTotal"));
        profileMatchScoreModel.setScoreTotalUpdatedOn(JSONUtil.getString(json_data, "scoreTotalUpdatedOn"));

        profileMatchScoreModel.setCommonFacebookData(JSONUtil.getString(json_data, "commonFacebookData"));

        profileMatchScoreModel.setNumberOfMutualFriends(JSONUtil.getString(json_data, "numberOfMutualFriends"));
        profileMatchScoreModel.setMutualFriendsThirdPartyIds(JSONUtil.getString(json_data, "mutualFriendsThirdPartyIds"));

        profileMatchScoreModel.setFacebookFriends(JSONUtil.getBoolean(json_data, "isFacebookFriends"));

        profileMatchScoreModel.setScoreAsPercentage(JSONUtil.getString(json_data, "scoreAsPercentage"));

        return profileMatchScoreModel;
    }

    /**
     * Builds one match and orients it around aProfileId, the profile the data was fetched for.
     * Afterwards the model's a-side fields describe that profile and bProfile holds the other
     * party. Fields that belong to neither side, such as id, timestamps and reconnect state, are
     * copied without regard to side.
     */
    private static ProfileMatchModel parseProfileMatch(JSONObject profileMatchesObject, String aProfileId) {
        ProfileMatchModel profileMatchModel = new ProfileMatchModel();

        profileMatchModel.setId(JSONUtil.getString(profileMatchesObject, "id"));
        profileMatchModel.setCreatedOn(JSONUtil.getLong(profileMatchesObject, "createdOn"));
        profileMatchModel.setUpdatedOn(JSONUtil.getLong(profileMatchesObject, "updatedOn"));
        profileMatchModel.setInteractedOn(JSONUtil.getLong(profileMatchesObject, "interactedOn"));
        profileMatchModel.setFreeTextChatMode(JSONUtil.getBoolean(profileMatchesObject, "freeTextChatMode"));
        profileMatchModel.setInChatList(JSONUtil.getBoolean(profileMatchesObject, "inChatList"));
        profileMatchModel.setReferredByProfileId(JSONUtil.getString(profileMatchesObject, "referredByProfileId"));
        profileMatchModel.setReferredByProfileName(JSONUtil.getString(profileMatchesObject, "referredByProfileName"));
        profileMatchModel.setIsReconnectToMe(JSONUtil.getBoolean(profileMatchesObject, "isReconnectToMe"));
        profileMatchModel.setReconnected(JSONUtil.getBoolean(profileMatchesObject, "reconnected"));
        profileMatchModel.setProfileMatchReconnectStatus(JSONUtil.getString(profileMatchesObject, "profileMatchReconnectStatus"));

        // isParsed ends true when the JSON a/b keys already match that orientation and false when
        // they must be crossed. It starts true, so a missing aProfile leaves the keys as they are.
        boolean isParsed = true;
        JSONObject profileJSON;

        try {
            // A missing or non-object aProfile is logged and treated as absent.
            profileJSON = profileMatchesObject.getJSONObject("aProfile");
        } catch (JSONException e) {
            profileJSON = null;
            Log.e(JSONConvert.class, e.getMessage());
        }

        if (profileJSON != null) {
            ProfileModel profileModel = parseProfileData(profileJSON);
            // Example: aProfileId "P1" with aProfile id "P2" makes isParsed false, and the P2
            // profile becomes bProfile. With aProfile id "P1", isParsed stays true and that parsed
            // profile is not stored.
            isParsed = profileModel.getId().equals(aProfileId);
            if (!isParsed) {
                profileMatchModel.setbProfile(profileModel);
            }
        }

        try {
            profileJSON = profileMatchesObject.getJSONObject("bProfile");
        } catch (JSONException e) {
            profileJSON = null;
            Log.e(JSONConvert.class, e.getMessage());
        }

        // The parsed bProfile is stored only when the a side was the fetching profile or absent,
        // and in the crossed case it is dropped. A missing bProfile forces the crossed mapping
        // even when aProfile matched.
        if (profileJSON != null) {
            ProfileModel profileModel = parseProfileData(profileJSON);
            if (isParsed) {
                profileMatchModel.setbProfile(profileModel);
            }
        } else {
            isParsed = false;
        }

        if (isParsed) {
            // JSON a-fields go straight to the model's a-fields, and b-fields to b-fields.
            profileMatchModel.setaBlocked(JSONUtil.getBoolean(profileMatchesObject, "aBlocked"));
            profileMatchModel.setbBlocked(JSONUtil.getBoolean(profileMatchesObject, "bBlocked"));
            profileMatchModel.setaProfileMatchStatus(JSONUtil.getString(profileMatchesObject, "aProfileMatchStatus"));
            profileMatchModel.setbProfileMatchStatus(JSONUtil.getString(profileMatchesObject, "bProfileMatchStatus"));
            profileMatchModel.setaPassedReasons(JSONUtil.getString(profileMatchesObject, "aPassedReasons"));
            profileMatchModel.setbPassedReasons(JSONUtil.getString(profileMatchesObject, "bPassedReasons"));
            profileMatchModel.setaNotifiedLiked(JSONUtil.getBoolean(profileMatchesObject, "aNotifiedLiked"));
            profileMatchModel.setbNotifiedLiked(JSONUtil.getBoolean(profileMatchesObject, "bNotifiedLiked"));
            profileMatchModel.setaNotifiedPassed(JSONUtil.getBoolean(profileMatchesObject, "aNotifiedPassed"));
            profileMatchModel.setbNotifiedPassed(JSONUtil.getBoolean(profileMatchesObject, "bNotifiedPassed"));
            profileMatchModel.setaViewedPassedReasons(JSONUtil.getBoolean(profileMatchesObject, "aViewedPassedReasons"));
            profileMatchModel.setbViewedPassedReasons(JSONUtil.getBoolean(profileMatchesObject, "bViewedPassedReasons"));
            profileMatchModel.setaViewedAdditionalPhotos(JSONUtil.getBoolean(profileMatchesObject, "aViewedAdditionalPhotos"));
            profileMatchModel.setbViewedAdditionalPhotos(JSONUtil.getBoolean(profileMatchesObject, "bViewedAdditionalPhotos"));
            profileMatchModel.setaLikedMessage(JSONUtil.getString(profileMatchesObject, "aLikedMessage"));
            profileMatchModel.setbLikedMessage(JSONUtil.getString(profileMatchesObject, "bLikedMessage"));
            profileMatchModel.setaMadePayment(JSONUtil.getBoolean(profileMatchesObject, "aMadePayment"));
            profileMatchModel.setbMadePayment(JSONUtil.getBoolean(profileMatchesObject, "bMadePayment"));
            profileMatchModel.setaProfileMatchStatusOn(JSONUtil.getString(profileMatchesObject, "aProfileMatchStatusOn"));
            profileMatchModel.setbProfileMatchStatusOn(JSONUtil.getString(profileMatchesObject, "bProfileMatchStatusOn"));
            profileMatchModel.setaProfileId(JSONUtil.getString(profileMatchesObject, "aProfileId"));
            profileMatchModel.setbProfileId(JSONUtil.getString(profileMatchesObject, "bProfileId"));
            profileMatchModel.setaProfileMatchAvailableOn(JSONUtil.getLong(profileMatchesObject, "aProfileMatchAvailableOn"));
            profileMatchModel.setbProfileMatchAvailableOn(JSONUtil.getLong(profileMatchesObject, "bProfileMatchAvailableOn"));
            profileMatchModel.setaProfileMatchVisibilityStatus(JSONUtil.getString(profileMatchesObject, "aProfileMatchVisibilityStatus"));
            profileMatchModel.setbProfileMatchVisibilityStatus(JSONUtil.getString(profileMatchesObject, "bProfileMatchVisibilityStatus"));
        } else {
            // a and b fields swapped
            profileMatchModel.setaBlocked(JSONUtil.getBoolean(profileMatchesObject, "bBlocked"));
            // Each pair is crossed; for example, JSON aProfileMatchStatus feeds the model's b
            // status and bProfileMatchStatus its a status. A new a/b field must be added to both
            // branches, crossed here.
            profileMatchModel.setbBlocked(JSONUtil.getBoolean(profileMatchesObject, "aBlocked"));

            profileMatchModel.setbProfileMatchStatus(JSONUtil.getString(profileMatchesObject, "aProfileMatchStatus"));
            profileMatchModel.setaProfileMatchStatus(JSONUtil.getString(profileMatchesObject, "bProfileMatchStatus"));

            profileMatchModel.setbPassedReasons(JSONUtil.getString(profileMatchesObject, "aPassedReasons"));
            profileMatchModel.setaPassedReasons(JSONUtil.getString(profileMatchesObject, "bPassedReasons"));

            profileMatchModel.setbNotifiedLiked(JSONUtil.getBoolean(profileMatchesObject, "aNotifiedLiked"));
            profileMatchModel.setaNotifiedLiked(JSONUtil.getBoolean(profileMatchesObject, "bNotifiedLiked"));

            profileMatchModel.setbNotifiedPassed(JSONUtil.getBoolean(profileMatchesObject, "aNotifiedPassed"));
            profileMatchModel.setaNotifiedPassed(JSONUtil.getBoolean(profileMatchesObject, "bNotifiedPassed"));

            profileMatchModel.setbViewedPassedReasons(JSONUtil.getBoolean(profileMatchesObject, "aViewedPassedReasons"));
            profileMatchModel.setaViewedPassedReasons(JSONUtil.getBoolean(profileMatchesObject, "bViewedPassedReasons"));

            profileMatchModel.setbViewedAdditionalPhotos(JSONUtil.getBoolean(profileMatchesObject, "aViewedAdditionalPhotos"));
            profileMatchModel.setaViewedAdditionalPhotos(JSONUtil.getBoolean(profileMatchesObject, "bViewedAdditionalPhotos"));

            profileMatchModel.setbLikedMessage(JSONUtil.getString(profileMatchesObject, "aLikedMessage"));
            profileMatchModel.setaLikedMessage(JSONUtil.getString(profileMatchesObject, "bLikedMessage"));

            profileMatchModel.setbMadePayment(JSONUtil.getBoolean(profileMatchesObject, "aMadePayment"));
            profileMatchModel.setaMadePayment(JSONUtil.getBoolean(profileMatchesObject, "bMadePayment"));

            profileMatchModel.setbProfileMatchStatusOn(JSONUtil.getString(profileMatchesObject, "aProfileMatchStatusOn"));
            profileMatchModel.setaProfileMatchStatusOn(JSONUtil.getString(profileMatchesObject, "bProfileMatchStatusOn"));

            profileMatchModel.setbProfileId(JSONUtil.getString(profileMatchesObject, "aProfileId"));
            profileMatchModel.setaProfileId(JSONUtil.getString(profileMatchesObject, "bProfileId"));

            profileMatchModel.setaProfileMatchAvailableOn(JSONUtil.getLong(profileMatchesObject, "bProfileMatchAvailableOn"));
            profileMatchModel.setbProfileMatchAvailableOn(JSONUtil.getLong(profileMatchesObject, "aProfileMatchAvailableOn"));

            profileMatchModel.setaProfileMatchVisibilityStatus(JSONUtil.getString(profileMatchesObject, "bProfileMatchVisibilityStatus"));
            profileMatchModel.setbProfileMatchVisibilityStatus(JSONUtil.getString(profileMatchesObject, "aProfileMatchVisibilityStatus"));
        }

        // These fields belong to neither side, so both orientations read them the same way.
        profileMatchModel.setReconnectable(JSONUtil.getBoolean(profileMatchesObject, "reconnectable"));
        profileMatchModel.setNotifiedMatched(JSONUtil.getBoolean(profileMatchesObject, "notifiedMatched"));
        profileMatchModel.setRequirePayment(JSONUtil.getBoolean(profileMatchesObject, "requirePayment"));
        profileMatchModel.setNotifiedOn1(JSONUtil.getString(profileMatchesObject, "notifiedOn1"));
        profileMatchModel.setNotifiedOn2(JSONUtil.getString(profileMatchesObject, "notifiedOn2"));
        profileMatchModel.setNotifiedOn3(JSONUtil.getString(profileMatchesObject, "notifiedOn3"));
        profileMatchModel.setActive(JSONUtil.getBoolean(profileMatchesObject, "active"));
        profileMatchModel.setStrictnessLevels(JSONUtil.getString(profileMatchesObject, "strictnessLevels"));
        profileMatchModel.setProfileIdWhoResponded(JSONUtil.getString(profileMatchesObject, "profileIdWhoResponded"));

        JSONObject profileMatchScoreObject = null;
        try {
            // A match score is optional per match; an absent or JSON null score leaves it unset.
            if (!profileMatchesObject.isNull("profileMatchScore")) {
                profileMatchScoreObject = profileMatchesObject.getJSONObject("profileMatchScore");
            }
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }
        if (profileMatchScoreObject != null) {
            profileMatchModel.setProfileMatchScoreModel(parseProfileMatchScore(profileMatchScoreObject));
        }

        return profileMatchModel;
    }

    /**
     * Never returns null, because the response model is created before any JSON is read. Each
     * result element is oriented around fetchedProfileId by parseProfileMatch. If any element
     * throws, the model list is not set at all, and updatedOn is skipped too because the exception
     * leaves the whole block.
     */
    public static ProfileMatchesResponseModel parseListProfileMatches(JSONObject json_data, String fetchedProfileId) {
        ProfileMatchesResponseModel profileMatchesResponse = null;
        try {
            profileMatchesResponse = new ProfileMatchesResponseModel();
            // When result is absent or JSON null, no list is set but updatedOn is still read.
            if (!json_data.isNull("result")) {
                JSONArray arrResult = json_data.getJSONArray("result");
                List<ProfileMatchModel> profileMatchModels = new ArrayList<>();
                int max = arrResult != null ? arrResult.length() : 0;
                for (int i = 0; i < max; i++) {
                    ProfileMatchModel profileMatch = parseProfileMatch(arrResult.getJSONObject(i), fetchedProfileId);
                    profileMatchModels.add(profileMatch);
                }

                profileMatchesResponse.setProfileMatchModels(profileMatchModels);
            }

            // updatedOn uses the strict getter, so a missing key is logged and leaves the list set
            // but the time unset.
            profileMatchesResponse.setUpdateOn(json_data.getString("updatedOn"));
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return profileMatchesResponse;
    }

    /**
     * Reads Global.POINTS and maps it onto PointModel with Gson, which matches JSON keys to model
     * fields by name or by serialized-name annotations. When either level is missing, the error is
     * logged and the freshly constructed PointModel is returned instead of null.
     */
    public static PointModel parseGlobalPoints(JSONObject jsonObject) {
        PointModel globalPoints = new PointModel();

        try {
            JSONObject resultJSON = jsonObject.getJSONObject("Global");
            JSONObject pointJSON = resultJSON.getJSONObject("POINTS");

            globalPoints = new Gson().fromJson(pointJSON.toString(), PointModel.class);

        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return globalPoints;
    }

    /**
     * Parses a raw response string, and malformed JSON returns null. On success, messages holds
     * exactly three entries by position: index 0 the id, 1 the auto-created profile image id and 2
     * the auth value, so callers read them by index.
     */
    public static SignUpModel parseUpdateProfileData(String result) {
        JSONObject json_data = null;
        try {
            json_data = new JSONObject(result);
            boolean success = JSONUtil.getBoolean(json_data, "success");
            SignUpModel signUpModel = new SignUpModel();
            signUpModel.setSuccess(success);
            if (success) {
                String[] messages = new String[3];
                messages[0] = JSONUtil.getString(json_data, "id");
                messages[1] = JSONUtil.getString(json_data, "_autoCreatedProfileImageId");
                messages[2] = JSONUtil.getString(json_data, "_authValue");

                signUpModel.setMessages(ArrayUtils.toArray(messages));
            } else {

                // On failure, a non-empty message string wins. A missing or empty message falls
                // through to the messages array, and a body with neither key throws from
                // getJSONArray, so the whole method returns null.
                String errorMessage = "";
                try {
                    errorMessage = json_data.getString("message");
                } catch (JSONException ex) {
                }

                if (errorMessage.length() == 0) {
                    List<String> messages = new ArrayList<String>();
                    JSONArray mesArray = json_data.getJSONArray("messages");
                    int max = mesArray != null ? mesArray.length() : 0;
                    for (int i = 0; i < max; i++) {
                        messages.add(mesArray.getString(i));

                    }

                    // The collected messages are copied into a String array of the same size in
                    // the same order.
                    String[] arrMessages = new String[messages.size()];
                    int size = messages.size();
                    for (int i = 0; i < size; i++) {
                        arrMessages[i] = messages.get(i);
                    }

                    signUpModel.setMessages(arrMessages);
                } else {
                    signUpModel.setMessage(errorMessage);
                }
            }

            return signUpModel;

        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
            return null;
        }

    }

    /**
     * Returns the id only when success is true. A false success gives null quietly, while a
     * missing success or id is logged and also gives null.
     */
    public static String parseUpdateExistImage(JSONObject json_data) {
        try {
            boolean success = json_data.getBoolean("success");
            if (success) {
                return json_data.getString("id");
            }
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return null;
    }

    /**
     * Same contract as parseUpdateExistImage: the id on a true success, null otherwise.
     */
    public static String parseSaveImageProfile(JSONObject json_data) {
        try {
            boolean success = json_data.getBoolean("success");
            if (success) {
                return json_data.getString("id");
            }
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return null;
    }

    /**
     * Again the id on a true success and null for a false, missing or unreadable success.
     */
    public static String parseUpdateProfile(JSONObject json_data) {
        try {
            boolean success = json_data.getBoolean("success");
            if (success) {
                return json_data.getString("id");
            }
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return null;
    }

    /**
     * A true success gives a ResponseModel whose result is the id, and a false one gives a model
     * carrying the messages array in order. Null comes back when success is missing or a failure
     * body has no messages array.
     */
    public static ResponseModel parseEditProfile(JSONObject result) {
        try {
            boolean success = result.getBoolean("success");
            if (success) {
                ResponseModel respond = new ResponseModel();
                respond.setSuccess(true);
                respond.setResult(JSONUtil.getString(result, "id"));
                return respond;
            } else {
                ResponseModel respond = new ResponseModel();
                respond.setSuccess(false);
                List<String> messages = new ArrayList<String>();
                JSONArray mesArray = result.getJSONArray("messages");
                int max = mesArray != null ? mesArray.length() : 0;
                for (int i = 0; i < max; i++) {
                    messages.add(mesArray.getString(i));
                }

                int size = messages.size();
                String[] arrMessages = new String[size];
                for (int i = 0; i < size; i++) {
                    arrMessages[i] = messages.get(i);
                }

                respond.setMessages(arrMessages);
                return respond;
            }

        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return null;
    }

    /**
     * A missing or non-boolean success counts as failure and is logged.
     */
    public static boolean isResponseSuccess(JSONObject json_data) {
        try {
            return json_data.getBoolean("success");
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return false;
    }

    /**
     * Returns points as text, or an empty string when the key is missing, so absence shows only as
     * emptiness.
     */
    public static String parsePoints(JSONObject json_data) {
        try {
            return json_data.getString("points");
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return "";
    }


    /**
     * Logs the value at info level and returns it, reading the key a second time for the return. A
     * missing key gives an empty string.
     */
    public static String parseScreenForHome(JSONObject json_data) {
        try {
            String result = json_data.getString("screenForHome");
            Log.i(JSONConvert.class, "screenForHome: " + result);
            return json_data.getString("screenForHome");
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return "";
    }

    /**
     * Splits on single commas, because "[,]" is a character class matching one comma: "a,b,,c"
     * gives four pieces including one empty. String.split drops trailing empties, so "a,b," gives
     * two pieces. Spaces are kept, and a missing key returns null instead of an empty array.
     */
    public static String[] parseCardsForHome(JSONObject json_data) {
        try {
            return json_data.getString("cardsForHome").split("[,]");
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }
        return null;
    }

    /**
     * Works like parseScreenForHome for modalForHome, including the info log and the empty-string
     * default.
     */
    public static String parseModalForHome(JSONObject json_data) {
        try {
            String result = json_data.getString("modalForHome");
            Log.i(JSONConvert.class, "modalForHome: " + result);
            return json_data.getString("modalForHome");
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return "";
    }

    /**
     * Same success and messages contract as parseEditProfile, with the created date idea's id as
     * the result.
     */
    public static ResponseModel parseCreateDateIdeaResponse(JSONObject result) {
        try {
            boolean success = result.getBoolean("success");
            if (success) {
                ResponseModel respond = new ResponseModel();
                respond.setSuccess(true);
                respond.setResult(JSONUtil.getString(result, "id"));

                return respond;
            } else {
                ResponseModel respond = new ResponseModel();
                respond.setSuccess(false);
                List<String> messages = new ArrayList<>();
                JSONArray mesArray = result.getJSONArray("messages");
                int max = mesArray != null ? mesArray.length() : 0;
                for (int i = 0; i < max; i++) {
                    messages.add(mesArray.getString(i));
                }

                int size = messages.size();
                String[] arrMessages = new String[size];
                for (int i = 0; i < size; i++) {
                    arrMessages[i] = messages.get(i);
                }

                respond.setMessages(arrMessages);
                return respond;
            }

        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return null;
    }

    //Create group
    public static ResponseModel parseCreateGroup(JSONObject json_data) {
        // Like parseEditProfile, but a successful response also copies its message text alongside
        // the new group's id.
        try {
            boolean success = json_data.getBoolean("success");
            if (success) {
                ResponseModel respond = new ResponseModel();
                respond.setSuccess(true);
                respond.setResult(JSONUtil.getString(json_data, "id"));
                respond.setMessage(JSONUtil.getString(json_data, "message"));
                return respond;
            } else {
                ResponseModel respond = new ResponseModel();
                respond.setSuccess(false);
                List<String> messages = new ArrayList<>();
                JSONArray mesArray = json_data.getJSONArray("messages");
                int max = mesArray != null ? mesArray.length() : 0;
                for (int i = 0; i < max; i++) {
                    messages.add(mesArray.getString(i));
                }

                int size = messages.size();
                String[] arrMessages = new String[size];
                for (int i = 0; i < size; i++) {
                    arrMessages[i] = messages.get(i);
                }

                respond.setMessages(arrMessages);
                return respond;
            }

        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return null;
    }

    //Search group
    public static List<GroupModel> parseSearchGroup(JSONObject json_data) {
        // A success that JSONUtil reads as false returns null before anything else is read. Any
        // JSON error afterwards, including a missing result array, also gives null instead of an
        // empty list.
        if (!JSONUtil.getBoolean(json_data, "success"))
            return null;

        try {
            List<GroupModel> groups = new ArrayList<>();

            JSONArray jsonArray = json_data.getJSONArray("result");
            int max = jsonArray != null ? jsonArray.length() : 0;
            for (int i = 0; i < max; i++) {
                // One entry that is not an object discards the whole list through the catch.
                JSONObject groupObject = jsonArray.getJSONObject(i);
                GroupModel groupModel = new GroupModel();
                groupModel.setId(JSONUtil.getString(groupObject, "id"));
                groupModel.setCreatedOn(JSONUtil.getString(groupObject, "createdOn"));
                groupModel.setUpdatedOn(JSONUtil.getString(groupObject, "updatedOn"));
                groupModel.setName(JSONUtil.getString(groupObject, "name"));
                groupModel.setRequireCode(JSONUtil.getBoolean(groupObject, "requireCode"));
                groupModel.setEmailPatterns(JSONUtil.getString(groupObject, "emailPatterns"));
                groupModel.setLocked(JSONUtil.getBoolean(groupObject, "locked"));
                groupModel.setProfileId(JSONUtil.getString(groupObject, "profileId"));
                groupModel.setSize(JSONUtil.getString(groupObject, "size"));

                groups.add(groupModel);
            }

            return groups;

        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
            return null;
        }
    }

    //Join locked group
    public static String parseJoinLockedGroup(JSONObject result) {
        // Returns the response id only when success is true; a false, missing or unreadable
        // success gives null.
        try {
            boolean success = result.getBoolean("success");
            if (success) {
                return JSONUtil.getString(result, "id");
            }
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return null;
    }

    //Delete group
    public static boolean parseDeleteGroup(JSONObject result) {
        // True only when success reads as true; a missing or unreadable value is logged and
        // reported as false.
        try {
            return result.getBoolean("success");
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return false;
    }

    //Join existing group
    public static boolean parseJoinExistingGroup(JSONObject result) {
        // Same boolean contract as parseDeleteGroup: a missing success is logged and treated as
        // false.
        try {
            return result.getBoolean("success");
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return false;
    }

    public static boolean parseVerifyCode(JSONObject result) {
        try {
            // Both flags must be true, and approved is read only after success is true. So
            // {"success": false} returns false with nothing logged, while {"success": true}
            // without approved logs and returns false.
            if (result.getBoolean("success") && result.getBoolean("approved"))
                return true;
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return false;
    }

    public static boolean parseDeleteProfileImage(JSONObject result) {
        try {
            // Reports the success flag, and a missing or unreadable success is logged and gives
            // false.
            return result.getBoolean("success");
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return false;
    }

    /**
     * Returns a list, never null. A missing result array gives an empty list, and an element that
     * fails stops the loop but keeps the conversations already added.
     */
    public static List<ConversationModel> parseListConversation(JSONObject json_data) {
        List<ConversationModel> listConversationModels = new ArrayList<>();

        try {
            JSONArray arrConversations = json_data.getJSONArray("result");
            int max = arrConversations != null ? arrConversations.length() : 0;
            for (int i = 0; i < max; i++) {
                ConversationModel conversation = parseConversation(arrConversations.getJSONObject(i));
                listConversationModels.add(conversation);
            }

        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return listConversationModels;
    }

    /**
     * Scalar fields come through JSONUtil, with mostRecentMessageCreatedOn as a long and
     * unreadCount as a string.
     */
    private static ConversationModel parseConversation(JSONObject tmpObject) {
        ConversationModel conversationModel = new ConversationModel();

        conversationModel.setId(JSONUtil.getString(tmpObject, "id"));
        conversationModel.setCreatedOn(JSONUtil.getString(tmpObject, "createdOn"));
        conversationModel.setUpdatedOn(JSONUtil.getString(tmpObject, "updatedOn"));
        conversationModel.setaProfileId(JSONUtil.getString(tmpObject, "aProfileId"));
        conversationModel.setbProfileId(JSONUtil.getString(tmpObject, "bProfileId"));
        conversationModel.setaBlocked(JSONUtil.getBoolean(tmpObject, "aBlocked"));
        conversationModel.setbBlocked(JSONUtil.getBoolean(tmpObject, "bBlocked"));

        try {
            JSONArray tmpArray = tmpObject.getJSONArray("messages");
            if (tmpArray != null) {
                // The conversation's own id is passed in so parseListMessages can mark each
                // message as sent or received. A missing messages array leaves the message list
                // unset.
                conversationModel.setArrMessageModels(parseListMessages(tmpArray, JSONUtil.getString(tmpObject, "id")));
            }
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        conversationModel.setUnreadCount(JSONUtil.getString(tmpObject, "unreadCount"));
        conversationModel.setMostRecentMessage(JSONUtil.getString(tmpObject, "mostRecentMessage"));
        conversationModel.setMostRecentMessageCreatedOn(JSONUtil.getLong(tmpObject, "mostRecentMessageCreatedOn"));

        conversationModel.setConversationId(JSONUtil.getString(tmpObject, "conversationId"));

        return conversationModel;
    }

    /**
     * Elements that are not objects are logged and skipped, so the list can be shorter than the
     * array.
     */
    private static List<MessageModel> parseListMessages(JSONArray arrMessages, String conversationID) {
        List<MessageModel> listMessageModels = new ArrayList<MessageModel>();
        int max = arrMessages != null ? arrMessages.length() : 0;
        for (int i = 0; i < max; i++) {
            try {
                JSONObject tmpObject = arrMessages.getJSONObject(i);
                MessageModel messageModel = new MessageModel();

                messageModel.setId(JSONUtil.getString(tmpObject, "id"));
                messageModel.setCreatedOn(JSONUtil.getString(tmpObject, "createdOn"));
                messageModel.setUpdatedOn(JSONUtil.getString(tmpObject, "updatedOn"));
                messageModel.setFromProfileId(JSONUtil.getString(tmpObject, "fromProfileId"));
                messageModel.setToProfileId(JSONUtil.getString(tmpObject, "toProfileId"));
                messageModel.setContent(JSONUtil.getString(tmpObject, "content"));
                messageModel.setDelivered(JSONUtil.getBoolean(tmpObject, "delivered"));
                messageModel.setRead(JSONUtil.getBoolean(tmpObject, "read"));
                messageModel.setInappropriate(JSONUtil.getBoolean(tmpObject, "inappropriate"));
                messageModel.setQaId(JSONUtil.getString(tmpObject, "qaId"));
                messageModel.setQaType(JSONUtil.getString(tmpObject, "qaType"));
                messageModel.setQaPairId(JSONUtil.getString(tmpObject, "qaPairId"));

                // A message is SEND when its toProfileId equals the id passed in, and RECEIVE
                // otherwise. For example, with "X1" passed, toProfileId "X1" gives SEND, while
                // "X2", or a null from JSONUtil, gives RECEIVE.
                if (!conversationID.equals(JSONUtil.getString(tmpObject, "toProfileId"))) {
                    messageModel.setType(MessageModel.MessageType.RECEIVE);
                } else {
                    messageModel.setType(MessageModel.MessageType.SEND);
                }

                listMessageModels.add(messageModel);
            } catch (JSONException e) {
                Log.e(JSONConvert.class, e.getMessage());
            }
        }

        return listMessageModels;
    }

    /**
     * Returns interests keyed by interestId in array order and also puts each one into the
     * session's interest map. This method only adds to that map and never clears it.
     */
    public static Map<String, InterestModel> parseInterests(JSONObject result) {
        Map<String, InterestModel> mapInterests = new LinkedHashMap<String, InterestModel>();
        // A missing or JSON null result returns an empty map without touching the session.
        if (!result.has("result") || result.isNull("result"))
            return mapInterests;

        JSONArray arrData = JSONUtil.getJSONArray(result, "result");
        int max = arrData != null ? arrData.length() : 0;
        for (int i = 0; i < max; i++) {
            InterestModel interestModel = new InterestModel();
            try {
                JSONObject interestObject = arrData.getJSONObject(i);
                interestModel.setId(JSONUtil.getString(interestObject, "interestId"));
                interestModel.setName(JSONUtil.getString(interestObject, "name"));
            } catch (JSONException e) {
                Log.e(JSONConvert.class, e.getMessage());
            }

            // An element that fails to read is still stored under whatever id the blank model
            // reports. A repeated interestId replaces the earlier model but keeps its first
            // position in the LinkedHashMap.
            UserSession.getSession().getInterestMap().put(interestModel.getId(), interestModel);
            mapInterests.put(interestModel.getId(), interestModel);
        }
        return mapInterests;
    }

    /**
     * Returns groups keyed by id in array order, each with its questions parsed from its own
     * questions array. The session's created-question count is written first, but only when result
     * is present, because the early return skips it.
     */
    public static Map<String, QuestionGroup> parseListQuestionGroups(JSONObject result) {
        Map<String, QuestionGroup> mapQuestionGroup = new LinkedHashMap<String, QuestionGroup>();
        if (!result.has("result") || result.isNull("result"))
            return mapQuestionGroup;

        // A count that is missing or not readable as an int defaults to 0, and that 0 is still
        // written to the session.
        int myCreatedQuestionNumber = 0;
        try {
            myCreatedQuestionNumber = result.getInt("myCreatedQuestionNumber");
        } catch (Exception ex) {
        }
        UserSession.getSession().setUserCreatedQuestions(myCreatedQuestionNumber);

        JSONArray arrData = JSONUtil.getJSONArray(result, "result");
        int max = arrData != null ? arrData.length() : 0;
        for (int i = 0; i < max; i++) {
            QuestionGroup questionGroup = new QuestionGroup();
            try {
                JSONObject groupObject = arrData.getJSONObject(i);
                questionGroup.id = JSONUtil.getString(groupObject, "id");
                questionGroup.name = JSONUtil.getString(groupObject, "name");
                questionGroup.description = JSONUtil.getString(groupObject, "description");
                questionGroup.imageUrl = JSONUtil.getString(groupObject, "imageUrl");
                questionGroup.questionModels = parseListQuestions(groupObject);
            } catch (JSONException e) {
                Log.e(JSONConvert.class, e.getMessage());
            }

            // A group whose fields failed to read is still put under its unset id, and a later
            // group with the same id replaces an earlier one.
            mapQuestionGroup.put(questionGroup.id, questionGroup);
        }
        return mapQuestionGroup;
    }

    /**
     * Keys each question by its id in array order. A missing questions array gives an empty map,
     * and a failing element stops the loop while keeping the questions before it.
     */
    public static Map<String, QuestionModel> parseListQuestions(JSONObject json_data) {
        Map<String, QuestionModel> mapQuestionModel = new LinkedHashMap<String, QuestionModel>();

        try {
            JSONArray arrQuestions = json_data.getJSONArray("questions");
            int max = arrQuestions != null ? arrQuestions.length() : 0;
            for (int i = 0; i < max; i++) {
                QuestionModel questionModel = parseQuestion(arrQuestions.getJSONObject(i));
                mapQuestionModel.put(questionModel.id, questionModel);
            }

        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return mapQuestionModel;
    }

    /**
     * The owner comes from the profileId key, and the answers come from the same object's answers
     * array.
     */
    private static QuestionModel parseQuestion(JSONObject tmpObject) {
        QuestionModel questionModel = new QuestionModel();
        questionModel.id = JSONUtil.getString(tmpObject, "id");
        questionModel.description = JSONUtil.getString(tmpObject, "description");
        questionModel.isAdminDeleted = JSONUtil.getBoolean(tmpObject, "isAdminDeleted");
        questionModel.isFavoured = JSONUtil.getBoolean(tmpObject, "isFavoured");
        questionModel.ownedProfileId = JSONUtil.getString(tmpObject, "profileId");
        questionModel.answerlist = parseListAnswer(tmpObject);
        return questionModel;
    }

    /**
     * Keeps answer order; a missing answers array gives an empty list, and a failing element keeps
     * the answers read before it.
     */
    private static List<AnswerModel> parseListAnswer(JSONObject json_data) {
        List<AnswerModel> listAnswerModels = new ArrayList<AnswerModel>();
        try {
            JSONArray arrAnswers = json_data.getJSONArray("answers");
            int max = arrAnswers != null ? arrAnswers.length() : 0;
            for (int i = 0; i < max; i++) {
                AnswerModel answerModel = parseAnswer(arrAnswers.getJSONObject(i));
                listAnswerModels.add(answerModel);
            }

        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return listAnswerModels;
    }

    private static AnswerModel parseAnswer(JSONObject tmpObject) {
        AnswerModel answerModel = new AnswerModel();
        answerModel.id = JSONUtil.getString(tmpObject, "id");
        answerModel.description = JSONUtil.getString(tmpObject, "description");
        return answerModel;
    }

    /**
     * Keys groups by name, not id, so two groups with the same name collapse into the later one's
     * fields at the first one's position. Activities are not parsed here, unlike in
     * parseDateActivityGroup.
     */
    public static Map<String, DateActivityGroup> parseListDateActivityGroups(JSONObject result) {
        Map<String, DateActivityGroup> mapDateActivityGroups = new LinkedHashMap<String, DateActivityGroup>();

        JSONArray arrDate = JSONUtil.getJSONArray(result, "result");
        int max = arrDate != null ? arrDate.length() : 0;
        for (int i = 0; i < max; i++) {
            DateActivityGroup dateActivityGroup = new DateActivityGroup();
            try {
                JSONObject tmpObject = arrDate.getJSONObject(i);
                dateActivityGroup.name = JSONUtil.getString(tmpObject, "name");
                dateActivityGroup.automaticallyPlaceReservation = JSONUtil.getBoolean(tmpObject, "automaticallyPlaceReservation");
                dateActivityGroup.reservationSource = JSONUtil.getString(tmpObject, "reservationSource");
                dateActivityGroup.imageUrl = JSONUtil.getString(tmpObject, "imageUrl");
            } catch (JSONException e) {
                Log.e(JSONConvert.class, e.getMessage());
            }

            mapDateActivityGroups.put(dateActivityGroup.name, dateActivityGroup);
        }

        return mapDateActivityGroups;
    }

    /**
     * Fills a single group from the result array, and each element overwrites the previous one's
     * fields. With two elements, the returned group holds the second one's name, image, flags and
     * activities, and an empty or missing array returns a blank group.
     */
    public static DateActivityGroup parseDateActivityGroup(JSONObject json_data) {
        DateActivityGroup dateActivityGroup = new DateActivityGroup();
        JSONArray arrResult = JSONUtil.getJSONArray(json_data, "result");
        int max = arrResult != null ? arrResult.length() : 0;
        for (int i = 0; i < max; i++) {
            try {
                JSONObject tmpObject = arrResult.getJSONObject(i);
                dateActivityGroup.name = JSONUtil.getString(tmpObject, "name");
                dateActivityGroup.imageUrl = JSONUtil.getString(tmpObject, "imageUrl");
                dateActivityGroup.automaticallyPlaceReservation = JSONUtil.getBoolean(tmpObject, "automaticallyPlaceReservation");
                dateActivityGroup.reservationSource = JSONUtil.getString(tmpObject, "reservationSource");
                dateActivityGroup.dateActivityMap = parseListDateActivity(tmpObject);
            } catch (JSONException e) {
                Log.e(JSONConvert.class, e.getMessage());
            }

        }

        return dateActivityGroup;
    }

    /**
     * Keys activities by id in array order; a missing dateActivities array gives an empty map, and
     * a failing element keeps the earlier ones.
     */
    private static Map<String, DateActivityModel> parseListDateActivity(JSONObject tmpObject) {
        Map<String, DateActivityModel> mapDateActivityModels = new LinkedHashMap<String, DateActivityModel>();

        try {
            JSONArray arrDate = tmpObject.getJSONArray("dateActivities");
            int max = arrDate != null ? arrDate.length() : 0;
            for (int i = 0; i < max; i++) {
                DateActivityModel dateActivityModel = parseDateActivity(arrDate.getJSONObject(i));
                mapDateActivityModels.put(dateActivityModel.id, dateActivityModel);
            }

        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return mapDateActivityModels;
    }

    /**
     * Two JSON names differ from the field names: locationOperatingHours fills openingHours and
     * kmAwayFromYou fills distance. Every value, distance and rating included, stays a string.
     */
    public static DateActivityModel parseDateActivity(JSONObject tmpObject) {
        DateActivityModel dateActivityModel = new DateActivityModel();
        dateActivityModel.id = JSONUtil.getString(tmpObject, "id");
        dateActivityModel.description = JSONUtil.getString(tmpObject, "description");
        dateActivityModel.locationName = JSONUtil.getString(tmpObject, "locationName");
        dateActivityModel.locationAddress = JSONUtil.getString(tmpObject, "locationAddress");
        dateActivityModel.locationPrivilege = JSONUtil.getString(tmpObject, "locationPrivilege");
        dateActivityModel.locationSpecialty = JSONUtil.getString(tmpObject, "locationSpecialty");
        dateActivityModel.openingHours = JSONUtil.getString(tmpObject, "locationOperatingHours");
        dateActivityModel.locationContactNumber = JSONUtil.getString(tmpObject, "locationContactNumber");
        dateActivityModel.distance = JSONUtil.getString(tmpObject, "kmAwayFromYou");
        dateActivityModel.rating = JSONUtil.getString(tmpObject, "rating");
        dateActivityModel.imageUrl = JSONUtil.getString(tmpObject, "imageUrl");
        dateActivityModel.createdOn = JSONUtil.getString(tmpObject, "createdOn");
        dateActivityModel.updateOn = JSONUtil.getString(tmpObject, "updatedOn");
        dateActivityModel.dateActivityCategoryId = JSONUtil.getString(tmpObject, "dateActivityCategoryId");
        dateActivityModel.availableSlots = JSONUtil.getString(tmpObject, "availableSlots");
        dateActivityModel.additionalInformation = JSONUtil.getString(tmpObject, "additionalInformation");

        return dateActivityModel;
    }

    /**
     * Returns updatedOn exactly as JSONUtil reads it, with no fallback of its own.
     */
    public static String parseUpdateOn(JSONObject json_data) {
        return JSONUtil.getString(json_data, "updatedOn");
    }

    /**
     * Keeps one entry per array element. An element that is not an object is logged and a blank
     * DateProposal takes its place, so the list indexes line up with the JSON array.
     */
    public static List<DateProposal> parseListDateProposal(JSONObject result) {
        List<DateProposal> listDateProposals = new ArrayList<DateProposal>();

        JSONArray arrProposals = JSONUtil.getJSONArray(result, "result");
        int max = arrProposals != null ? arrProposals.length() : 0;
        for (int i = 0; i < max; i++) {
            DateProposal dateProposal = new DateProposal();
            try {
                dateProposal = parseDateProposal(arrProposals.getJSONObject(i));
            } catch (JSONException e) {
                Log.e(JSONConvert.class, e.getMessage());
            }

            listDateProposals.add(dateProposal);
        }

        return listDateProposals;
    }

    /**
     * Reads each purchase with strict org.json getters. Any missing field, or a purchasedOn that
     * does not parse as a long, stops the loop, and the purchases added so far are returned.
     */
    public static List<PurchaseHistoryEntity> ConvertHistory(JSONObject response) {
        List<PurchaseHistoryEntity> listResult = new ArrayList<PurchaseHistoryEntity>();
        try {
            JSONArray result = response.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                String id = result.getJSONObject(i).getString("id");
                String purchaseName = result.getJSONObject(i).getString("purchaseName");
                String priceDescription = result.getJSONObject(i).getString("priceDescription");
                String storeID = result.getJSONObject(i).getString("purchasableId");
                String imageUrl = result.getJSONObject(i).getString("imageUrl");
                // purchasedOn is read as text and parsed as a number; for example, "1500" becomes
                // 1500L before DateUtil formats it into the date string.
                Long longDate = Long.parseLong(result.getJSONObject(i).getString("purchasedOn"));
                String date = DateUtil.getDateString(longDate);

                // The entity takes the formatted date first, then id, name, price text, store id
                // and image URL, and its store id comes from the purchasableId key.
                PurchaseHistoryEntity temp = new PurchaseHistoryEntity(date, id, purchaseName,
                        priceDescription, storeID, imageUrl);
                listResult.add(temp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return listResult;
    }

    /**
     * storeSaleDescription is stored in the session before the product list is read. A response
     * without it yields an empty list and no session change. A failure in a later product still
     * leaves the session updated and keeps the earlier products, with nothing logged.
     */
    public static List<ProductEntity> convertProduct(JSONObject result) {
        List<ProductEntity> mResult = new ArrayList<ProductEntity>();
        try {
            String storeSales = result.getString("storeSaleDescription");
            UserSession.getSession().setStoreSales(storeSales);
            JSONArray arrayResult = result.getJSONArray("result");
            for (int i = 0; i < arrayResult.length(); i++) {
                String type = arrayResult.getJSONObject(i).getString("type");
                String name = arrayResult.getJSONObject(i).getString("name");
                String description = arrayResult.getJSONObject(i).getString("description");
                String imageUrl = arrayResult.getJSONObject(i).getString("imageUrl");
                String clickUrl = arrayResult.getJSONObject(i).getString("clickUrl");
                String id = arrayResult.getJSONObject(i).getString("id");
                boolean showInStore = arrayResult.getJSONObject(i).getBoolean("showInStore");
                boolean showInHome = arrayResult.getJSONObject(i).getBoolean("showInHome");
                String storeID = arrayResult.getJSONObject(i).getString("storeId");
                // Each product's own subPurchases are read here, which can also update the
                // session's pick-match and reconnect details.
                List<SubProductEntity> lstSubEntity = convertSubEntity(arrayResult.getJSONObject(i));
                ProductEntity product = new ProductEntity(type, name, imageUrl, lstSubEntity,
                        description, id, showInStore, showInHome, clickUrl, storeID);
                mResult.add(product);
            }
        } catch (JSONException je) {
        }
        return mResult;
    }

    /**
     * A missing or empty subPurchases array returns an empty list, and one bad entry stops the
     * loop while keeping the earlier sub-products.
     */
    private static List<SubProductEntity> convertSubEntity(JSONObject subEntity) {
        List<SubProductEntity> listResult = new ArrayList<SubProductEntity>();
        try {
            JSONArray sub = subEntity.getJSONArray("subPurchases");
            if (sub == null || sub.length() == 0)
                return listResult;
            for (int j = 0; j < sub.length(); j++) {
                String name = sub.getJSONObject(j).getString("name");
                String price = sub.getJSONObject(j).getString("price");
                String currencySymbol = sub.getJSONObject(j).getString("currencySymbol");
                String currency = sub.getJSONObject(j).getString("currency");
                Boolean available = sub.getJSONObject(j).getBoolean("available");
                String storeID = sub.getJSONObject(j).getString("storeId");
                String purchasableID = sub.getJSONObject(j).getString("id");
                String confirmDialogMessage = sub.getJSONObject(j).getString("confirmDialogMessage");
                String confirmDialogTitle = sub.getJSONObject(j).getString("confirmDialogTitle");
                // PickMatch and ReMatch entries also copy their ids, dialog texts and a display
                // price into the session. The price is the symbol followed directly by the amount,
                // so "$" and "4.99" give "$4.99", and a later entry of the same type overwrites
                // the earlier values.
                if (sub.getJSONObject(j).getString("type").equals("PickMatch")) {
                    UserSession.getSession().setPickMatchPurchasableID(purchasableID);
                    UserSession.getSession().setPickMatchStoreID(storeID);
                    UserSession.getSession().setPickMatchPrice(currencySymbol + price);
                    UserSession.getSession().setPickMatchConfirmDialogMessage(confirmDialogMessage);
                    UserSession.getSession().setPickMatchConfirmDialogTitle(confirmDialogTitle);
                }
                if (sub.getJSONObject(j).getString("type").equals("ReMatch")) {
                    UserSession.getSession().setReconnectPurchasableID(purchasableID);
                    UserSession.getSession().setReconnectStoreID(storeID);
                    UserSession.getSession().setReconnectPrice(currencySymbol + price);
                    UserSession.getSession().setReconnectConfirmDialogMessage(confirmDialogMessage);
                    UserSession.getSession().setReconnectConfirmDialogTitle(confirmDialogTitle);
                }
                // The constructor order differs from the read order: id, name, price, symbol,
                // available, store id, currency, then dialog message and title.
                SubProductEntity temp = new SubProductEntity(purchasableID, name, price,
                        currencySymbol, available, storeID, currency, confirmDialogMessage, confirmDialogTitle);
                listResult.add(temp);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return listResult;
    }

    /**
     * Scalar fields go through JSONUtil, with both ratings as floats and the three choice times as
     * strings.
     */
    public static DateProposal parseDateProposal(JSONObject tmpObject) {
        DateProposal dateProposal = new DateProposal();
        dateProposal.id = JSONUtil.getString(tmpObject, "id");
        dateProposal.fromProfileId = JSONUtil.getString(tmpObject, "fromProfileId");
        dateProposal.toProfileId = JSONUtil.getString(tmpObject, "toProfileId");
        dateProposal.respondingProfileId = JSONUtil.getString(tmpObject, "respondingProfileId");
        dateProposal.confirmedChoice = JSONUtil.getString(tmpObject, "confirmedChoice");
        dateProposal.firstChoiceDateTime = JSONUtil.getString(tmpObject, "firstChoiceDateTime");
        dateProposal.secondChoiceDateTime = JSONUtil.getString(tmpObject, "secondChoiceDateTime");
        dateProposal.thirdChoiceDateTime = JSONUtil.getString(tmpObject, "thirdChoiceDateTime");
        dateProposal.version = JSONUtil.getString(tmpObject, "version");
        dateProposal.category = JSONUtil.getString(tmpObject, "category");
        dateProposal.updateOn = JSONUtil.getString(tmpObject, "updatedOn");
        dateProposal.createdOn = JSONUtil.getString(tmpObject, "createdOn");
        dateProposal.cancelled = JSONUtil.getBoolean(tmpObject, "cancelled");
        dateProposal.rejected = JSONUtil.getBoolean(tmpObject, "rejected");
        dateProposal.requireFeedback = JSONUtil.getBoolean(tmpObject, "requireFeedback");
        dateProposal.reservationSource = JSONUtil.getString(tmpObject, "reservationSource");

        dateProposal.opposingDateRating = JSONUtil.getFloat(tmpObject, "opposingDateRating");

        dateProposal.cancelledReasons = JSONUtil.getString(tmpObject, "cancelledReasons");
        dateProposal.rejectedReasons = JSONUtil.getString(tmpObject, "rejectedReasons");
        dateProposal.dateRating = JSONUtil.getFloat(tmpObject, "dateRating");

        // dateHappened is assigned only when the key exists, so an absent key keeps DateProposal's
        // own default instead of whatever JSONUtil would return.
        if (tmpObject.has("dateHappened"))
            dateProposal.dateHappened = JSONUtil.getBoolean(tmpObject, "dateHappened");
        try {
            // Feedbacks are parsed only when the key exists. If any feedback entry fails, the
            // exception escapes parseDateProposalFeedbacks and the whole feedback map is left
            // unset.
            if (tmpObject.has("dateProposalFeedbacks"))
                dateProposal.dateProposalFeedbacks = parseDateProposalFeedbacks(tmpObject.getJSONArray("dateProposalFeedbacks"));
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        try {
            // A missing or non-object dateActivity is logged and leaves dateActivity unset.
            JSONObject activity = tmpObject.getJSONObject("dateActivity");
            dateProposal.dateActivity = parseDateActivity(activity);
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }

        return dateProposal;
    }

    /**
     * Throws JSONException to its caller on the first non-object entry instead of logging. Audit
     * fields use snake_case keys such as created_on and updated_by, while the two ids use
     * camelCase keys.
     */
    private static Map<String, DateProposalFeedback> parseDateProposalFeedbacks(JSONArray arrTemp) throws JSONException {
        int maxFe = arrTemp != null ? arrTemp.length() : 0;
        Map<String, DateProposalFeedback> mapTmp = new HashMap<String, DateProposalFeedback>();
        for (int n = 0; n < maxFe; n++) {
            JSONObject dateProposalFeedbackJSON = arrTemp.getJSONObject(n);
            DateProposalFeedback dateProposalFeedback = new DateProposalFeedback();
            dateProposalFeedback.id = JSONUtil.getString(dateProposalFeedbackJSON, "id");
            dateProposalFeedback.date_proposal_id = JSONUtil.getString(dateProposalFeedbackJSON,
                    "dateProposalId");
            dateProposalFeedback.profile_id = JSONUtil.getString(dateProposalFeedbackJSON,
                    "profileId");
            dateProposalFeedback.version = JSONUtil.getString(dateProposalFeedbackJSON, "version");
            dateProposalFeedback.created_on = JSONUtil.getString(dateProposalFeedbackJSON,
                    "created_on");
            dateProposalFeedback.updated_on = JSONUtil.getString(dateProposalFeedbackJSON,
                    "updated_on");
            dateProposalFeedback.created_by = JSONUtil.getString(dateProposalFeedbackJSON,
                    "created_by");
            dateProposalFeedback.updated_by = JSONUtil.getString(dateProposalFeedbackJSON,
                    "updated_by");
            dateProposalFeedback.q1_1 = JSONUtil.getString(dateProposalFeedbackJSON, "q1_1");
            dateProposalFeedback.q2_1 = JSONUtil.getString(dateProposalFeedbackJSON, "q2_1");
            // q3_1, q4_2, q4_3, q5_1 to q5_4, q7_2 and q7_3 are read as ints, and the rest as
            // strings; keep each field's getter in step with the model's field type.
            dateProposalFeedback.q3_1 = JSONUtil.getInt(dateProposalFeedbackJSON, "q3_1");
            dateProposalFeedback.q4_1 = JSONUtil.getString(dateProposalFeedbackJSON, "q4_1");
            dateProposalFeedback.q4_2 = JSONUtil.getInt(dateProposalFeedbackJSON, "q4_2");
            dateProposalFeedback.q4_3 = JSONUtil.getInt(dateProposalFeedbackJSON, "q4_3");
            dateProposalFeedback.q5_1 = JSONUtil.getInt(dateProposalFeedbackJSON, "q5_1");
            dateProposalFeedback.q5_2 = JSONUtil.getInt(dateProposalFeedbackJSON, "q5_2");
            dateProposalFeedback.q5_3 = JSONUtil.getInt(dateProposalFeedbackJSON, "q5_3");
            dateProposalFeedback.q5_4 = JSONUtil.getInt(dateProposalFeedbackJSON, "q5_4");
            dateProposalFeedback.q6_1 = JSONUtil.getString(dateProposalFeedbackJSON, "q6_1");
            dateProposalFeedback.q6_2 = JSONUtil.getString(dateProposalFeedbackJSON, "q6_2");
            dateProposalFeedback.q7_1 = JSONUtil.getString(dateProposalFeedbackJSON, "q7_1");
            dateProposalFeedback.q7_2 = JSONUtil.getInt(dateProposalFeedbackJSON, "q7_2");
            dateProposalFeedback.q7_3 = JSONUtil.getInt(dateProposalFeedbackJSON, "q7_3");
            dateProposalFeedback.q8_1 = JSONUtil.getString(dateProposalFeedbackJSON, "q8_1");
            dateProposalFeedback.q8_2 = JSONUtil.getString(dateProposalFeedbackJSON, "q8_2");
            dateProposalFeedback.q8_3 = JSONUtil.getString(dateProposalFeedbackJSON, "q8_3");
            // Keyed by profile_id in a HashMap, so order is lost and a second feedback from the
            // same profile replaces the first.
            mapTmp.put(dateProposalFeedback.profile_id, dateProposalFeedback);
        }
        return mapTmp;
    }

    /**
     * Reads _autoCreatedProfileImages. Any failure, including a missing key or an element that is
     * not an object, is swallowed without logging, and the images mapped so far are returned.
     */
    public static List<ProfileImageModel> getProfileImages(JSONObject result) {
        List<ProfileImageModel> resultList = new ArrayList<>();
        try {
            JSONArray profileImages = result.getJSONArray("_autoCreatedProfileImages");
            for (int i = 0; i < profileImages.length(); i++) {
                JSONObject profileImage = (JSONObject) profileImages.get(i);
                ProfileImageModel profileImageModel = getProfileImage(profileImage);
                resultList.add(profileImageModel);
            }
        } catch (Exception e) {
        }
        return resultList;
    }

    /**
     * Maps with a new Gson instance by field name, unlike the key-by-key mapping in
     * parseProfileData. This path depends on ProfileImageModel's field names or serialized-name
     * annotations matching the JSON keys.
     */
    public static ProfileImageModel getProfileImage(JSONObject profileImage) {
        Gson gson = new Gson();
        ProfileImageModel fromJson = gson.fromJson(profileImage.toString(), ProfileImageModel.class);
        return fromJson;
    }

    /**
     * Turns a three-level object into nested maps ending in a longitude/latitude map. For example,
     * {"A":{"B":{"C":{"longitude":1.5,"latitude":2.5}}}} gives 2.5 for
     * get("A").get("B").get("C").get("latitude"). Keys are kept as in the JSON, but the HashMaps
     * do not keep their order.
     */
    public static Map<String, Map<String, Map<String, Map<String, Double>>>> parseCityData(JSONObject result) {
        Map<String, Map<String, Map<String, Map<String, Double>>>> resultList = new HashMap<>();
        try {

            JSONArray countryIndex = result.names();
            int firstMax = countryIndex.length();
            for (int firstIndex = 0; firstIndex < firstMax; firstIndex++) {
                JSONObject country = (JSONObject) result.get(countryIndex.getString(firstIndex));
                Map<String, Map<String, Map<String, Double>>> rsCountry = new HashMap<>();

                JSONArray cityIndex = country.names();
                int max = cityIndex.length();
                for (int i = 0; i < max; i++) {

                    JSONObject city = (JSONObject) country.get(cityIndex.getString(i));
                    Map<String, Map<String, Double>> rsCity = new HashMap<>();

                    JSONArray listIndexIndex3 = city.names();
                    int maxIndex3 = listIndexIndex3.length();
                    for (int j = 0; j < maxIndex3; j++) {

                        JSONObject index3 = (JSONObject) city.get(listIndexIndex3.getString(j));
                        // Each innermost object must hold both coordinates, or getDouble throws
                        // and ends the whole walk.
                        Double longitude = index3.getDouble("longitude");
                        Double latitude = index3.getDouble("latitude");
                        Map<String, Double> loc = new HashMap<>();
                        loc.put("longitude", longitude);
                        loc.put("latitude", latitude);
                        rsCity.put(listIndexIndex3.getString(j), loc);

                    }
                    rsCountry.put(cityIndex.getString(i), rsCity);

                }
                // A top-level entry is put only after all its nested levels are built. A failure
                // anywhere discards that partly built entry and returns only the entries completed
                // before it.
                resultList.put(countryIndex.getString(firstIndex), rsCountry);

            }

        } catch (Exception ex) {
            Log.e(JSONConvert.class, ex.getMessage());
        }
        return resultList;
    }

    /**
     * Returns null unless success is true and every required sparks field reads. Bad sub-purchase
     * entries are dropped inside convertSubSparkList and do not make this method return null.
     */
    public static SparkModel convertSpark(JSONObject response) {
        SparkModel temp = null;
        try {
            if (response.getBoolean("success")) {
                JSONObject sparks = (JSONObject) response.get("sparks");
                String id = sparks.getString("id");
                String type = sparks.getString("type");
                String imageUrl = sparks.getString("imageUrl");
                String description = sparks.getString("description");
                List<SubSparkModel> subSparks = convertSubSparkList(sparks.getJSONArray("subPurchases"));
                temp = new SparkModel(id, type, imageUrl, subSparks, description);
            }
        } catch (Exception ex) {
            Log.e(JSONConvert.class, ex.toString());
        }
        return temp;
    }

    /**
     * An entry missing any of its thirteen fields is skipped with nothing logged, so the list can
     * be shorter than the array.
     */
    private static List<SubSparkModel> convertSubSparkList(JSONArray subSparks) {
        List<SubSparkModel> list = new ArrayList<>();
        for (int i = 0; i < subSparks.length(); i++) {
            try {
                String id = subSparks.getJSONObject(i).getString("id");
                String type = subSparks.getJSONObject(i).getString("type");
                String imageUrl = subSparks.getJSONObject(i).getString("imageUrl");
                String times = subSparks.getJSONObject(i).getString("times");
                String name = subSparks.getJSONObject(i).getString("name");
                String description = subSparks.getJSONObject(i).getString("description");
                String price = subSparks.getJSONObject(i).getString("price");
                String currencySymbol = subSparks.getJSONObject(i).getString("currencySymbol");
                String currency = subSparks.getJSONObject(i).getString("currency");
                String saleInfo = subSparks.getJSONObject(i).getString("saleInfo");
                String storeId = subSparks.getJSONObject(i).getString("storeId");
                boolean available = subSparks.getJSONObject(i).getBoolean("available");
                String buttonName = subSparks.getJSONObject(i).getString("buttonName");
                SubSparkModel temp = new SubSparkModel(id, type, imageUrl, times,
                        name, description, price, currencySymbol, currency, saleInfo,
                        storeId, available, buttonName);
                list.add(temp);
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Unlike parseListQuestions, the questions sit under result.questions and come back as a list
     * in array order instead of a map by id. A failing element keeps the questions read before it.
     */
    public static List<QuestionModel> parseListArrayQuestions(JSONObject response) {
        List<QuestionModel> listQuestionModel = new ArrayList<>();
        try {
            JSONObject result = response.getJSONObject("result");
            JSONArray questionDatas = result.getJSONArray("questions");
            int max = questionDatas != null ? questionDatas.length() : 0;
            for (int i = 0; i < max; i++) {
                QuestionModel questionModel = parseQuestion(questionDatas.getJSONObject(i));
                listQuestionModel.add(questionModel);
            }
        } catch (JSONException e) {
            Log.e(JSONConvert.class, e.getMessage());
        }
        return listQuestionModel;
    }

    /**
     * Null in, null out. reason is fetched twice and set only when JSONUtil returns non-null, so
     * otherwise the model keeps its own default reason.
     */
    public static OTPVerificationResponseModel parseOTPVerification(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        OTPVerificationResponseModel result = new OTPVerificationResponseModel();
        result.setVerified(JSONUtil.getBoolean(jsonObject, "verified"));
        result.setUserMobileNumber(JSONUtil.getString(jsonObject, "userMobileNumber"));
        if(JSONUtil.getString(jsonObject, "reason")!= null) {
            result.setReason(JSONUtil.getString(jsonObject, "reason"));
        }
        return  result;
    }
}
