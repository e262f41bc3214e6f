/*
 * Keeps the signed-in user's state for the whole app in one lazily created instance: the profile,
 * matches, conversations, questions, date proposals, products and the parameters of pending in-app
 * purchases. Some values live only in fields; others go through PreferenceUtil, whose getters
 * reread the preference on every call and whose setters write the field and the preference
 * together. Each collection has a save/get pair that writes it to a DiskLolaCache file as a Gson
 * JSON array and rebuilds the in-memory map from it, and setCache and getCache run most of these
 * pairs as a batch. clear() wipes the cache, the preferences and the fields but carries the
 * referrer and branch metadata across, then logs out. The question-group helpers near the end edit
 * favourites and deletions across the groups in questionGroup.
 */
package co.bririnix;

import co.bririnix.models.ConversationModel;
import co.bririnix.models.DateActivityGroup;
import co.bririnix.models.DateProposal;
import co.bririnix.models.FaceBookAlbumModel;
import co.bririnix.models.InterestModel;
import co.bririnix.models.LoginResponseModel;
import co.bririnix.models.ProductEntity;
import co.bririnix.models.ProfileGroupModel;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.models.PurchaseHistoryEntity;
import co.bririnix.models.QuestionGroup;
import co.bririnix.models.QuestionModel;
import co.bririnix.models.SparkModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.preference.PreferenceUtil;
import co.bririnix.utils.text.StringUtil;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.disklrucache.DiskLolaCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only getSession creates an instance, because the constructor is private, so every caller shares
 * the same fields.
 */
public class UserSession {
    /**
     * Static and public, so it can be read or written directly as well as through the static
     * accessors below, and clear() leaves it unchanged.
     */
    public static boolean needTrackedApproved;
    private static UserSession instance;
    /**
     * Static, so clear() leaves it unchanged, as it does every other static flag here except
     * selectedQuestions.
     */
    private static boolean processingIAP = false;
    private String storeSales;
    /**
     * Plain field that clear() resets to null; it is not kept in preferences.
     */
    private String historyUpdateOn = null;

    public String getHistoryUpdateOn() {
        return historyUpdateOn;
    }

    public void setHistoryUpdateOn(String historyUpdateOn) {
        this.historyUpdateOn = historyUpdateOn;
    }

    private static boolean premiumUser = true;

    /**
     * Delegates to the profile returned by getUserProfile, so a profile must be in memory or in
     * the disk cache before this is called.
     */
    public boolean isPremiumUser() {
        return getUserProfile().isPremiumUser();
    }

    /**
     * Writes the flag onto the current profile object, so it is written to disk only by a later
     * saveUserProfileCache.
     */
    public void setPremiumUser(boolean premiumUser) {
        getUserProfile().setPremiumUser(premiumUser);
    }

    public boolean isOnResume() {
        return onResume;
    }

    public void setOnResume(boolean onResume) {
        this.onResume = onResume;
    }

    /**
     * Declared after its accessors; field initializers run in textual order before the empty
     * constructor body, so this still starts false.
     */
    private boolean onResume = false;

    /**
     * getter/setter needTrackedApproved
     */
    public static boolean isNeedTrackedApproved() {
        return needTrackedApproved;
    }

    public static void setNeedTrackedApproved(boolean needTrackedApproved) {
        UserSession.needTrackedApproved = needTrackedApproved;
    }

    /**
     * Never returns null: a missing group is replaced by an empty DateActivityGroup, which also
     * covers the null that ClearField sets.
     */
    public DateActivityGroup getSearchResultOfDateActivity() {
        if (searchResultOfDateActivity == null)
            searchResultOfDateActivity = new DateActivityGroup();
        return searchResultOfDateActivity;
    }

    public void setSearchResultOfDateActivity(DateActivityGroup searchResultOfDateActivity) {
        this.searchResultOfDateActivity = searchResultOfDateActivity;
    }

    private DateActivityGroup searchResultOfDateActivity;
    private boolean isLoveAssistantOnline = false;
    private boolean isShowingLoveAssistantStatus = false;

    /**
     * Static and public, starts true, and clear() does not reset it.
     */
    public static boolean isFirstTimeGetSpark = true;

    private UserSession() {
    }

    /**
     * Static and shared: every save and get method below reassigns it to the DiskLolaCache
     * instance for its own file name, so after any call it points at the most recently used file.
     */
    private static DiskLolaCache cache;

    /**
     * May stay null until set or loaded; getUserProfile fills it from the disk cache on demand,
     * while isEmpty and several profile helpers read it directly.
     */
    private ProfileModel profile = null;
    private SparkModel sparkModel;
    /**
     * The maps below start null and are created as LinkedHashMap by their getters, so entries come
     * back in insertion order, which the disk round trip and reSortFavoriteList rely on.
     */
    private Map<String, ProfileMatchModel> profileMatches = null;
    private Map<String, ConversationModel> qaConversations = null;
    private Map<String, ConversationModel> chatConversations = null;
    private Map<String, QuestionModel> qaQuestions = null;
    /**
     * Paging counter for QA conversations; ClearLargeField puts it back to 0.
     */
    private int qaConversationsPage = 0;
    private Map<String, QuestionGroup> questionGroup = null;
    private Map<String, DateActivityGroup> dateActivityGroup = null;
    private Map<String, DateProposal> datePropal = null;
    private Map<String, ProductEntity> product = null;
    /**
     * Starts as an empty list but ClearLargeField sets it to null; getPurchaseHistory recreates
     * it.
     */
    private List<PurchaseHistoryEntity> purchaseHistory = new ArrayList<>();
    private ArrayList<ProfileModel> potentialMatchesList = new ArrayList<>();

    /**
     * Carried across clear(), which reads it before the wipe and sets the same object back
     * afterwards.
     */
    private HashMap<String, String> branchMetaData = null;
    private List<String> answerableIds = null;
    private Map<String, QuestionModel> questionMap = null;
    private Map<String, InterestModel> interestMap = null;
    /**
     * Four levels of string-keyed maps ending in Double values; getCityMap creates a plain
     * HashMap, so its order is not kept.
     */
    private Map<String, Map<String, Map<String, Map<String, Double>>>> cityMap;


    /**
     * Created on the first call and returned unchanged afterwards; the field initializers call
     * AppApplication.get(), so the first call needs the application to be available.
     */
    public static UserSession getSession() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public static boolean isProcessingIAP() {
        return processingIAP;
    }

    public static void setProcessingIAP(boolean processingIAP) {
        UserSession.processingIAP = processingIAP;
    }

