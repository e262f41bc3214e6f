/*
 * Builds every backend endpoint once, during class initialization, by appending a path and query
 * to API_ROOT. Most constants are String.format templates: the %s slots are filled in order of
 * appearance, so path values come first and then query values. The query keys p, c and cv carry
 * platform, client and version. c and cv are usually written in as literal text, which leaves only
 * av and the ids to pass. The PARAM_ and VALUE_ pairs at the end name the same keys for callers
 * that build parameters separately.
 */
package co.bririnix.configs;

public class ApiConfig {

	public final static int INTERVAL_FOR_FIRE_IN_SECONDS = 5;
	private final static String API_PRODUCTION = "https://www.app-backend.example/api/r/";
	private final static String API_STAGING = "https://staging.app-backend.example/api/r/";
	/**
	 * Read once from the bririnix.api.root system property, falling back to production. It must be
	 * set before ApiConfig is first loaded, because every URL below is joined from it at that
	 * moment. It must also end in "/", since paths are appended with no separator.
	 */
	private static String API_ROOT = System.getProperty("bririnix.api.root", API_PRODUCTION);

	/**
	 * Has no API_ROOT; callers append an application id to form an app-store details link.
	 */
	public static final String MARKET_URL = "market://details?id=";

	/**
	 * The two login constants have no slots and are used as they stand.
	 */
	public static final String API_LOGIN_T = API_ROOT + "fblogin2";
	public static final String API_LOGIN = API_ROOT + "fblogin";
	/**
	 * Unlike most templates, c and cv are slots here, so the arguments are the client value and
	 * then the version.
	 */
	public static final String API_LOGIN_EMAIL = API_ROOT + "login?p=Android&c=%s&cv=%s";

	/**
	 * A plain key name, not an endpoint.
	 */
	public static final String PROFILE_ID = "profile_id";

	/**
	 * c and cv are literal text here, so only the id and av are passed;
	 * String.format(API_GET_USER_PROFILE, "42", "7") gives the root plus
	 * "profile/42?p=Android&c=MobileApp&cv=3.2.4&av=7".
	 */
	public static final String API_GET_USER_PROFILE = API_ROOT + "profile/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	/**
	 * Four slots in order: id, c, cv, av.
	 */
	public static final String API_UPDATE_USER_PROFILE = API_ROOT + "profile/%s?p=Android&c=%s&cv=%s&av=%s";
	/**
	 * Each _UO variant adds a trailing uo slot, so callers pass one more argument at the end than
	 * the base template takes.
	 */
	public static final String API_GET_USER_PROFILE_UO = API_ROOT
			+ "profile/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s&uo=%s";

