/*
 * Central table of constants: file locations under external storage, intent extra names, tracking
 * event names, colon-separated keys for routes, buttons and home cards, integer action and request
 * codes, and message-type strings. Nearly every member is static final. The path constants are
 * built by string concatenation from FileManager.EXTERNAL_PATH when the class is first
 * initialized. The one mutable field, isProfileLogged, is process-wide state that any caller can
 * read or write. Values are matched elsewhere as exact strings or ints, so changing one breaks
 * agreement with whatever produced or stored the old value.
 */
package co.bririnix.configs;

import co.bririnix.utils.sdcard.FileManager;

import java.io.File;

public class Key {

    /**
     * FILE_TEMP_PATH appends this same file name to the images folder.
     */
    public static final String FILE_TEMP_NAME = "bririNix.jpg";
    public static final String FOLDER_ROOT_NAME = "BririNix";
    public static final String FOLDER_IMAGE_NAME = "images";

    public static final String FOLDER_DATA_NAME = "data";

    /**
     * Computed once, at class initialization, from FileManager.EXTERNAL_PATH plus the separator;
     * on Android, where File.separator is a slash, it reads EXTERNAL_PATH/BririNix. A later change
     * to that field, if it can change, would not reach this string or the paths built from it.
     */
    public static final String FOLDER_ROOT_PATH = FileManager.EXTERNAL_PATH + File.separator + FOLDER_ROOT_NAME;
    /**
     * Private base for the three image file paths below, giving EXTERNAL_PATH/BririNix/images.
     */
    private static final String FOLDER_IMAGE_PATH = FOLDER_ROOT_PATH + File.separator + FOLDER_IMAGE_NAME;

    public static final int ANDROID_2K = 1440;
    /**
     * Matches Build.VERSION_CODES.M, the API level of Android 6.0.
     */
    public static final int ANDROID_M = 23;

    /**
     * Fixed file names under the images folder, for example
     * EXTERNAL_PATH/BririNix/images/avatar.jpg and .../images/bririNix.jpg. Each constant points
     * at one fixed file, so every user of it shares that file.
     */
    public static final String FILE_USER_AVATAR_PATH = FOLDER_IMAGE_PATH + File.separator + "avatar.jpg";
    public static final String FILE_TEMP_PATH = FOLDER_IMAGE_PATH + File.separator + FILE_TEMP_NAME;
    /**
     * Format pattern with one %s. String.format(FILE_IMAGE_PATH, "42") gives
     * EXTERNAL_PATH/BririNix/images/42.jpg. A % anywhere in EXTERNAL_PATH would also be read as
     * a format sign.
     */
    public static final String FILE_IMAGE_PATH = FOLDER_IMAGE_PATH + File.separator + "%s.jpg";

    /**
     * Names under which values are put into and read from extras. Sender and receiver must use the
     * same constant, because a lookup with any other string finds nothing.
     */
    public static final String EXTRA_PURCHASE_TOKEN = "purchase_token";
    public static final String EXTRA_SKUINFO = "sku_info";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_PROFILE_MATCH_ID = "profileMatchId";
    public static final String EXTRA_FROM_PROFILE_ID = "from_profile_id";
    public static final String EXTRA_OPPOSING_PROFILE_ID = "opposing_profileId";
    public static final String EXTRA_DATEPROPOSAL_ID = "dateproposal_id";
    public static final String EXTRA_DATEACTIVITY_DISTANCE = "search_distance";
    public static final String EXTRA_DATEACTIVITY_ADDRESS = "search_address";
    public static final String EXTRA_DATEACTIVITYGROUP_NAME = "dateactivitygroup_name";
    public static final String EXTRA_DATEACTIVITYGROUP_NEAR_NAME = "dateactivitygroup_near";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String EXTRA_QATYPE = "qaType";
    public static final String EXTRA_MESSAGE_PUSH = "message_push";
    public static final String EXTRA_REJECTED_REASON = "rejected_reason";
    public static final String EXTRA_CANCELLED_REASON = "cancelled_reason";