    /**
     * Plain counter with no range check; clear() does not reset it.
     */
    private int userCreatedQuestions = 0;

    public int getUserCreatedQuestions() {
        return userCreatedQuestions;
    }

    public void setUserCreatedQuestions(int userCreatedQuestions) {
        this.userCreatedQuestions = userCreatedQuestions;
    }


    /**
     * private params for BuyPick
     */

    private String pickMatchPurchasableID = null;
    /**
     * The pick-match fields hold the store and purchase identifiers, price and dialog texts for a
     * pick-match purchase; clear() does not reset any of them.
     */
    private String pickMatchStoreID = null;
    private String pickMatchPrice = null;
    /**
     * Starts true and is only changed through its setter.
     */
    private boolean getProductForQueryIAP = true;

    /**
     * The reconnect fields mirror the pick-match ones for the reconnect purchase, and
     * getPurchasableIDbyType picks between the two sets.
     */
    private String reconnectPurchasableID = null;
    /**
     * Store id paired with the isForceConsume flag; both are plain fields that clear() leaves
     * untouched.
     */
    private String forceConsumeStoreId = null;
    private boolean isForceConsume = false;
    private String reconnectStoreID = null;
    private String reconnectPrice = null;
    private String reconnectConfirmDialogTitle = null;
    private String reconnectConfirmDialogMessage = null;
    private String pickMatchConfirmDialogTitle = null;
    private String pickMatchConfirmDialogMessage = null;

    public boolean isGetProductForQueryIAP() {
        return getProductForQueryIAP;
    }

    public void setGetProductForQueryIAP(boolean getProductForQueryIAP) {
        this.getProductForQueryIAP = getProductForQueryIAP;
    }

    public String getForceConsumeStoreId() {
        return forceConsumeStoreId;
    }

    public void setForceConsumeStoreId(String forceConsumeStoreId) {
        this.forceConsumeStoreId = forceConsumeStoreId;
    }

    public boolean isForceConsume() {
        return isForceConsume;
    }

    public void setForceConsume(boolean isForceConsume) {
        this.isForceConsume = isForceConsume;
    }

    public String getReconnectConfirmDialogTitle() {
        return reconnectConfirmDialogTitle;
    }

    public void setReconnectConfirmDialogTitle(String reconnectConfirmDialogTitle) {
        this.reconnectConfirmDialogTitle = reconnectConfirmDialogTitle;
    }

    public String getReconnectConfirmDialogMessage() {
        return reconnectConfirmDialogMessage;
    }

    public void setReconnectConfirmDialogMessage(String reconnectConfirmDialogMessage) {
        this.reconnectConfirmDialogMessage = reconnectConfirmDialogMessage;
    }

    public String getPickMatchConfirmDialogTitle() {
        return pickMatchConfirmDialogTitle;
    }

    public void setPickMatchConfirmDialogTitle(String pickMatchConfirmDialogTitle) {
        this.pickMatchConfirmDialogTitle = pickMatchConfirmDialogTitle;
    }

    public String getPickMatchConfirmDialogMessage() {
        return pickMatchConfirmDialogMessage;
    }

    public void setPickMatchConfirmDialogMessage(String pickMatchConfirmDialogMessage) {
        this.pickMatchConfirmDialogMessage = pickMatchConfirmDialogMessage;
    }

    public String getReconnectPrice() {
        return reconnectPrice;
    }

    public void setReconnectPrice(String reconnectPrice) {
        this.reconnectPrice = reconnectPrice;
    }

    public String getReconnectStoreID() {
        return reconnectStoreID;
    }

    public void setReconnectStoreID(String reconnectStoreID) {
        this.reconnectStoreID = reconnectStoreID;
    }

    public String getReconnectPurchasableID() {
        return reconnectPurchasableID;
    }

    public void setReconnectPurchasableID(String purchasableID) {
        this.reconnectPurchasableID = purchasableID;
    }

    public String getStoreSales() {
        return storeSales;
    }

    public String getPickMatchPurchasableID() {
        return pickMatchPurchasableID;
    }

    /**
     * Type 1 returns the pick-match id and type 2 the reconnect id, either of which may be null;
     * any other type falls through the switch and returns the empty string, e.g. type 3 gives "".
     */
    public String getPurchasableIDbyType(int type) {
        String purchasable_id = "";
        // 1: pick match, 2: reconnect
        switch (type) {

            case 1:
                purchasable_id = getPickMatchPurchasableID();
                break;
            case 2:
                purchasable_id = getReconnectPurchasableID();
                break;
        }
        return purchasable_id;
    }

    public void setPickMatchPurchasableID(String purchasableID) {
        this.pickMatchPurchasableID = purchasableID;
    }

    public String getPickMatchStoreID() {
        return pickMatchStoreID;
    }

    public void setPickMatchStoreID(String storeID) {
        this.pickMatchStoreID = storeID;
    }

    public String getPickMatchPrice() {
        return pickMatchPrice;
    }

    public void setPickMatchPrice(String price) {
        this.pickMatchPrice = price;
    }


    /**
     * Auth value; getAuthenticate overwrites it from preferences on every read, setAuthenticate
     * writes both, and ClearField nulls it.
     */
    private String authenticate = null;

    /**
     * Reads the profile and authenticate fields directly rather than through their getters, so
     * nothing is loaded from disk or preferences here; after a fresh start it reports empty until
     * getCache or the getters have filled both, and it also reports empty when StringUtil.isEmpty
     * says the auth value is empty.
     */
    public boolean isEmpty() {
        if (profile == null || StringUtil.isEmpty(authenticate)) {
            return true;
        }
        return false;
    }


    /**
     * Like authenticate, overwritten from preferences by getProfileId and written to both places
     * by setProfileId.
     */
    private String profileId = null;

    public static int screenWidth;

    public static int screenHeight;

    /**
     * Static list that clear() sets to null.
     */
    public static List<QuestionModel> selectedQuestions;

    /**
     * Never assigned anywhere shown except ClearField, which nulls it.
     */
    private String createdOn;

    private String userEmailAddress;
    private String userMobileNumber;

    private String referrer;

    /**
     * Acts on whichever DiskLolaCache instance was assigned last; nothing happens if no save or
     * get method has run yet.
     */
    public void clearQuestionCache() {
        if (cache != null)
            cache.clearQuestionCache();
    }

    public String getSubscriptionDateBaseId() {
        return subscriptionDateBaseId;
    }

    public void setSubscriptionDateBaseId(String subscriptionDateBaseId) {
        this.subscriptionDateBaseId = subscriptionDateBaseId;
    }