	/**
	 * No slots, only the platform key.
	 */
	public static final String API_UPLOAD_NEW_IMAGE = API_ROOT + "attachment/nil?p=Android";
	public static final String API_CREATE_PROFILE_IMAGE = API_ROOT
			+ "profileImage?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	/**
	 * Three slots: image id, isRegister flag, av.
	 */
	public static final String API_UPDATE_PROFILE_IMAGE = API_ROOT
			+ "profileImage/%s?isRegister=%s&p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_SORT_PROFILE_IMAGE = API_ROOT
			+ "profileImage/sort/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_GET_USER_IMAGE = API_ROOT + "attachment/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	/**
	 * "_t" follows the id directly in the path, so an id of "abc" requests attachment/abc_t.
	 */
	public static final String API_GET_USER_IMAGE_THUMBNAIL = API_ROOT
			+ "attachment/%s_t?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_GET_PROFILE_PAST_MATCHES = API_ROOT
			+ "profileMatches/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_GET_PROFILE_PAST_MATCHES_UO = API_ROOT
			+ "profileMatches/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s&uo=%s";
	public static final String API_GET_LIST_CONVERSATION_CHAT = API_ROOT
			+ "conversation/listChat/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s&type=chat";
	public static final String API_GET_LIST_CONVERSATION_CHAT_UO = API_ROOT
			+ "conversation/listChat/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s&uo=%s&type=chat";
	/**
	 * The third slot is the page number.
	 */
	public static final String API_GET_LIST_CONVERSATION_QA = API_ROOT
			+ "conversation/listQA/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s&currentPage=%s";
	/**
	 * Slots: two path values, then message. String.format does no URL encoding, so a message with
	 * spaces or & has to be encoded before it is passed.
	 */
	public static final String API_TODAYS_MATCH_LIKE = API_ROOT
			+ "pointsHistory/deductPoints/profileMatchResponse/like/%s/%s?p=Android&message=%s";
	/**
	 * Four slots: two path values, message, av.
	 */
	public static final String API_TODAYS_MATCH_LIKE_NRIC = API_ROOT
			+ "pointsHistory/updateNricAndLike/%s/%s?p=Android&message=%s&c=MobileApp&cv=3.2.4&av=%s";
	/**
	 * Only the two path slots; there is no message or version.
	 */
	public static final String API_TODAYS_MATCH_PASS = API_ROOT
			+ "pointsHistory/deductPoints/profileMatchResponse/pass/%s/%s?p=Android";
	public static final String API_REGISTER_DEVICE = API_ROOT + "profileDevice/register/%s/%s?p=Android";
	public static final String API_UNREGISTER_DEVICE = API_ROOT + "profileDevice/unregister/%s?p=Android";
	public static final String API_UPDATE_ACCESS_TOKEN = API_ROOT
			+ "user/updateThirdPartyAuthorizationKey/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	/**
	 * Three path slots, then av.
	 */
	public static final String API_CHECK_LOCATION = API_ROOT
			+ "profile/checkOrUpdateLocation/%s/%s/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_UPDATE_LOCATION = API_ROOT
			+ "profile/updateLocation/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_QUESTION_LIST = API_ROOT
			+ "questionCategories/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_INTEREST_LIST = API_ROOT + "interests/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	/**
	 * Slots in order: id, lat, lng, av.
	 */
	public static final String API_DATEACTIVITYGROUP = API_ROOT
			+ "dateActivities/%s?p=Android&lat=%s&lng=%s&c=MobileApp&cv=3.2.4&av=%s";
	/**
	 * Six slots in order: id, lat, lng, av, categories, radius; av comes before the search fields,
	 * so argument order differs from a plain path-then-filters layout.
	 */
	public static final String API_SEARCH_DISTANCE_DATEACTIVITYGROUP = API_ROOT
			+ "dateActivities/%s?p=Android&lat=%s&lng=%s&c=MobileApp&cv=3.2.4&av=%s&categories=%s&radius=%s";
	/**
	 * The same as the previous template, but with near, a text value needing encoding, in place of
	 * categories.
	 */
	public static final String API_SEARCH_ADDRESS_DISTANCE_DATEACTIVITYGROUP = API_ROOT
			+ "dateActivities/%s?p=Android&lat=%s&lng=%s&c=MobileApp&cv=3.2.4&av=%s&near=%s&radius=%s";
	public static final String API_DATEPROPOSAL_LIST = API_ROOT
			+ "dateProposals/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_DATEPROPOSAL_LIST_UO = API_ROOT
			+ "dateProposals/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s&uo=%s";
	public static final String API_DATEPROPOSAL = API_ROOT + "dateProposal?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	/**
	 * Five slots: three path values, dateRating, av; the NO_RATING form drops dateRating and takes
	 * four.
	 */
	public static final String API_DATEPROPOSAL_QUICK_FEEDBACK = API_ROOT
			+ "dateProposal/%s/%s/quickFeedback/%s?p=Android&dateRating=%s&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_DATEPROPOSAL_QUICK_FEEDBACK_NO_RATING = API_ROOT
			+ "dateProposal/%s/%s/quickFeedback/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_DATEPROPOSAL_PUT = API_ROOT
			+ "dateProposal/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_DATEPROPOSAL_FEEDBACK_POST = API_ROOT
			+ "dateProposalFeedback?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_MOBILE_POST = API_ROOT
			+ "profile/updateMobileNumber/%s/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_UPDATE_PROMPT_REVIEW_POST = API_ROOT
			+ "profile/updatePromptReview/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_RATING = API_ROOT
			+ "profile/appReview/%s/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_APPLY_PROMOCODE_POST = API_ROOT
			+ "promoCode/apply/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_GETSTOREPRODUCT = API_ROOT
			+ "store/configuration/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_UPLOADPURCHASE = API_ROOT + "store/paid/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_ANSWERABLEQUESTIONIDS = API_ROOT
			+ "question/answerableQuestionIds/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_BLOCK = API_ROOT + "profileMatch/block/%s/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_UNBLOCK = API_ROOT
			+ "profileMatch/unblock/%s/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_CHECK_BLOCK = API_ROOT
			+ "profileMatch/checkBlocked/%s/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_FLAGINAPPROPRIATE = API_ROOT
			+ "profileImage/flagInappropriate/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_PROFILEQUESTION = API_ROOT
			+ "profileQuestion?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_REFER = API_ROOT + "refer?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_RETRIEVECITYDATA = API_ROOT
			+ "common/retrieveCityData?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_HASTRACKEDAPPROVED = API_ROOT
			+ "profile/hasTrackedApproved/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	/**
	 * Uses the key mp rather than p and has no slots, so it is used without formatting.
	 */
	public static final String API_VERSION_CHECK = API_ROOT + "common/apiVersion?mp=Android&c=MobileApp&cv=3.2.4";
	/**
	 * No query at all; used as a plain page address.
	 */
	public static final String API_IN_APP_BROWSER_FAQ = API_ROOT + "common/faq";
	public static final String API_APP_CRASH = API_ROOT + "common/logerror?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_GETAVILABILITY = API_ROOT + "dateActivity/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_POTENTIAL_MATCHES = API_ROOT
			+ "store/potentialMatches/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_REACTIVE = API_ROOT + "profile/reactivate/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_DEACTIVE = API_ROOT + "profile/deactivate/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_GET_SPARK = API_ROOT
			+ "spark/configuration/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_PURCHASE_BY_SPARK = API_ROOT + "spark/paid/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_GET_SPARK_UO = API_ROOT
			+ "spark/configuration/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s&uo=%s";
	/**
	 * Four slots: id, purchasableId, storeId, av.
	 */
	public static final String API_FORCE_CONSUME = API_ROOT
			+ "store/consumePurchasables/%s?purchasableId=%s&storeId=%s&p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_REPORT_USER_PROFILE = API_ROOT
			+ "profileReport/reportUser/%s/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_CREATE_QUESTION = API_ROOT
			+ "question/createNewQuestion/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	/**
	 * Six slots: id, category, search, lastQuestionId, page, av; search is free text and has to be
	 * encoded before formatting.
	 */
	public static final String API_GET_UGC_QUESTION = API_ROOT
			+ "questionCategories/ugc/%s?p=Android&category=%s&search=%s&lastQuestionId=%s&page=%s&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_FAVORITE_UGC_QUESTION = API_ROOT
			+ "question/favourite/%s/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_UNFAVORITE_UGC_QUESTION = API_ROOT
			+ "question/unFavourite/%s/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_DELETE_UGC_QUESTION = API_ROOT
			+ "question/deleteQuestion/%s/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	public static final String API_REPORT_UGC_QUESTION = API_ROOT
			+ "questionReport/reportQuestion/%s/%s?p=Android&c=MobileApp&cv=3.2.4&av=%s";
	
	/**
	 * The OTP endpoints carry no query keys or slots.
	 */
	public static final String API_REQUEST_OTP = API_ROOT + "otp/request";
	public static final String API_VERIFY_OTP = API_ROOT + "otp/verify";

	/**
	 * Must match the cv text written into the templates above; changing one without the others
	 * sends two different versions.
	 */
	public static final String PARAM_CV = "cv";
	public static final String VALUE_CV = "3.2.4";

	public final static String PARAM_C = "c";
	public final static String VALUE_C = "MobileApp";

	/**
	 * There is no value constant for av; the caller always supplies it.
	 */
	public final static String PARAM_AV = "av";

	public final static String PARAM_TOKEN = "access_token";

}