    /**
     * Boolean flag keys kept as literal strings; the key actually stored is the value on the
     * right, not the Java name.
     */
    public static final String EXTRA_IS_PROFILE_CHANGED = "is_profile_changed";
    public static final String EXTRA_IS_SUBSCRIPTION = "is_subsciption";
    public static final String EXTRA_IS_RECEIVE_NOTIFICATION = "is_receive_notification";

    /**
     * The two conversation kinds, compared as exact lowercase strings.
     */
    public static final String CONVERSATION_TYPE_QA = "qa";
    public static final String CONVERSATION_TYPE_CHAT = "chat";

    public static final String APPSFLYER_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * These event names carry the Android_ prefix, unlike the two lowercase, space-separated names
     * at the end of this group.
     */
    public static final String TRACK_SIGN_UP = "Android_Sign_Up";
    public static final String TRACK_LOGIN = "Android_Login";
    public static final String TRACK_PENDING_APPROVAL = "Android_Pending_Profile";
    public static final String TRACK_PROFILE_APPROVAL = "Android_Profile_Approved";
    public static final String TRACK_OPEN_APP = "Android_Open_App";
    public static final String APPSFLYER_TRACK_EVENT_PROFILE_CREATED = "profile created";
    public static final String APPSFLYER_TRACK_EVENT_PROFILE_APPROVED = "profile approved";

    /**
     * Colon-separated keys grouped by their leading segment: route: for screens, button: for taps,
     * card: for home cards, plus store:, dateActivity: and datebook: lists. The whole string is
     * the value that gets compared, so renaming any segment yields a different key.
     */
    public static final String Key_CRASH_ISSUE = "app:crash:info";
    public static final String Key_LOGIN = "route:login";
    public static final String Key_SIGNUP_PROFILE = "route:signup:profile";
    public static final String Key_SIGNUP_PROFILEIMAGE = "route:signup:profileImage";
    public static final String Key_STORE = "store:list";
    public static final String Key_STORE_HISTORY = "store:historyList";
    public static final String Key_PASTMATCH_LIST = "route:pastMatch:list";
    public static final String Key_PASTMATCH_VIEW = "route:pastMatch:view:detail";
    public static final String Key_STORE_REMATCH = "route:productFragment:rematch";
    public static final String Key_STORE_GIVE_REMATCH = "route:giveOrPickMatch:give";
    public static final String Key_STORE_PICK_MATCH = "route:giveOrPickMatch:pick";
    public static final String Key_STORE_GIVE_PICK_MATCH = "route:productFragment:giveOrPickMatch";
    public static final String Key_STORE_RECONNECT = "route:pastMatches:reconnect";
    public static final String Key_PRODUCT_PURCHASE = "route:productFragment:purchase";
    public static final String Key_DATEACTIVITY_CATEGORIES = "dateActivity:list";
    public static final String Key_DATEACTIVITY_DATEACTIVITY = "dateActivity:detail:venueFromCategory";
    public static final String Key_DATEACTIVITY_DATEACTIVITY_SEARCH = "dateActivity:detail:venueFromSearch";
    public static final String Key_DATEACTIVITY_CREATEDATEPROPOSAL = "route:dateActivity:createDateProposal";
    public static final String Key_DATEACTIVITY_RESETDATEPROPOSAL = "route:dateActivity:reproposal";
    public static final String Key_DATEBOOK = "datebook:list";
    public static final String Key_DATEBOOK_FEEDBACK_PENDING = "route:datebook:feedback:pending:detail";
    public static final String Key_DATEBOOK_FEEDBACK_SUBMITTED = "route:datebook:feedback:submitted:detail";
    public static final String Key_DATEBOOK_CONFIRMED = "route:datebook:confirmed:detail";
    public static final String Key_CHAT_SINGLE = "route:chat:freeChat";
    public static final String Key_CHAT_LIST = "route:chat:freeChatList";
    public static final String Key_CHAT_QACHAT = "route:chat:questionsAndAnswers";
    public static final String Key_CHAT_QA_LIST = "route:chat:qaList";
    public static final String Key_CHAT_SELECTQUESTION = "route:chat:selectQuestion:list";
    public static final String Key_CHAT_LOVEASSISTANT = "route:chat:loveAssistant";
    public static final String Key_DATEBOOK_PENDING_MATCH = "route:datebook:pending:match:detail";
    public static final String Key_DATEBOOK_PENDING_YOU = "route:datebook:pending:you:detail";