    public String getSubscriptionStoreId() {
        return subscriptionStoreId;
    }

    public void setSubscriptionStoreId(String subscriptionStoreId) {
        this.subscriptionStoreId = subscriptionStoreId;
    }

    /**
     * Goes straight to preferences; the userOwnedSubscriptionToken field is not read or written by
     * these two methods.
     */
    public String getUserOwnedSubscriptionId() { return preferenceUtil.getUserOwnedSubscriptionId(); }

    public void setUserOwnedSubscriptionId(String userOwnedSubscriptionToken) {
        preferenceUtil.setUserOwnedSubscriptionId(userOwnedSubscriptionToken);
    }

    private String userOwnedSubscriptionToken = "";
    private String subscriptionStoreId = "";
    private String subscriptionDateBaseId = "";
    /**
     * Boxed Boolean that starts false; the setter also accepts null, which the getter returns as
     * is.
     */
    private Boolean isRegisteredDevice = false;

    public Boolean getRegisteredDevice() {
        return isRegisteredDevice;
    }

    public void setRegisteredDevice(Boolean registeredDevice) {
        isRegisteredDevice = registeredDevice;
    }

    private boolean isDpMessage = false;

    /**
     * The referrer is read before preferenceUtil.clear() because getReferrer takes it from
     * preferences, so reading it later would get the cleared value. The branch metadata is read
     * through its getter, which creates an empty map if none existed, so the restored value is
     * never null.
     */
    public void clear() {

        String tmpReferrer = getReferrer();
        HashMap<String, String> tmpBranchMeta = getBranchMetaData();
        // Calls clearCache on whichever DiskLolaCache instance was assigned last, if any.
        if (cache != null)
            cache.clearCache();
        if (preferenceUtil != null)
            preferenceUtil.clear();
        // ClearField writes null to several preferences through their setters, after
        // preferenceUtil.clear() has already run.
        ClearField();
        // Setting the referrer again writes it both to the field and back into the cleared
        // preferences.
        setReferrer(tmpReferrer);
        setBranchMetaData(tmpBranchMeta);
        selectedQuestions = null;
        // After the local state is wiped, the app unregisters from GCM and the Facebook
        // LoginManager logs out; System.gc only asks the runtime for a collection.
        AppApplication.get().unregisterGCM();
        LoginManager.getInstance().logOut();
        System.gc();
    }

    /**
     * Drops the references to the profile and the large collections so that their getters create
     * fresh empty ones; branchMetaData and purchaseHistory are set to null here too and recreated
     * on next access.
     */
    private void ClearLargeField() {
        profile = null;
        profileMatches = null;
        qaConversations = null;
        qaQuestions = null;
        chatConversations = null;
        questionGroup = null;
        dateActivityGroup = null;
        datePropal = null;
        questionMap = null;
        product = null;
        branchMetaData = null;
        interestMap = null;
        // The list getter recreates an empty list on next access.
        purchaseHistory = null;
        qaConversationsPage = 0;
    }

    /**
     * Adds the scalar fields and the preference-backed timestamps for interests, QA conversations
     * and chat conversations to the large-field reset.
     */
    private void ClearField() {
        ClearLargeField();
        setSearchResultOfDateActivity(null);
        authenticate = null;
        profileId = null;
        createdOn = null;
        userEmailAddress = null;
        referrer = null;
        cityMap = null;
        // These setters write to preferences, so the cleared values go to storage and not just
        // memory.
        setUpdateOnInterests(null);
        isSignUp = false;
        isLoveAssistantOnline = false;
        isShowingLoveAssistantStatus = false;
        historyUpdateOn = null;
        setUpdateOnQAConversations(null);
        setUpdateOnChatConversations(null);
    }


    /**
     * Saves seven collections, each under its own cache file; answerable ids and date activity
     * groups are not part of this batch. Every save returns early when its collection is null or
     * serialises to "[]", so an empty collection leaves the earlier file content in place.
     */
    public void setCache() {

        Log.d(UserSession.class, "build cache");
        saveUserProfileCache();
        saveProfileMatchCache();
        saveQAConversationCache();
        saveChatConversationCache();
        saveQuestionsCache();
        saveDateProposalCache();
        saveQAQuestionCache();
    }

    public void setStoreSales(String storeSales) {
        this.storeSales = storeSales;
    }

    /**
     * Returns true only when a profile could be read back from the disk cache, and loads the other
     * collections only in that case. Answerable ids and date activity groups are not restored
     * here.
     */
    public boolean getCache() {

        Log.d(UserSession.class, "get cache");
        // Besides returning the profile, this sets it as the session profile and stores its id
        // through setProfileId.
        ProfileModel userProfile = getUserProfileCache();
        if (userProfile != null) {
            // reload profile id and auth value from preferences
            getSession().getProfileId();
            // These getters copy preference values into the fields, which is what lets isEmpty
            // report a loaded session afterwards.
            getSession().getAuthenticate();
            getProfileMatchCache();
            getQAConversationCache();
            getChatConversationCache();
            getQuestionCache();
            getDateProposalCache();
            getQAQuestionCache();
            return true;
        }
        return false;
    }

    /**
     * Field initializers like these two run when getSession first builds the instance;
     * preferenceUtil is fetched once and used by every preference-backed accessor.
     */
    private final Gson gson = new Gson();
    private final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(AppApplication.get());

    /**
     * Does nothing when no profile is in memory, so the disk copy is left as it was.
     */
    public void saveUserProfileCache() {
        if (profile == null) {
            return;
        }

        Log.d(UserSession.class, "build cache user");
        // Each cache type uses its own file name; the key passed to put and getResponse is looked
        // up in that file.
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_profile_user");
        String json = gson.toJson(profile);
        // A null or "[]" JSON string counts as nothing to save; the same test is used by every
        // save method below.
        if (json == null || json.equals("[]")) {
            Log.d(UserSession.class, "user_json_null");
            return;
        }
        cache.put("cache_profile_user", json);
        Log.d(UserSession.class, "saved profile cache");
    }

    /**
     * Returns null when the file has no entry, holds "[]", or Gson yields null; otherwise it also
     * makes the loaded profile the current one and writes its id to preferences.
     */
    public ProfileModel getUserProfileCache() {

        Log.d(UserSession.class, "get cache user");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_profile_user");
        String json = cache.getResponse("cache_profile_user");

        if (json == null || json.equals("[]")) {
            Log.d(UserSession.class, "user_json_cache_null");
            return null;
        }
        // The whole profile is rebuilt from JSON, so fields the ProfileModel does not declare are
        // dropped.
        ProfileModel userProfile = gson.fromJson(json, ProfileModel.class);
        if (userProfile == null) {
            Log.d(UserSession.class, "user_json_cache_null");
            return null;
        }
        setUserProfile(userProfile);
        setProfileId(userProfile.getId());
        Log.d(UserSession.class, "got profile cache");
        return userProfile;
    }


    /**
     * Only the map values are written as a JSON array; the map keys are rebuilt from each model's
     * getId() on load.
     */
    public void saveProfileMatchCache() {

        if (profileMatches == null) {

            return;
        }

        Log.d(UserSession.class, "build cache profile match");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_profile_match");
        // An empty map serialises to "[]" and is skipped by the next check, so clearing the
        // matches in memory does not erase the file.
        String json = gson.toJson(profileMatches.values());
        if (json == null || json.equals("[]")) {
            Log.d(UserSession.class, "match_json_null");
            return;
        }
        cache.put("cache_profile_match", json);
        Log.d(UserSession.class, "saved profile match");
    }

    /**
     * Replaces the in-memory matches with the file content: the existing map is emptied, not
     * replaced, so references other code holds to it stay valid. When the file is empty or
     * unreadable the current map is left as it is.
     */
    public void getProfileMatchCache() {

        Log.d(UserSession.class, "get cache profile match");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_profile_match");
        String json = cache.getResponse("cache_profile_match");

        if (json == null || json.equals("[]")) {
            Log.d(UserSession.class, "match_json_cache_null");
            return;
        }
        // The anonymous TypeToken subclass keeps the generic element type so Gson builds
        // ProfileMatchModel objects instead of generic maps.
        List<ProfileMatchModel> profileMatchModels = gson.fromJson(json, new TypeToken<List<ProfileMatchModel>>() {
        }.getType());
        if (profileMatchModels == null) {
            Log.d(UserSession.class, "match_json_cache_null");
            return;
        }

        if (getProfileMatches() != null && getProfileMatches().size() > 0) {
            getProfileMatches().clear();
        }
        // Duplicates resolve in favour of the later entry while keeping the first entry's
        // position, e.g. ids [x, y, x] give the map {x: third model, y: second model}.
        for (ProfileMatchModel model : profileMatchModels) {
            getProfileMatches().put(model.getId(), model);
        }
        Log.d(UserSession.class, "got profile match");
    }

    /**
     * Same pattern as the other savers, over the qaQuestions values; logged at error level, unlike
     * most of the savers.
     */
    public void saveQAQuestionCache() {
        if (qaQuestions == null) {

            return;
        }

        Log.e(UserSession.class, "build cache qa question");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_question_qa");
        String json = gson.toJson(qaQuestions.values());
        if (json == null || json.equals("[]")) {
            Log.d(UserSession.class, "qa question_json_null");
            return;
        }
        cache.put("cache_question_qa", json);
        Log.d(UserSession.class, "saved qa question");
    }

    /**
     * Fills qaQuestions keyed by each model's id field, emptying the existing map first so other
     * holders of it see the new content.
     */
    public void getQAQuestionCache() {
        Log.e(UserSession.class, "get cache conversation");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_question_qa");
        String json = cache.getResponse("cache_question_qa");

        if (json == null || json.equals("[]")) {
            Log.e(UserSession.class, "match_json_cache_null");
            return;
        }
        // The local list has the same name as the field, so inside this method qaQuestions means
        // the list read from disk, while the map is reached through getQaQuestions().
        List<QuestionModel> qaQuestions = gson.fromJson(json, new TypeToken<List<QuestionModel>>() {
        }.getType());
        if (qaQuestions == null) {
            Log.e(UserSession.class, "match_json_cache_null");
            return;
        }

        if (getQaQuestions() != null && getQaQuestions().size() > 0) {
            getQaQuestions().clear();
        }
        for (QuestionModel model : qaQuestions) {
            getQaQuestions().put(model.id, model);
        }
        int size = getQaQuestions().size();
        Log.e(UserSession.class, "got qa question " + size);
    }

    /**
     * Writes QA conversations under the key "cache_conversation" in the "file_conversation_qa"
     * file; chat conversations use the same key in a different file.
     */
    public void saveQAConversationCache() {
        if (qaConversations == null) {

            return;
        }

        Log.e(UserSession.class, "build cache conversation");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_conversation_qa");
        String json = gson.toJson(qaConversations.values());
        if (json == null || json.equals("[]")) {
            Log.d(UserSession.class, "conversation_json_null");
            return;
        }
        // The key matches the one used for chat conversations, so the two are kept apart only by
        // their file names.
        cache.put("cache_conversation", json);
        Log.d(UserSession.class, "saved conversation");
    }

    /**
     * Loads QA conversations from their own file into the existing map keyed by getId(); an empty
     * or unreadable file leaves the map unchanged.
     */
    public void getQAConversationCache() {
        Log.e(UserSession.class, "get cache conversation");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_conversation_qa");
        String json = cache.getResponse("cache_conversation");

        if (json == null || json.equals("[]")) {
            Log.e(UserSession.class, "match_json_cache_null");
            return;
        }
        List<ConversationModel> conversationModels = gson.fromJson(json, new TypeToken<List<ConversationModel>>() {
        }.getType());
        if (conversationModels == null) {
            Log.e(UserSession.class, "match_json_cache_null");
            return;
        }

        if (getQAConversations() != null && getQAConversations().size() > 0) {
            getQAConversations().clear();
        }
        for (ConversationModel model : conversationModels) {
            getQAConversations().put(model.getId(), model);
        }
        int size = getQAConversations().size();
        Log.e(UserSession.class, "got conversation " + size);
    }

    /**
     * Mirrors saveQAConversationCache but writes the chat map to "file_conversation_chat" under
     * the same key.
     */
    public void saveChatConversationCache() {
        if (chatConversations == null) {
            return;
        }

        Log.e(UserSession.class, "build cache conversation");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_conversation_chat");
        String json = gson.toJson(chatConversations.values());
        if (json == null || json.equals("[]")) {
            Log.d(UserSession.class, "conversation_json_null");
            return;
        }
        cache.put("cache_conversation", json);
        Log.d(UserSession.class, "saved conversation");
    }