    /**
     * All eight datebook button keys share the button:datebook: prefix.
     */
    public static final String Key_DATEBOOK_BUTTON_VIEW_PROFILE = "button:datebook:viewProfile";
    public static final String Key_DATEBOOK_BUTTON_CHAT = "button:datebook:freeChat";
    public static final String Key_DATEBOOK_BUTTON_RESCHEDULE = "button:datebook:reschedule";
    public static final String Key_DATEBOOK_BUTTON_REPROPOSE = "button:datebook:repropose";
    public static final String Key_DATEBOOK_BUTTON_CANCEL = "button:datebook:cancel";
    public static final String Key_DATEBOOK_BUTTON_REJECT = "button:datebook:reject";
    public static final String Key_DATEBOOK_BUTTON_QACHAT = "button:datebook:questionsAndAnswers";
    public static final String Key_DATEBOOK_BUTTON_FEEDBACK_SUBMIT = "button:datebook:feedback:submit";

    public static final String Key_GROUP_BROWSE = "button:profileEdit:group:browse";
    public static final String Key_GROUP_CREATE = "button:profileEdit:group:create";
    public static final String Key_GROUP_MANAGE = "button:profileEdit:group:manage";
    /**
     * Breaks the colon pattern with an underscore, so it can never collide with the segmented keys
     * around it.
     */
    public static final String Key_PROFILE_MATCH = "profile_match";
    public static final String Key_CHAT_QUESTIONTOMATCH = "button:chat:questionToMatch";
    public static final String Key_CHAT_QUESTIONTOYOU = "button:chat:questionToYou";
    public static final String Key_PROFILEMATCH_SINGLE = "route:profileMatch:single:detail";
    public static final String Key_PROFILEMATCH_IMAGE = "route:profileMatch:image:detail";
    public static final String Key_PROFILEMATCH_MULTIPLE = "route:profileMatch:multiple:detail";
    public static final String Key_PROFILEEDIT_PROFILE = "route:profileEdit:profile";
    public static final String Key_PROFILEEDIT_PREVIEW = "route:profileEdit:preview:detail";
    public static final String Key_PROFILEEDIT_PROFILEIMAGES = "route:profileEdit:profileImages:detail";
    public static final String Key_PROFILEEDIT_MATCHINGPREFERENCES = "route:profileEdit:matchingPreferences";
    public static final String Key_PROFILEEDIT_GROUP = "route:profileEdit:group:list";
    /**
     * The home list route comes first, then the home card keys. The card values begin card:home:,
     * except the jump button key, which begins button:card:.
     */
    public static final String Key_HOME = "route:home:list";
    public static final String Key_HOME_CLOCK = "card:home:clock";
    public static final String Key_HOME_JUMPTOPROFILE_BTN = "button:card:jumpToHome";
    public static final String Key_HOME_JUMPTOPROFILE = "card:home:jumpToHome";
    public static final String Key_HOME_PROFILEAPPROVED = "card:home:profileApproved";
    public static final String Key_HOME_PROFILEDEACTIVATED = "card:home:profileDeactivated";
    public static final String Key_HOME_PROFILEPENDINGAPPROVAL = "card:home:profilePendingApproval";
    public static final String Key_HOME_PROFILEQUESTIONS = "card:home:profileQuestions";
    public static final String Key_HOME_PROFILEMATCHLIKED = "card:home:profileMatchLiked";
    public static final String Key_HOME_PROFILEMATCHMUTUALLIKED = "card:home:profileMatchMutualLiked";
    public static final String Key_HOME_PROFILEMATCHPASSED = "card:home:profileMatchPassed";
    public static final String Key_HOME_PROFILENOMATCH = "card:home:profileNoMatch";
    public static final String KEY_HOME_PROMPTDATEPROPOSAL = "card:home:promptDateProposal";
    public static final String Key_HOME_COPY_RUNNING = "card:home:copyToPmIsRunning";