    /**
     * Reads the chat file and repopulates getChatConversations() in file order, keyed by getId().
     */
    public void getChatConversationCache() {
        Log.e(UserSession.class, "get cache conversation");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_conversation_chat");
        String json = cache.getResponse("cache_conversation");

        if (json == null || json.equals("[]")) {
            Log.e(UserSession.class, "match_json_cache_null");
            return;
        }
        List<ConversationModel> conversationModels = gson.fromJson(json, new TypeToken<List<ConversationModel>>() {
        }.getType());
        if (conversationModels == null) {
            Log.e(UserSession.class, "match_json_cache_null");
            return;
        }


        // The map getter never returns null, so the null check only matters if the getter changes.
        if (getChatConversations() != null && getChatConversations().size() > 0) {
            getChatConversations().clear();
        }
        for (ConversationModel model : conversationModels) {
            getChatConversations().put(model.getId(), model);
        }
        int size = getChatConversations().size();
        Log.e(UserSession.class, "got chat conversation " + size);
    }

    public boolean isDpMessage() {
        return isDpMessage;
    }

    public void setIsDpMessage(boolean isdpMessage) {
        this.isDpMessage = isdpMessage;
    }

    /**
     * Saves the groups only; the flat questionMap is not written and is rebuilt from the groups on
     * load.
     */
    public void saveQuestionsCache() {
        if (questionGroup == null) {
            return;
        }

        Log.d(UserSession.class, "build cache questions");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_questions");
        String json = gson.toJson(questionGroup.values());
        if (json == null || json.equals("[]")) {
            Log.d(UserSession.class, "questions_json_null");
            return;
        }
        cache.put("cache_questions", json);
        Log.d(UserSession.class, "saved questions");
    }

    /**
     * Rebuilds both questionGroup, keyed by group id, and questionMap, the union of every group's
     * questionModels. A question id present in two groups ends up in questionMap with the later
     * group's instance.
     */
    public void getQuestionCache() {

        Log.d(UserSession.class, "get cache questions");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_questions");
        String json = cache.getResponse("cache_questions");

        if (json == null || json.equals("[]")) {
            Log.d(UserSession.class, "questions_json_cache_null");
            return;
        }
        List<QuestionGroup> questionGroups = gson.fromJson(json, new TypeToken<List<QuestionGroup>>() {
        }.getType());
        if (questionGroups == null) {
            Log.d(UserSession.class, "questions_json_cache_null");
            return;
        }

        // Both maps are emptied before refilling, so ids from questions that are no longer in the
        // file disappear from both.
        if (getQuestionGroup().size() > 0) {
            getQuestionGroup().clear();
        }
        if (getQuestionMap().size() > 0) {
            getQuestionMap().clear();
        }
        for (QuestionGroup model : questionGroups) {

            getQuestionGroup().put(model.id, model);
            // Copies entries by reference, so questionMap and the groups share the same
            // QuestionModel objects.
            getQuestionMap().putAll(model.questionModels);
        }
        Log.d(UserSession.class, "got questions");
    }

    /**
     * Writes the date proposals held in the datePropal field; an empty map is skipped, as in the
     * other savers.
     */
    public void saveDateProposalCache() {
        if (datePropal == null) {
            return;
        }

        Log.d(UserSession.class, "build cache DateProposal");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_dateproposal");
        String json = gson.toJson(datePropal.values());
        if (json == null || json.equals("[]")) {
            Log.d(UserSession.class, "DateProposal_json_null");
            return;
        }
        cache.put("cache_dateproposal", json);
        Log.d(UserSession.class, "saved DateProposal cache");
    }

    /**
     * Unlike its sibling loaders this one reports success: false when the file is empty, holds
     * "[]" or does not parse, true once the map has been refilled from it.
     */
    public boolean getDateProposalCache() {

        Log.d(UserSession.class, "get cache DateProposal");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_dateproposal");
        String json = cache.getResponse("cache_dateproposal");

        if (json == null || json.equals("[]")) {
            Log.d(UserSession.class, "DateProposal_json_cache_null");
            return false;
        }
        List<DateProposal> dateProposals = gson.fromJson(json, new TypeToken<List<DateProposal>>() {
        }.getType());
        if (dateProposals == null) {
            Log.d(UserSession.class, "DateProposal_json_cache_null");
            return false;
        }

        // The proposals are keyed by their id field, and the existing map object is reused.
        if (getDateProposal().size() > 0) {
            getDateProposal().clear();
        }
        for (DateProposal model : dateProposals) {
            getDateProposal().put(model.id, model);
        }
        Log.d(UserSession.class, "got DateProposal cache");
        return true;
    }

    /**
     * Writes the whole answerableIds list as a JSON array of strings; a null or empty list is not
     * saved.
     */
    public void saveAnswerableIdsCache() {
        if (answerableIds == null) {
            return;
        }

        Log.e(UserSession.class, "build cache AnswerableIdsCache");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_answerableids");
        String json = gson.toJson(getAnswerableIds());
        if (json == null || json.equals("[]")) {
            Log.d(UserSession.class, "AnswerableIdsCache_json_null");
            return;
        }
        cache.put("cache_answerableids", json);
        Log.d(UserSession.class, "saved AnswerableIdsCache");
    }

    /**
     * Replaces the list reference instead of refilling it; the old list is emptied first, so code
     * still holding it sees an empty list rather than the reloaded ids.
     */
    public void getAnswerableIdsCache() {

        Log.d(UserSession.class, "get cache AnswerableIdsCache");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_answerableids");
        String json = cache.getResponse("cache_answerableids");

        if (json == null || json.equals("[]")) {
            Log.e(UserSession.class, "AnswerableIdsCache_json_cache_null");
            return;
        }
        List<String> answers = gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        if (answers == null) {
            Log.e(UserSession.class, "AnswerableIdsCache_json_cache_null");
            return;
        }
        if (getAnswerableIds() != null && getAnswerableIds().size() > 0) {
            getAnswerableIds().clear();
        }
        // From here getAnswerableIds returns the list Gson built.
        setAnswerableIds(answers);
        int size = getAnswerableIds().size();
        Log.d(UserSession.class, "got AnswerableIdsCache=" + size);
    }

    /**
     * Serialises the groups held in dateActivityGroup to their own file; returns early when the
     * field is null.
     */
    public void saveDateActivityGroupCache() {
        if (dateActivityGroup == null) {
            return;
        }

        Log.e(UserSession.class, "build cache dateActivityGroupCache");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_dateactivitygroup");
        String json = gson.toJson(getDateActivityGroup().values());
        if (json == null || json.equals("[]")) {
            Log.d(UserSession.class, "dateActivityGroup_json_null");
            return;
        }
        cache.put("cache_dateactivitygroup", json);
        Log.d(UserSession.class, "saved dateActivityGroupCache");
    }

    /**
     * Loads date activity groups and keys them by their name field rather than an id, so two
     * groups with the same name collapse into one, the later winning.
     */
    public void getDateActivityGroupCache() {
        Log.e(UserSession.class, "get cache dateActivityGroupCache");
        cache = DiskLolaCache.getInstance(AppApplication.get(), "file_dateactivitygroup");
        String json = cache.getResponse("cache_dateactivitygroup");

        if (json == null || json.equals("[]")) {
            Log.e(UserSession.class, "dateActivityGroupCache_json_cache_null");
            return;
        }
        List<DateActivityGroup> dateActivityGroups = gson.fromJson(json, new TypeToken<List<DateActivityGroup>>() {
        }.getType());

        if (dateActivityGroups == null) {
            Log.e(UserSession.class, "dateActivityGroupCache_json_cache_null");
            return;
        }
        if (getDateActivityGroup() != null && getDateActivityGroup().size() > 0) {
            getDateActivityGroup().clear();
        }
        for (DateActivityGroup group : dateActivityGroups) {
            getDateActivityGroup().put(group.name, group);
        }
        int size = getDateActivityGroup().size();
        Log.e(UserSession.class, "got dateActivityGroupCache" + size);
    }

    /**
     * Falls back to the disk cache when no profile is in memory; it may still return null when
     * nothing is cached, and a successful load also writes the profile id to preferences.
     */
    public ProfileModel getUserProfile() {
        if (profile == null) {
            profile = getUserProfileCache();
        }
        return profile;
    }

    public void setUserProfile(ProfileModel profile) {
        this.profile = profile;
    }

    /**
     * Rereads the preference on each call and refreshes the field as a side effect, which is how
     * getCache fills the field isEmpty checks.
     */
    public String getAuthenticate() {
        authenticate = preferenceUtil.getAuthenticate();
        return authenticate;
    }

    /**
     * Updates memory and preferences together so that the next getAuthenticate and isEmpty agree.
     */
    public void setAuthenticate(String authenticate) {
        this.authenticate = authenticate;
        preferenceUtil.setAuthenticate(authenticate);
    }

    /**
     * Same reload-on-read pattern as getAuthenticate, for the profile id.
     */
    public String getProfileId() {
        profileId = preferenceUtil.getProfileId();
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
        preferenceUtil.setProfileId(profileId);
    }

    /**
     * Goes through getUserProfile, so it can trigger a disk load; it still requires a profile to
     * exist.
     */
    public List<ProfileGroupModel> getProfileGroups() {
        return getUserProfile().getProfileGroups();
    }

    /**
     * Works on the profile field directly, so a profile must already be loaded; a null group list
     * is replaced by a new ArrayList before the add.
     */
    public void addProfileGroup(ProfileGroupModel profileGroupModel) {
        if (profile.getProfileGroups() == null)
            profile.setProfileGroups(new ArrayList<ProfileGroupModel>());
        profile.getProfileGroups().add(profileGroupModel);
    }

    /**
     * Removal relies on the group model's equals; nothing happens when the list is null.
     */
    public void deleteGroup(ProfileGroupModel deleteModel) {
        if (profile.getProfileGroups() != null) {
            boolean result = profile.getProfileGroups().remove(deleteModel);
            Log.d(UserSession.class, "delete_group_result: " + result);
        }

    }

    /**
     * Returns the profile's own image list, so deleteProfileImageModel and callers that hold the
     * list act on the same object.
     */
    public List<ProfileImageModel> getProfileImageModels() {
        return getUserProfile().getProfileImages();
    }

    public void deleteProfileImageModel(ProfileImageModel imageModel) {
        getUserProfile().getProfileImages().remove(imageModel);
    }


    /**
     * getter/setter for the profile's screenForHome
     */
    public String getScreenForHome() {
        // The null check goes through getUserProfile, which may load the profile from disk, so
        // reading the field directly afterwards sees the loaded value; with no profile at all the
        // result is "".
        if (getUserProfile() != null) {
            return profile.getScreenForHome();
        }
        return "";
    }

    /**
     * These two setters use the profile field directly and need a profile already in memory.
     */
    public void setScreenForHome(String screenForHome) {
        profile.setScreenForHome(screenForHome);
    }

    public void setModalForHome(String modalForHome) {
        profile.setModalForHome(modalForHome);
    }

    /**
     * Reload-on-read like the other preference-backed values; clear() relies on this to capture
     * the referrer before wiping preferences.
     */
    public String getReferrer() {
        referrer = preferenceUtil.getReferrer();
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
        preferenceUtil.setReferrer(referrer);
    }

    public String getUserEmailAddress() {
        userEmailAddress = preferenceUtil.getUserEmailAddress();
        return userEmailAddress;
    }

    public void setUserEmailAddress(String userEmailAddress) {
        this.userEmailAddress = userEmailAddress;
        preferenceUtil.setUserEmailAddress(userEmailAddress);
    }

    public String getUserMobileNumber() {
        userMobileNumber = preferenceUtil.getUserMobileNumber();
        return userMobileNumber;
    }

    public void setUserMobileNumber(String userMobileNumber) {
        this.userMobileNumber = userMobileNumber;
        preferenceUtil.setUserMobileNumber(userMobileNumber);
    }

    /**
     * Copies the auth value, profile id, email and mobile number from a login response into both
     * memory and preferences; the profile itself is not touched.
     */
    public void setLoginData(LoginResponseModel model) {
        setAuthenticate(model.getAuthValue());
        setProfileId(model.getId());
        setUserEmailAddress(model.getUserEmailAddress());
        setUserMobileNumber(model.getUserMobileNumber());
    }

    /**
     * The update-on getters and setters below pass straight through to preferences with no field
     * copy; three of them are also nulled by ClearField.
     */
    public String getUpdateOnProfileMatches() {
        return preferenceUtil.getUpdateOnProfileMatches();
    }

    public void setUpdateOnProfileMatches(String updateOn) {
        preferenceUtil.setUpdateOnProfileMatches(updateOn);
    }

    public String getUpdateOnQAConversations() {
        return preferenceUtil.getUpdateOnQA();
    }

    public void setUpdateOnQAConversations(String updateOn) {
        preferenceUtil.setUpdateOnQA(updateOn);
    }

    public String getUpdateOnChatConversations() {
        return preferenceUtil.getUpdateOnChat();
    }

    public void setUpdateOnChatConversations(String updateOn) {
        preferenceUtil.setUpdateOnChat(updateOn);
    }

    public String getUpdateOnQuestions() {
        return preferenceUtil.getUpdateOnQuestions();
    }