    /**
     * Two action strings, kept apart from the extra keys by their intent_action_ prefix.
     */
    public static final String INTENT_ACTION_DATA_CHANGE = "intent_action_data_change";
    public static final String INTENT_ACTION_HANDLE_RESULT = "intent_action_handle_result";
    /**
     * Datebook list types run from 0 to 3 with no gaps, so another type would take 4. These
     * numbers overlap other int groups in this class (3 is also ACTION_FETCH_PROFILE), so a value
     * alone does not say which group it belongs to.
     */
    public static final int DATEBOOK_TYPE_MEETUP = 0;
    public static final int DATEBOOK_TYPE_PENDING = 1;
    public static final int DATEBOOK_TYPE_UPCOMING = 2;
    public static final int DATEBOOK_TYPE_FEEDBACK = 3;

    /**
     * Action codes, listed out of numeric order but distinct across all 48 constants, so no two
     * clash in a switch or equality test. The values in use cover 3 to 12, 18 to 25, and 29 to 59
     * except 38, which is IAP_REQUEST_CODE. A new action can take a free value such as 13 or
     * anything above 59.
     */
    public static final int ACTION_SHOW_SCREEN_FROM_CACHE = 4;
    public static final int ACTION_SHOW_SCREEN_FROM_FETCH = 10;
    public static final int ACTION_FETCH_PROFILE = 3;
    public static final int ACTION_SAVE_CACHE = 7;
    public static final int ACTION_AFTER_SIGN_UP = 5;
    public static final int ACTION_AFTER_LOGIN = 9;
    public static final int ACTION_AFTER_OPEN = 11;
    public static final int ACTION_CLICK_HOME = 12;
    public static final int ACTION_LOGIN_FAIL = 6;
    public static final int ACTION_RESTORE_CACHE = 8;
    public static final int ACTION_RECEIVE_NOTIFICATION_IN_FOREGROUND = 18;
    public static final int ACTION_RECEIVE_NOTIFICATION_IN_BACKGROUND = 21;
    public static final int ACTION_SHOW_SCREEN_FROM_MEMORY = 19;
    public static final int ACTION_REFRESH_RIGHT_MENU = 20;
    public static final int ACTION_GET_QUESTIONS = 22;
    public static final int ACTION_GET_DATEACTIVITY_GROUP = 23;
    public static final int ACTION_GET_DATEPROPOSAL = 24;
    public static final int ACTION_GET_DATEPROPOSAL_BY_ID = 25;
    public static final int ACTION_GET_DATEACTIVITY = 30;
    public static final int ACTION_GET_DATEACTIVITY_ERROR = 31;
    public static final int ACTION_SEARCH_ADDRESS_DATEACTIVITY = 32;
    public static final int ACTION_SEARCH_DISTANCE_DATEACTIVITY = 33;
    public static final int ACTION_SEARCH_NEAR_DISTANCE_DATEACTIVITY = 34;
    public static final int ACTION_GET_LOCATON_INFO = 35;
    public static final int ACTION_ANSWERABLE_IDS = 36;
    public static final int ACTION_GET_PRODUCT = 37;
    public static final int ACTION_PURCHASE = 39;
    public static final int ACTION_UPLOAD_RESULT = 40;
    public static final int ACTION_UPLOAD_PURCHASE_SUCCESSFUL = 42;
    public static final int ACTION_GET_HISTORY = 41;
    public static final int ACTION_PICK_A_MATCH = 43;
    public static final int ACTION_REFRESH_MATCH_LIST = 44;
    public static final int ACTION_FINISH_PURCHASE_FLOW = 45;
    public static final int ACTION_GET_POTENTIAL_MATCHES = 46;
    public static final int ACTION_SEND_REFER = 47;
    public static final int ACTION_BLOCK_STATUS_CHANGED = 48;
    public static final int ACTION_UPLOAD_RESULT_SPARK = 49;
    public static final int ACTION_GET_SPARK = 50;
    public static final int ACTION_GET_INTEREST = 51;
    public static final int ACTION_REFRESH_SPARK = 52;
    public static final int ACTION_GET_SPARK_FAILED = 53;
    public static final int ACTION_QUERY_INVENTORY = 54;
    public static final int ACTION_GET_CONVERSATION_QA = 55;
    public static final int ACTION_GET_CONVERSATION_CHAT = 56;
    public static final int ACTION_GET_MATCHPROFILE_QA = 57;
    public static final int ACTION_GET_MATCHPROFILE_CHAT = 58;
    public static final int ACTION_GET_MATCHPROFILE_DATEBOOK = 59;
    /**
     * Numbered 29, which fills the slot below 30, though it sits at the end of the list.
     */
    public static final int ACTION_GET_MATCHPROFILE = 29;