    public void setUpdateOnQuestions(String updateOn) {
        preferenceUtil.setUpdateOnQuestions(updateOn);
    }

    public String getUpdateOnInterests() {
        return preferenceUtil.getUpdateOnInterests();
    }

    public void setUpdateOnInterests(String updateOn) {
        preferenceUtil.setUpdateOnInterests(updateOn);
    }

    /**
     * Held only in memory; clear() does not reset it.
     */
    public SparkModel getSparkModel() {
        return sparkModel;
    }

    public void setSparkModel(SparkModel sparkModel) {
        this.sparkModel = sparkModel;
    }

    public String getUpdateOnDateProprosal() {
        return preferenceUtil.getUpdateOnDateProposal();
    }

    public void setUpdateOnDateProprosal(String updateOn) {
        preferenceUtil.setUpdateOnDateDateProposal(updateOn);
    }

    public String getUpdateOnSpark() {
        return preferenceUtil.getUpdateOnSpark();
    }

    public void setUpdateOnDateSpark(String updateOn) {
        preferenceUtil.setUpdateOnSpark(updateOn);
    }

    /**
     * Reset to false by ClearField.
     */
    private boolean isSignUp = false;

    public boolean isSignUp() {
        return isSignUp;
    }

    public void setSignUp(boolean signUp) {
        isSignUp = signUp;
    }

    /**
     * The collection getters below create an empty map or list on first use, so callers can add to
     * the result without a null check.
     */
    public Map<String, ProfileMatchModel> getProfileMatches() {
        if (profileMatches == null) {
            profileMatches = new LinkedHashMap<>();
        }
        return profileMatches;
    }

    /**
     * The product map is filled only through this getter; it has no setter and no disk cache.
     */
    public Map<String, ProductEntity> getProducts() {
        if (product == null) {
            product = new LinkedHashMap<>();
        }
        return product;
    }

    public Map<String, QuestionModel> getQaQuestions() {
        if (qaQuestions == null) {
            qaQuestions = new LinkedHashMap<>();
        }
        return qaQuestions;
    }

    public void setQaQuestions(Map<String, QuestionModel> qaQuestions) {
        this.qaQuestions = qaQuestions;
    }

    public HashMap<String, String> getBranchMetaData() {
        if (branchMetaData == null) {
            branchMetaData = new HashMap<>();
        }
        return branchMetaData;
    }

    public void setBranchMetaData(HashMap<String, String> branchMetaData) {
        this.branchMetaData = branchMetaData;
    }

    /**
     * Recreates the list after ClearLargeField has nulled it.
     */
    public List<PurchaseHistoryEntity> getPurchaseHistory() {
        if (purchaseHistory == null) {
            purchaseHistory = new ArrayList<>();
        }
        return purchaseHistory;
    }

    public void setPurchaseHistory(List<PurchaseHistoryEntity> purchaseHistory) {
        this.purchaseHistory = purchaseHistory;
    }

    /**
     * Not reset by clear(); its setter accepts null, which this getter turns back into an empty
     * list.
     */
    public ArrayList<ProfileModel> getPotentialMatchesList() {
        if (potentialMatchesList == null) {
            potentialMatchesList = new ArrayList<>();
        }
        return potentialMatchesList;
    }

    public void setPotentialMatchesList(ArrayList<ProfileModel> potentialMatchesList) {
        this.potentialMatchesList = potentialMatchesList;
    }

    /**
     * Map the QA conversation loader refills; clear() drops it so the next call starts empty.
     */
    public Map<String, ConversationModel> getQAConversations() {
        if (qaConversations == null) {
            qaConversations = new LinkedHashMap<>();
        }
        return qaConversations;
    }

    /**
     * Page counter for the QA conversation list; ClearLargeField resets it to 0.
     */
    public int getQaConversationsPage() {
        return qaConversationsPage;
    }

    public void setQaConversationsPage(int qaConversationsPage) {
        this.qaConversationsPage = qaConversationsPage;
    }

    public Map<String, ConversationModel> getChatConversations() {
        if (chatConversations == null) {
            chatConversations = new LinkedHashMap<>();
        }
        return chatConversations;
    }

    /**
     * Insertion order matters: setQuestionGroupFavourite treats the first key as the favourites
     * group and setQuestionGroupDelete skips it.
     */
    public Map<String, QuestionGroup> getQuestionGroup() {
        if (questionGroup == null) {
            questionGroup = new LinkedHashMap<>();
        }
        return questionGroup;
    }

    public Map<String, DateActivityGroup> getDateActivityGroup() {
        if (dateActivityGroup == null) {
            dateActivityGroup = new LinkedHashMap<>();
        }
        return dateActivityGroup;
    }

    /**
     * Getter for the datePropal field, created empty on first use.
     */
    public Map<String, DateProposal> getDateProposal() {
        if (datePropal == null) {
            datePropal = new LinkedHashMap<>();
        }
        return datePropal;
    }

    /**
     * Flat index of questions by id; getQuestionCache rebuilds it from the groups.
     */
    public Map<String, QuestionModel> getQuestionMap() {
        if (questionMap == null) {
            questionMap = new LinkedHashMap<>();
        }
        return questionMap;
    }

    /**
     * Has no setter or disk cache here; clear() drops it.
     */
    public Map<String, InterestModel> getInterestMap() {
        if (interestMap == null) {
            interestMap = new LinkedHashMap<>();
        }
        return interestMap;
    }

    /**
     * Public mutable list, not touched by clear().
     */
    public ArrayList<FaceBookAlbumModel> fbAlbumList = new ArrayList<>();

    /**
     * Static flags, so clear() leaves them as they are.
     */
    public static boolean facebookLoginFlag = false;
    public static boolean isHelperSetup = false;

    /**
     * Passes through to preferences; nothing is kept in a field.
     */
    public boolean getFeedbackNoteStatus() {
        return preferenceUtil.getFeedbackNoteStatus();
    }

    public void setFeedbackNoteStatus(boolean status) {
        preferenceUtil.setFeedbackNoteStatus(status);
    }

    /**
     * Created as an empty ArrayList on first use; getAnswerableIdsCache swaps in the list read
     * from disk.
     */
    public List<String> getAnswerableIds() {
        if (answerableIds == null) {
            answerableIds = new ArrayList<>();
        }
        return answerableIds;
    }

    public void setAnswerableIds(List<String> answerableIds) {
        this.answerableIds = answerableIds;
    }

    /**
     * Created empty on first use; ClearField sets the field to null.
     */
    public Map<String, Map<String, Map<String, Map<String, Double>>>> getCityMap() {
        if (cityMap == null) {
            cityMap = new HashMap<>();
        }
        return cityMap;
    }

    public void setCityMap(Map<String, Map<String, Map<String, Map<String, Double>>>> cityMap) {
        this.cityMap = cityMap;
    }

    /**
     * Passes through to preferences, where each id is recorded or looked up.
     */
    public boolean getLikeFromPastId(String id) {
        return preferenceUtil.getLikeFromPastId(id);
    }

    public void setLikeFromPastId(String id) {
        preferenceUtil.setLikeFromPastId((id));
    }

    /**
     * Stored only in preferences, so preferenceUtil.clear() during clear() resets it.
     */
    public void setIsSelectedCity(boolean selected) {
        preferenceUtil.setIsSelectedCity(selected);
    }

    public boolean getIsSelectedCity() {
        return preferenceUtil.getIsSelectedCity();
    }

    /**
     * The preference is written first; the profile update is in a try block so a missing profile,
     * which throws on the field access, is silently ignored and the preference value still holds.
     */
    public void setLanguage(String lang) {
        preferenceUtil.setLanguage(lang);
        try {
            profile.setLanguage(lang);
        } catch (Exception ignored) {

        }
    }

    public String getLanguage() {
        return preferenceUtil.getLanguage();
    }

    public boolean isShowDateConfirmationPromptReviewed() {
        return preferenceUtil.isShowDateConfirmationPromptReviewed();
    }

    public void setShowDateConfirmationPromptReviewed(boolean reviewed) {
        preferenceUtil.setShowDateConfirmationPromptReviewed(reviewed);
    }

    public boolean isLoveAssistantOnline() {
        return isLoveAssistantOnline;
    }

    public void setLoveAssistantIsOnline(boolean loveAssistantIsOnline) {
        isLoveAssistantOnline = loveAssistantIsOnline;
    }

    public boolean isShowingLoveAssistantStatus() {
        return isShowingLoveAssistantStatus;
    }

    public void setShowingLoveAssistantStatus(boolean showingLoveAssistantStatus) {
        isShowingLoveAssistantStatus = showingLoveAssistantStatus;
    }

    /**
     * Removes the question id from every group except the first in iteration order; with groups
     * G0, G1 and G2 the id is removed from G1 and G2 and kept in G0.
     */
    public void setQuestionGroupDelete(String id) {
        // Zero marks the first group: the else branch only counts it, every later group goes
        // through the removal.
        int ignoreIndex = 0;

        // A null questionGroup, or a group whose questionModels is null, throws inside the loop
        // and is swallowed here, so the call then does nothing further.
        try {
            // the first group is skipped
            for (String key : questionGroup.keySet()) {
                if (ignoreIndex != 0) {
                    questionGroup.get(key).questionModels.remove(id);
                    ignoreIndex++;
                } else {
                    ignoreIndex++;
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Only the first group in iteration order is changed, because the loop breaks after one pass;
     * handleQuestions then sets the isFavoured flag on the question in every group.
     */
    public void setQuestionGroupFavourite(String id, boolean isFavoured, QuestionModel question) {

        // Exceptions, such as a null question or null questionGroup, are logged at error level and
        // end the method without handleQuestions running.
        try {
            // only the first group holds the favourites
            for (String key : questionGroup.keySet()) {
                String groupKey = key;
                // Favouring puts the question into the first group, where a new id goes to the end
                // of the map.
                if (isFavoured) {
                    questionGroup.get(groupKey).questionModels.put(id, question);
                    // Questions owned by the current profile stay where they were added; others
                    // are moved to the front. The profile id is reread from preferences on each
                    // call. Example: first group {q1, q2} plus a new q3 gives {q1, q2, q3}, and
                    // the resort gives {q3, q1, q2}.
                    if (question.ownedProfileId == null || !question.ownedProfileId.equals(UserSession.getSession().getProfileId())) {
                        reSortFavoriteList(groupKey);
                    }
                } else {
                    // Unfavouring removes the question from the first group only when the current
                    // profile does not own it, so the user's own questions stay in that group.
                    if (question.ownedProfileId == null || !question.ownedProfileId.equals(UserSession.getSession().getProfileId())) {
                        questionGroup.get(groupKey).questionModels.remove(id);
                    }
                }
                break;
            }
            // Runs after the first-group edit, so a newly added entry also gets its flag set.
            handleQuestions(id, isFavoured);
        } catch (Exception ex) {

            Log.e(getClass(), ex.toString());
        }
    }

    /**
     * Each group's lookup has its own try block, so a group that does not contain the id, where
     * get returns null, is skipped without stopping the loop for the remaining groups.
     */
    private void handleQuestions(String id, boolean isFavoured) {

        for (String key : questionGroup.keySet()) {
            try {
                questionGroup.get(key).questionModels.get(id).isFavoured = isFavoured;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Clears the session only while the preference flag is unset and then sets it, so only the
     * first call after the flag is cleared wipes the data; later calls only set the flag again.
     */
    public void forceUpdateDataFix() {
        if(!preferenceUtil.getForceUpdateFix()) {
            clear();
        }
        markForceUpdateDataFix();
    }

    /**
     * Sets the preference flag that forceUpdateDataFix checks.
     */
    public void markForceUpdateDataFix() {
        preferenceUtil.setForceUpdateFix();
    }


    // moves the last question of the group to the front
    private void reSortFavoriteList(String key) {

        // Works on the group's own map object, so the reordering is visible to every holder of it;
        // the group must exist or the lookup throws.
        final Map<String, QuestionModel> questionModels = questionGroup.get(key).questionModels;
        // The values are copied into a list in the map's current iteration order.
        final Iterator<String> iterator = questionModels.keySet().iterator();
        List<QuestionModel> models = new ArrayList<>();
        while (iterator.hasNext()) {
            models.add(questionModels.get(iterator.next()));
        }
        // An empty group is left alone; a one-element group is rebuilt unchanged.
        if (models.size() > 0) {
            // Copying the last element to index 0 and then dropping the trailing copy moves it to
            // the front, e.g. [a, b, c] becomes [c, a, b, c] and then [c, a, b].
            models.add(0, models.get(models.size() - 1));
            models.remove(models.size() - 1);
            // The map is cleared and refilled rather than replaced; keys are taken from each
            // question's id, so the map's keys are expected to equal those ids.
            questionModels.clear();

            for (QuestionModel question : models) {
                questionModels.put(question.id, question);
            }

        }
    }
}