    public static final String NEVER = "Never";
    public static final String NOTNOW = "NotNow";
    public static final String OK = "Ok";
    public static final String PROMPT_REVIEW_DATE_CONFIRMATION = "dateConfirmationPromptReview";
    public static final String HOME_PAGER_TO_THE_END = "home_pager_to_the_end";

    public static final String SKU_ID = "sku_Id";
    public static final String TYPE = "type";
    public static final String STATUS = "status";
    public static final String LOCALIZATION_AU = "localization_australia";

    /**
     * Four distinct keys with the upload_purchase_ prefix, for the success flag, display title,
     * display message and state.
     */
    public static final String UPLOAD_PURCHASE_SUCCESSFUL = "upload_purchase_successful";
    public static final String UPLOAD_PURCHASE_DISPLAY_TITLE = "upload_purchase_display_title";
    public static final String UPLOAD_PURCHASE_DISPLAY_MESSAGE = "upload_purchase_display_message";
    public static final String UPLOAD_PURCHASE_STATE = "upload_purchase_state";

    public static final String CURRENT_PAGE = "current_page";

    public static final String GET_PRODUCT = "getproduct";
    public static final String REFRESH_PRODUCT = "refreshproduct";

    public static final String KEY_DATE_PROPOSAL = "date_proposal";
    public static final String KEY_DATE_ACTIVITY = "date_activity";

    /**
     * Purchase-flow kinds numbered 0 to 2 with no gaps; they form their own number space, separate
     * from the ACTION_ codes.
     */
    public static final int IAB_TYPE_NORMAL = 0;
    public static final int IAB_TYPE_PICK = 1;
    public static final int IAB_TYPE_RECONNECT = 2;

    /**
     * Request
     */
    public static final int INTENT_SMS = 1001;
    /**
     * The two request codes, 1001 and 38, differ, so a result handler can tell the two requests
     * apart by comparing against each constant; both also fit in 16 bits.
     */
    public static final int IAP_REQUEST_CODE = 38;

    public static final String PublicKey = "YOUR_GOOGLE_PLAY_LICENSE_PUBLIC_KEY";

    public static final int MAX_DISPLAY_FOR_POTENIAL = 4;

    /**
     * Message type values are compared as whole strings, so case and every colon count. The eight
     * MESSAGE_TYPE_DP_ values share the dp: prefix, the match and profile ones use profileMatch:,
     * opposingProfile: or profile:, and a few have no prefix at all.
     */
    public static final String MESSAGE_TYPE_DP_NEW = "dp:new";
    public static final String MESSAGE_TYPE_DP_ACCEPTED = "dp:accepted";
    public static final String MESSAGE_TYPE_DP_REJECTED = "dp:rejected";
    public static final String MESSAGE_TYPE_DP_REPROPOSED = "dp:reproposed";
    public static final String MESSAGE_TYPE_DP_CANCELLED = "dp:cancelled";
    public static final String MESSAGE_TYPE_DP_MESSAGE = "dp:message";
    public static final String MESSAGE_TYPE_DP_JUMP_CHAT = "dp:acceptedAndFreechat";
    public static final String MESSAGE_TYPE_DP_FB_NEW = "dp:feedback:new";
    public static final String MESSAGE_TYPE_BLOCK = "profileMatch:blocked";
    public static final String MESSAGE_TYPE_UNBLOCK = "profileMatch:unblocked";
    public static final String MESSAGE_TYPE_OPPOSITE_DEACTIVE = "opposingProfile:deactivate";
    public static final String MESSAGE_TYPE_REACTIVE = "profile:reactivate";
    public static final String MESSAGE_TYPE_PROFILE_MATCH_MATCHED = "profileMatch:matched";
    public static final String MESSAGE_TYPE_PROFILE_MATCH_NEW = "profileMatch:new";
    public static final String MESSAGE_TYPE_QA_NOTAPPROVED = "qa:notApproved";
    public static final String MESSAGE_TYPE_ADMINISTRATOR_MESSAGE = "administratorMessage";
    public static final String MESSAGE_TYPE_CHAT_MESSAGE = "chat:message";
    public static final String MESSAGE_TYPE_CONSUME_PURCHASE = "consumePurchasables";
    /**
     * The two reminder types share the reminder: prefix and differ only in their last segment.
     */
    public static final String MESSAGE_TYPE_DATEPROPOSAL_REMINDER_PENDING = "reminder:pending";
    public static final String MESSAGE_TYPE_DATEPROPOSAL_REMINDER_ACCEPTED = "reminder:accepted";

    /**
     * The two referral keys differ only by the By in the middle of the value.
     */
    public static final String REFERRED_PROFILE_ID = "referredProfileId";
    public static final String REFERRED_BY_PROFILE_ID = "referredByProfileId";

    public static final String UPGRADES_PAGER_TO_THE_END = "upgrades_pager_to_the_end";
    public static final String SUCCESSMSG_KEY = "successmsg_key";

    /**
     * These keys mix casing in both names and values; the value, not the name, is what gets
     * matched.
     */
    public static final String SKU_ORDER_ID = "sku_order_id";
    public static final String pickedProfileID = "pickedprofileid";
    public static final String REJECTED_DATE = "rejecteddate";
    public static final String IS_UPDATE = "isUpdate";
    public static final String IS_UPCOMING = "isUpcoming";

    public static final String IS_EMAIL_LOGIN = "is_email_login";

    /**
     * Text names of two store item types. ReMatch also appears as int code 2 in StoreConfig, but
     * the two constants are separate and nothing here links them.
     */
    public static final String STORE_TYPE_PICKMATCH = "PickMatch";
    public static final String STORE_TYPE_RECONNECT = "ReMatch";
    public static final String KEY_SHOW_BLOCK = "profile_show_block";
    public static final String KEY_SHOW_RECONNECT = "profile_show_reconnect";
    public static final String EVENTBUS_REFRESH_BLOCK = "eventbus_refresh_block";

    /**
     * The only non-final field in the class. It is shared across the whole process, starts false
     * each time the class loads, and is not persisted by anything here, so it resets when the
     * process restarts.
     */
    public static boolean isProfileLogged = false;
    /**
     * Here the key and the value are the same text, unlike most keys in this class.
     */
    public static final String TODAYS_MATCH_NOT_END_CARD = "TODAYS_MATCH_NOT_END_CARD";
    public static final String TODAYS_MATCH_END_CARD = "TODAYS_MATCH_END_CARD";

    public static final String STORE_ID = "store_id";
    public static final String DEDUCT_TODAY_MATCH_CARD = "deduct_today_match_card";

    public static final String STORE_LIST_LOAD_COMPLETE = "store_list_load_complete";
}
