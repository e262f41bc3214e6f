/*
 * Builds and sends the app's server requests through a shared asynchronous HTTP client, using URL
 * templates held in ApiConfig. Most public methods follow one path: return early when a required
 * id is null or empty, replace each pipe in the access token with its percent-encoded form, fill a
 * template with String.format, log the URL, and pass it to one of the private get, post, put or
 * delete helpers. The results reach the caller only through the response handler it supplies.
 * Several methods also open a progress dialog before sending and leave it to the handler side to
 * close. Most requests go through the one static client, so its timeout and cancellation cover
 * them, but the question favourite and delete calls create their own short-timeout clients.
 */
package co.bririnix.apis.https;

import android.content.Context;

import co.bririnix.AppApplication;
import co.bririnix.UserSession;
import co.bririnix.configs.ApiConfig;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.utils.Log;
import co.bririnix.utils.text.StringUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state: every method is static, and the only shared field is the client below,
 * so callers need no instance and no setup call.
 */
public class LolaRestClient {

	/**
	 * A single client is shared by every screen and thread that calls this class, so its timeout
	 * and any headers set on it apply to all requests sent through it, and the cancel methods
	 * reach only requests sent through this instance.
	 */
	private static AsyncHttpClient mClient = new AsyncHttpClient();

	static {
		// 2 * 60 * 1000 = 120000 ms, a two-minute timeout, set once when the class loads and so
		// before any request can use the client.
		mClient.setTimeout(2 * 60 * 1000);
	}

	/**
	 * Cancels requests tagged with the application context; passing true lets requests already in
	 * flight be interrupted, not just queued ones.
	 */
	public static void cancelRequest() {
		mClient.cancelRequests(AppApplication.get(), true);
	}

	/**
	 * Per-screen cancellation: only requests sent with this same context through the
	 * context-taking overloads are matched.
	 */
	public static void cancelRequest(Context context) {
		mClient.cancelRequests(context, true);
	}

	/**
	 * Callers here mostly pass null params because every value is already formatted into the URL;
	 * with params, the client appends them to the query string.
	 */
	private static void get(String url, RequestParams params,
	                        AsyncHttpResponseHandler asyncHttpResponseHandler) {
		mClient.get(url, params, asyncHttpResponseHandler);
	}

	/**
	 * Sends a POST with no parameters and no body, for endpoints whose inputs are all in the URL.
	 */
	private static void post(String url,
	                         AsyncHttpResponseHandler asyncHttpResponseHandler) {
		mClient.post(url, asyncHttpResponseHandler);
	}

	/**
	 * Sends params as form fields; the many callers that pass null send a POST whose data is all
	 * in the URL.
	 */
	private static void post(String url, RequestParams requestParams,
	                         AsyncHttpResponseHandler asyncHttpResponseHandler) {
		mClient.post(url, requestParams, asyncHttpResponseHandler);

	}

	/**
	 * Sends body as a JSON string tagged with the given context so cancelRequest(context) can find
	 * it. body must be non-null, because toString() dereferences it, while an empty string sends
	 * an empty JSON entity. If the entity cannot be built the error is only logged: no request is
	 * sent and the handler is never called.
	 */
	private static void post(Context context, String url, String body,
	                         AsyncHttpResponseHandler asyncHttpResponseHandler) {

		try {
			StringEntity entity;
			// The StringEntity constructor encodes the text as UTF-8 bytes, so non-ASCII
			// characters such as accented names keep their form on the wire.
			entity = new StringEntity(body.toString(), "UTF-8");
			mClient.post(context, url, entity, "application/json",
					asyncHttpResponseHandler);
		} catch (UnsupportedEncodingException e) {
			Log.e(LolaRestClient.class, e.toString());
		}
	}

	private static void put(String url, RequestParams requestParams,
	                        AsyncHttpResponseHandler asyncHttpResponseHandler) {
		mClient.put(url, requestParams, asyncHttpResponseHandler);
	}

	private static void setHeader() {
		mClient.addHeader("accept-language", "");
	}

	/**
	 * Same JSON wrapping as the JSON post helper, but sent as PUT; here an encoding failure is
	 * printed to the stack trace, and again no request goes out and the handler is not called.
	 */
	private static void put(Context context, String url, String body,
	                        AsyncHttpResponseHandler asyncHttpResponseHandler) {
		try {
			StringEntity entity;
			entity = new StringEntity(body.toString(), "UTF-8");
			mClient.put(context, url, entity, "application/json",
					asyncHttpResponseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * DELETE with no body; everything the server needs has to be in the URL.
	 */
	private static void delete(String url,
	                           AsyncHttpResponseHandler asyncHttpResponseHandler) {
		mClient.delete(url, asyncHttpResponseHandler);
	}

	/**
	 * Encodes one query value. URLEncoder uses form encoding, which writes a space as '+', so the
	 * replace turns that into %20, the query-string form; a literal '+' in the input was already
	 * turned into %2B and is not affected. Example: "San Jose" becomes "San+Jose" and then
	 * "San%20Jose". A null value returns null.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so in practice this branch, which returns
			// the value unencoded, is not reached.
			return value;
		}
	}

	/**
	 * Returns a new object on each call, so fields that one request adds never leak into another.
	 * The two fixed keys and values are added before the caller adds its own.
	 */
	private static RequestParams getDefaultRequestParams() {
		RequestParams params = new RequestParams();
		params.put("c", "MobileApp");
		params.put("cv", "3.2.4");
		return params;
	}

	/**
	 * Login with email
	 *
	 * @param email
	 * @param password
	 * @param asyncHttpResponseHandler
	 */
	public static void loginByEmail(String email, String password,
	                                AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Builds its own params without the default fields; the client name and version are
		// instead formatted into the URL, in that order, so the template must have two
		// placeholders for them.
		RequestParams params = new RequestParams();
		params.put("emailAddress", email);
		params.put("password", password);
		String url = String.format(ApiConfig.API_LOGIN_EMAIL, "MobileApp", "3.2.4");
		// email and password go in the POST body, never in the url
		Log.d(LolaRestClient.class, ApiConfig.API_LOGIN_EMAIL);
		post(url, params, asyncHttpResponseHandler);
	}

	/**
	 * Login with access_token
	 *
	 * @param access_token
	 * @param asyncHttpResponseHandler
	 */
	public static void login(String access_token,
	                         AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// The token travels as a form field next to the default fields. Unlike the URL-bound
		// tokens elsewhere, it is not pipe-escaped, since RequestParams handles the encoding of
		// its values.
		RequestParams params = getDefaultRequestParams();
		params.put("access_token", access_token);
		String url = ApiConfig.API_LOGIN;
		Log.d(LolaRestClient.class, url);
		post(url, params, asyncHttpResponseHandler);
	}

	/**
	 * Login with an optional profile id
	 *
	 * @param profileId
	 * @param asyncHttpResponseHandler
	 */
	public static void login2(String profileId,
	                          AsyncHttpResponseHandler asyncHttpResponseHandler) {

		RequestParams params = getDefaultRequestParams();

		// With an empty or null profileId, as StringUtil.isEmpty judges it, the request carries
		// only the default fields and no profile_id.
		if (!StringUtil.isEmpty(profileId)) {
			params.put("profile_id", profileId);
		}
		String url = ApiConfig.API_LOGIN_T;
		Log.d(LolaRestClient.class, url);
		post(url, params, asyncHttpResponseHandler);
	}

	/**
	 * create user profile
	 *
	 * @param userId
	 * @param accessToken
	 * @param body
	 * @param asyncHttpResponseHandler
	 */
	public static void createProfileUser(Context context, String userId,
	                                     String accessToken, String body,
	                                     AsyncHttpResponseHandler asyncHttpResponseHandler) {

		// The guard returns silently: no request, no handler callback, and no dialog, because it
		// runs before the dialog is shown.
		if (userId == null || userId.length() == 0)
			return;

		// The regex character class [|] matches a literal pipe; a bare "|" would be alternation
		// and match the empty string at every position. Each pipe becomes %7c, its percent-encoded
		// form, so the token can sit in a URL. Example: "abc|123" becomes "abc%7c123". accessToken
		// must be non-null, or replaceAll throws before any request is made.
		accessToken = accessToken.replaceAll("[|]", "%7c");
		// Uses the same template that getProfile reads with GET, but sends the JSON body as a PUT.
		String url = String.format(ApiConfig.API_GET_USER_PROFILE, userId,
				accessToken);
		// This dialog cannot be dismissed by the user, and nothing in this method hides it, so the
		// response handler or caller has to close it or the screen stays blocked.
		DialogUtils.showCannotDismissProgressLoading(context);
		put(context, url, body, asyncHttpResponseHandler);
	}

	/**
	 * get user profile
	 *
	 * @param userId
	 * @param accessToken
	 * @param asyncHttpResponseHandler
	 */
	public static void getProfile(String userId, String accessToken, String otherProfileUserId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0)
			return;
		// As in every method that escapes a token, a null accessToken throws NullPointerException
		// here, after the id guard and before any request.
		accessToken = accessToken.replaceAll("[|]", "%7c");
		String url;

		// The other-user template is used only for a non-empty id and takes it as a third
		// argument; null or "" falls back to the two-argument template for the caller's own
		// profile.
		if (otherProfileUserId != null && otherProfileUserId.length() > 0) {
			url = String.format(ApiConfig.API_GET_USER_PROFILE_UO, userId,
					accessToken, otherProfileUserId);
		} else {
			url = String.format(ApiConfig.API_GET_USER_PROFILE, userId, accessToken);
		}

		Log.d(LolaRestClient.class, "get_profile_url: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	/**
	 * get user past matches profile
	 *
	 * @param userId
	 * @param accessToken
	 * @param asyncHttpResponseHandler
	 */
	public static void getProfileMatches(String userId, String accessToken, String otherProfileUserId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Same flow as getProfile: id guard, token escape, then the other-user template only when
		// otherProfileUserId is non-empty.
		if (userId == null || userId.length() == 0)
			return;
		accessToken = accessToken.replaceAll("[|]", "%7c");
		String url;

		if (otherProfileUserId != null && otherProfileUserId.length() > 0) {
			url = String.format(ApiConfig.API_GET_PROFILE_PAST_MATCHES_UO, userId,
					accessToken, otherProfileUserId);
		} else {
			url = String.format(ApiConfig.API_GET_PROFILE_PAST_MATCHES, userId, accessToken);
		}

		Log.d(LolaRestClient.class, "get_profile_matches_url: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	/**
	 * update user profile
	 *
	 * @param userId
	 * @param accessToken
	 * @param body
	 * @param asyncHttpResponseHandler
	 */
	public static void updateProfileUser(Context context, String userId,
	                                     String accessToken, String body,
	                                     AsyncHttpResponseHandler asyncHttpResponseHandler) {

		if (userId == null || userId.length() == 0)
			return;

		accessToken = accessToken.replaceAll("[|]", "%7c");
		// The template's placeholders take userId, client name, version and token, in that order;
		// changing the template means keeping this argument order.
		String url = String.format(ApiConfig.API_UPDATE_USER_PROFILE, userId,
				"MobileApp", "3.2.4",
				accessToken);
		Log.d(LolaRestClient.class, "update_user_profile_url: " + url);
		// Unlike createProfileUser, this uses the dialog the user can dismiss, and again it is
		// left open for the handler to close.
		DialogUtils.showProgressLoading(context);
		put(context, url, body, asyncHttpResponseHandler);
	}

	/**
	 * de-active user profile
	 *
	 * @param accessToken
	 * @param profileId
	 * @param asyncHttpResponseHandler
	 */
	public static void deActiveProfile(Context context, String accessToken,
	                                   String profileId, String body,
	                                   AsyncHttpResponseHandler asyncHttpResponseHandler) {

		// This guard is on profileId rather than userId; the body goes as JSON through the
		// context-tagged post.
		if (profileId == null || profileId.length() == 0)
			return;

		accessToken = accessToken.replaceAll("[|]", "%7c");
		String url = String.format(ApiConfig.API_DEACTIVE, profileId,
				accessToken);
		post(context, url, body, asyncHttpResponseHandler);
	}

	/**
	 * re-active user profile
	 *
	 * @param accessToken
	 * @param profileId
	 * @param asyncHttpResponseHandler
	 */
	public static void reActiveProfile(String accessToken, String profileId,
	                                   AsyncHttpResponseHandler asyncHttpResponseHandler) {

		// The guard on profileId and the token escape match deActiveProfile, but the request is a
		// bodyless POST without a context, so cancelRequest(context) cannot target it.
		if (profileId == null || profileId.length() == 0)
			return;

		accessToken = accessToken.replaceAll("[|]", "%7c");
		String url = String.format(ApiConfig.API_REACTIVE, profileId,
				accessToken);
		post(url, asyncHttpResponseHandler);
	}

	public static void getListConversationQA(String userId, String accessToken, String profileId,
	                                         int version,
	                                         AsyncHttpResponseHandler asyncHttpResponseHandler) {

		if (userId == null || userId.length() == 0)
			return;
		accessToken = accessToken.replaceAll("[|]", "%7c");
		// The int version is the third template argument after userId and the escaped token.
		String url = String.format(ApiConfig.API_GET_LIST_CONVERSATION_QA,
				userId, accessToken, version);
		Log.d(LolaRestClient.class, "getListConversationQA: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	/**
	 * get list conversation of chat tab
	 *
	 * @param userId
	 * @param accessToken
	 * @param asyncHttpResponseHandler
	 */
	public static void getListConversationChat(String userId, String accessToken, String otherProfileUserId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		accessToken = accessToken.replaceAll("[|]", "%7c");

		String url;
		// An empty or null other-user id selects the two-argument template for the caller's own
		// conversations.
		if (otherProfileUserId != null && otherProfileUserId.length() > 0) {
			url = String.format(ApiConfig.API_GET_LIST_CONVERSATION_CHAT_UO,
					userId, accessToken, otherProfileUserId);
		} else {
			url = String.format(ApiConfig.API_GET_LIST_CONVERSATION_CHAT,
					userId, accessToken);
		}
		Log.d(LolaRestClient.class, "getListConversationChat: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	/**
	 * like matched profile
	 *
	 * @param context
	 * @param userId
	 * @param matchId
	 * @param venueId
	 * @param matchProposalId
	 * @param asyncHttpResponseHandler
	 * @param jSONArray
	 */
	public static void callLikeProfileMatchWithNric(Context context, String userId, String matchId, String venueId, String matchProposalId, AsyncHttpResponseHandler asyncHttpResponseHandler, String jSONArray) {
		// Only matchId is guarded. Here the pipe replacement is applied to userId, the last of
		// four template arguments after venueId, matchId and matchProposalId. jSONArray is posted
		// as the JSON body and must be non-null.
		if (matchId == null || matchId.length() == 0) return;
		userId = userId.replaceAll("[|]", "%7c");
		String url = String.format(ApiConfig.API_TODAYS_MATCH_LIKE_NRIC, venueId, matchId, matchProposalId, userId);
		Log.d(LolaRestClient.class, "callLikeProfileMatch: " + url);
		post(context, url, jSONArray, asyncHttpResponseHandler);
	}

	/**
	 * like matched profile
	 *
	 * @param accessToken
	 * @param matchId
	 * @param venueId
	 * @param matchProposalId
	 * @param asyncHttpResponseHandler
	 */
	public static void callLikeProfileMatch(String accessToken, String matchId, String venueId, String matchProposalId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// accessToken must be non-null, since length() is called on it; an empty token omits the
		// av field, while any other value is added to the default fields as is, without pipe
		// escaping.
		if (matchId == null || matchId.length() == 0) return;

		RequestParams params = getDefaultRequestParams();
		if (accessToken.length() > 0) {
			params.put("av", accessToken);
		}

		// Only the ids are in the URL; the template takes venueId, matchId and matchProposalId in
		// that order.
		String url = String.format(ApiConfig.API_TODAYS_MATCH_LIKE, venueId, matchId, matchProposalId);
		Log.d(LolaRestClient.class, "callLikeProfileMatch: " + url);
		post(url, params, asyncHttpResponseHandler);
	}

	/**
	 * pass matched profile
	 *
	 * @param accessToken
	 * @param matchId
	 * @param venueId
	 * @param asyncHttpResponseHandler
	 */
	public static void callPassProfileMatch(String accessToken, String matchId, String venueId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Same shape as callLikeProfileMatch, but the template takes only venueId and matchId.
		if (matchId == null || matchId.length() == 0) return;

		RequestParams params = getDefaultRequestParams();
		if (accessToken.length() > 0) {
			params.put("av", accessToken);
		}

		String url = String.format(ApiConfig.API_TODAYS_MATCH_PASS, venueId, matchId);
		Log.d(LolaRestClient.class, "callPassProfileMatch: " + url);
		post(url, params, asyncHttpResponseHandler);
	}

	/**
	 * create profile Image
	 *
	 * @param context
	 * @param access_token
	 * @param body
	 * @param asyncHttpResponseHandler
	 */
	public static void createProfileImage(Context context, String access_token, String body, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// No id guard: the token is the only template argument and the JSON body is posted as
		// given.
		access_token = access_token.replaceAll("[|]", "%7c");
		String url = String.format(ApiConfig.API_CREATE_PROFILE_IMAGE, access_token);
		Log.d(LolaRestClient.class, "create_profile_image: " + url);
		post(context, url, body, asyncHttpResponseHandler);

	}

	/**
	 * delete profile Image
	 *
	 * @param userId
	 * @param accessToken
	 * @param asyncHttpResponseHandler
	 */
	public static void deleteProfileImage(String userId, boolean isRemoved, String accessToken, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		accessToken = accessToken.replaceAll("[|]", "%7c");
		// The boolean isRemoved is the second template argument, between userId and the escaped
		// token, and the request is sent as DELETE with no body.
		String url = String.format(ApiConfig.API_UPDATE_PROFILE_IMAGE, userId, isRemoved, accessToken);
		Log.d(LolaRestClient.class, "delete_profile_image: " + url);
		delete(url, asyncHttpResponseHandler);
	}

	/**
	 * sort Profile Image
	 *
	 * @param context
	 * @param userId
	 * @param accessToken
	 * @param body
	 * @param asyncHttpResponseHandler
	 */
	public static void sortProfileImage(Context context, String userId, String accessToken, String body, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		accessToken = accessToken.replaceAll("[|]", "%7c");
		// The ordering travels in the JSON body; the URL carries only userId and the token.
		String url = String.format(ApiConfig.API_SORT_PROFILE_IMAGE, userId, accessToken);
		Log.d(LolaRestClient.class, "sort_profile_image: " + url);
		post(context, url, body, asyncHttpResponseHandler);
	}

	/**
	 * upload new image
	 *
	 * @param accessToken
	 * @param file
	 * @param responseHandler
	 * @throws FileNotFoundException
	 */
	public static void uploadNewImage(String accessToken, File file,
	                                  AsyncHttpResponseHandler responseHandler)
			throws FileNotFoundException {
		// The token is pipe-escaped and then put in the form fields, not the URL.
		accessToken = accessToken.replaceAll("[|]", "%7c");
		RequestParams params = getDefaultRequestParams();
		params.put("av", accessToken);
		// Putting a File makes the client send the request as multipart; if the file is missing,
		// this put throws FileNotFoundException to the caller and no request is sent.
		params.put("attachment", file);
		post(ApiConfig.API_UPLOAD_NEW_IMAGE, params, responseHandler);
	}

	/**
	 * register device
	 *
	 * @param accessToken
	 * @param profileId
	 * @param deviceId
	 * @param responseHandler
	 */
	public static void registerDevice(String accessToken, String profileId, String deviceId, AsyncHttpResponseHandler responseHandler) {
		if (profileId == null || profileId.length() == 0) return;
		accessToken = accessToken.replaceAll("[|]", "%7c");
		RequestParams params = getDefaultRequestParams();
		params.put("av", accessToken);
		params.put("deviceId", deviceId);
		// The platform name is fixed as the second template argument, after profileId; the token
		// and deviceId go as form fields next to the default fields.
		String url = String.format(ApiConfig.API_REGISTER_DEVICE, profileId, "Android");
		Log.d(LolaRestClient.class, "register_device_url: " + url);
		post(url, params, responseHandler);
	}

	/**
	 * unregister device
	 *
	 * @param accessToken
	 * @param profileId
	 * @param deviceId
	 * @param responseHandler
	 */
	public static void unregisterDevice(String accessToken, String profileId, String deviceId, AsyncHttpResponseHandler responseHandler) {
		if (profileId == null || profileId.length() == 0) return;
		accessToken = accessToken.replaceAll("[|]", "%7c");
		RequestParams params = getDefaultRequestParams();
		params.put("av", accessToken);
		params.put("deviceId", deviceId);
		// Unlike registerDevice, the template takes only profileId, with no platform slot.
		String url = String.format(ApiConfig.API_UNREGISTER_DEVICE, profileId);
		Log.d(LolaRestClient.class, "unregister_device_url: " + url);
		post(url, params, responseHandler);
	}

	/**
	 * get list question
	 *
	 * @param userId
	 * @param accessToken
	 * @param asyncHttpResponseHandler
	 */
	public static void getListQuestions(String userId, String accessToken, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		accessToken = accessToken.replaceAll("[|]", "%7c");
		// A plain GET: userId and the escaped token fill the template, with no query params added.
		String url = String.format(ApiConfig.API_QUESTION_LIST, userId, accessToken);
		Log.d(LolaRestClient.class, "getQuestions: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	/**
	 * get list Interests
	 *
	 * @param userId
	 * @param accessToken
	 * @param asyncHttpResponseHandler
	 */
	public static void getInterests(String userId, String accessToken, String otherProfileUserId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		accessToken = accessToken.replaceAll("[|]", "%7c");

		String url = ApiConfig.API_INTEREST_LIST;

		if (otherProfileUserId != null && otherProfileUserId.length() > 0) {
			// The uo parameter is appended to the template before formatting, so userId and
			// accessToken still fill the template's own two placeholders and the id ends up after
			// them in the query.
			url += "&uo=" + otherProfileUserId;
		}

		url = String.format(url, userId, accessToken);
		Log.d(LolaRestClient.class, "geInterests: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	/**
	 * Search date activity groups by distance
	 *
	 * @param userId
	 * @param accessToken
	 * @param locale
	 * @param distance
	 * @param asyncHttpResponseHandler
	 */
	public static void searchDateActivityByDistance(String userId, String accessToken, String locale, String distance, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		accessToken = accessToken.replaceAll("[|]", "%7c");
		// Latitude and longitude come from the current UserSession profile, so a session and
		// profile must exist or this line throws. The argument order is userId, latitude,
		// longitude, token, locale, distance.
		String url = String.format(ApiConfig.API_SEARCH_DISTANCE_DATEACTIVITYGROUP, userId, UserSession.getSession().getUserProfile().getLatitude(), UserSession.getSession().getUserProfile().getLongitude(), accessToken, locale, distance);
		Log.d(LolaRestClient.class, "get distance DateActivityGroup: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	public static void searchDateActivityByNearAndDistance(String userId, String accessToken, String locale, String distance, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		accessToken = accessToken.replaceAll("[|]", "%7c");
		// Same six arguments in the same order as searchDateActivityByDistance, filled into the
		// address-based template.
		String url = String.format(ApiConfig.API_SEARCH_ADDRESS_DISTANCE_DATEACTIVITYGROUP, userId, UserSession.getSession().getUserProfile().getLatitude(), UserSession.getSession().getUserProfile().getLongitude(), accessToken, locale, distance);
		Log.d(LolaRestClient.class, "get address distance DateActivityGroup: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	/**
	 * Get Date Activity Group
	 *
	 * @param userId
	 * @param accessToken
	 * @param asyncHttpResponseHandler
	 */
	public static void getDateActivityGroup(String userId, String accessToken, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		accessToken = accessToken.replaceAll("[|]", "%7c");
		// Four template arguments, with the session's latitude and longitude between userId and
		// the token.
		String url = String.format(ApiConfig.API_DATEACTIVITYGROUP, userId, UserSession.getSession().getUserProfile().getLatitude(), UserSession.getSession().getUserProfile().getLongitude(), accessToken);
		Log.d(LolaRestClient.class, "get DateActivityGroup: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	/**
	 * get list custom propose
	 *
	 * @param userId
	 * @param accessToken
	 * @param asyncHttpResponseHandler
	 */
	public static void getListDateProposal(String userId, String accessToken, String otherProfileUserId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		accessToken = accessToken.replaceAll("[|]", "%7c");

		String url;
		// A non-empty other-user id selects the three-argument template; otherwise the caller's
		// own proposals are listed.
		if (otherProfileUserId != null && otherProfileUserId.length() > 0) {
			url = String.format(ApiConfig.API_DATEPROPOSAL_LIST_UO, userId, accessToken, otherProfileUserId);
		} else {
			url = String.format(ApiConfig.API_DATEPROPOSAL_LIST, userId, accessToken);
		}

		Log.d(LolaRestClient.class, "get propose: " + url);
		// Catches only exceptions thrown while the request is being queued; HTTP failures still
		// arrive through the handler.
		try {
			get(url, null, asyncHttpResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * send custom propose
	 *
	 * @param context
	 * @param accessToken
	 * @param body
	 * @param asyncHttpResponseHandler
	 */
	public static void postDateProposal(Context context, String accessToken, String body, AsyncHttpResponseHandler asyncHttpResponseHandler) {

		// No id guard here. The non-dismissable dialog opens before the post and stays up until
		// the handler side closes it.
		accessToken = accessToken.replaceAll("[|]", "%7c");
		String url = String.format(ApiConfig.API_DATEPROPOSAL, accessToken);
		Log.d(LolaRestClient.class, "post propose: " + url);
		DialogUtils.showCannotDismissProgressLoading(context);
		post(context, url, body, asyncHttpResponseHandler);
	}

	/**
	 * send custom propose
	 *
	 * @param context
	 * @param access_token
	 * @param body
	 * @param asyncHttpResponseHandler
	 */
	public static void putDateProposal(Context context, String userId, String access_token, String body, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");
		// This template is shared with getDateProposal: a PUT here sends the JSON body, while the
		// GET there reads the proposal back.
		String url = String.format(ApiConfig.API_DATEPROPOSAL_PUT, userId, access_token);
		Log.d(LolaRestClient.class, "send propose: " + url);
		DialogUtils.showCannotDismissProgressLoading(context);
		put(context, url, body, asyncHttpResponseHandler);
	}

	/**
	 * report crash data
	 *
	 * @param access_token
	 * @param crashData
	 * @param asyncHttpResponseHandler
	 */
	public static void postCrashData(String access_token, String crashData, AsyncHttpResponseHandler asyncHttpResponseHandler) {

		// The crash text goes as a single log form field without the default fields. The URL is
		// written both to the debug log and to the error log.
		access_token = access_token.replaceAll("[|]", "%7c");
		String url = String.format(ApiConfig.API_APP_CRASH, access_token);
		Log.d(LolaRestClient.class, "send propose: " + url);

		Log.e(LolaRestClient.class, "postCrashData:" + url);

		RequestParams params = new RequestParams();
		params.put("log", crashData);

		post(url, params, asyncHttpResponseHandler);
	}

	/**
	 * get custom propose
	 *
	 * @param userId
	 * @param access_token
	 * @param asyncHttpResponseHandler
	 */
	public static void getDateProposal(String userId, String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");
		// The same template as putDateProposal, read with GET and no body.
		String url = String.format(ApiConfig.API_DATEPROPOSAL_PUT, userId, access_token);
		Log.d(LolaRestClient.class, "send propose: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	/**
	 * quick feedback on a date proposal
	 *
	 * @param context
	 * @param access_token
	 * @param giverId
	 * @param dateProposalId
	 * @param wannaMeetAgain
	 * @param text
	 * @param rating
	 * @param asyncHttpResponseHandler
	 */
	public static void dateProposalQuickFeedback(Context context, String access_token, String giverId, String dateProposalId, Boolean wannaMeetAgain, String text, float rating, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// This is the one guard here that hides the progress dialog before returning, so an early
		// exit leaves no dialog open. Both dateProposalId and giverId must be non-empty.
		if (dateProposalId == null || dateProposalId.length() == 0 || giverId == null || giverId.length() == 0) {
			DialogUtils.hideProgressLoading();
			return;
		}

		access_token = access_token.replaceAll("[|]", "%7c");
		JSONObject jsonObject = new JSONObject();
		try {
			// With org.json, put with a null value removes the key, so a null text posts "{}".
			jsonObject.put("comment", text);
		} catch (Exception e) {
		}

		String url;

		// An exact float comparison: a rating of 0 picks the template without a rating slot, which
		// takes four arguments; any other value, such as 3.5f, uses the five-argument template
		// with the rating fourth, before the token.
		if (rating == 0) {
			url = String.format(ApiConfig.API_DATEPROPOSAL_QUICK_FEEDBACK_NO_RATING, giverId, dateProposalId, wannaMeetAgain, access_token);
		} else {
			url = String.format(ApiConfig.API_DATEPROPOSAL_QUICK_FEEDBACK, giverId, dateProposalId, wannaMeetAgain, rating, access_token);
		}

		Log.d(LolaRestClient.class, "DateProposalQuickFeedback: " + url);
		post(context, url, jsonObject.toString(), asyncHttpResponseHandler);
	}

	/**
	 * report post OS
	 *
	 * @param context
	 * @param accessToken
	 * @param userId
	 * @param OS
	 * @param asyncHttpResponseHandler
	 */
	public static void postMobile(Context context, String accessToken, String userId, String OS, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;

		accessToken = accessToken.replaceAll("[|]", "%7c");
		// OS is formatted into the URL between userId and the token; the empty string posts an
		// empty JSON body.
		String url = String.format(ApiConfig.API_MOBILE_POST, userId, OS, accessToken);
		Log.d(LolaRestClient.class, "post_mobile_url: " + url);
		post(context, url, "", asyncHttpResponseHandler);
	}

	/**
	 * update promt review
	 *
	 * @param name
	 * @param value
	 * @param access_token
	 * @param userId
	 * @param asyncHttpResponseHandler
	 */
	public static void postPromptReview(String name, String value, String access_token, String userId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;

		access_token = access_token.replaceAll("[|]", "%7c");

		RequestParams params = new RequestParams();
		// The caller chooses the form field name, so name "x" and value "y" send the single field
		// x=y, with none of the default fields.
		params.put(name, value);

		String url = String.format(ApiConfig.API_UPDATE_PROMPT_REVIEW_POST, userId, access_token);
		Log.d(LolaRestClient.class, "postPromptReview_url: " + url);
		Log.d(LolaRestClient.class, "params: " + String.valueOf(params));

		// The dialog is opened on the application context, not on a screen passed in, and nothing
		// here closes it.
		DialogUtils.showProgressLoading(AppApplication.get());
		post(url, params, asyncHttpResponseHandler);
	}

	/**
	 * update promo code
	 *
	 * @param code
	 * @param access_token
	 * @param profileId
	 * @param asyncHttpResponseHandler
	 */
	public static void postPromoCode(Context context, String code, String access_token, String profileId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (profileId == null || profileId.length() == 0) return;

		access_token = access_token.replaceAll("[|]", "%7c");

		// Any failure while building the JSON or sending is only logged: then no request is made
		// and the handler gets no call.
		try {
			JSONObject jsonObject = new JSONObject();
			// The code is sent in a JSON body, while profileId and the escaped token are in the
			// URL.
			jsonObject.put("code", code);
			String url = String.format(ApiConfig.API_APPLY_PROMOCODE_POST, profileId, access_token);
			Log.d(LolaRestClient.class, "postPromoCode_url: " + url);
			Log.d(LolaRestClient.class, "params: " + jsonObject.toString());

			DialogUtils.showProgressLoading(AppApplication.get());
			post(context, url, jsonObject.toString(), asyncHttpResponseHandler);
		} catch (Exception e) {
			Log.e(LolaRestClient.class, e.toString());
		}
	}

	/**
	 * datebook feedback
	 *
	 * @param context
	 * @param access_token
	 * @param body
	 * @param asyncHttpResponseHandler
	 */
	public static void postDatebookFeedback(Context context, String access_token, String body, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// No id guard: the escaped token is the only template argument, and the non-dismissable
		// dialog opens before the JSON post.
		access_token = access_token.replaceAll("[|]", "%7c");

		String url = String.format(ApiConfig.API_DATEPROPOSAL_FEEDBACK_POST, access_token);
		Log.d(LolaRestClient.class, "postDatebookFeedback: " + url);
		DialogUtils.showCannotDismissProgressLoading(context);
		post(context, url, body, asyncHttpResponseHandler);
	}

	/**
	 * save rating user
	 *
	 * @param userId
	 * @param access_token
	 * @param rating
	 * @param asyncHttpResponseHandler
	 */
	public static void setRating(String userId, String access_token, float rating, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;

		access_token = access_token.replaceAll("[|]", "%7c");
		// The float rating is the second template argument; the POST has no params or body.
		String url = String.format(ApiConfig.API_RATING, userId, rating, access_token);
		Log.d(LolaRestClient.class, "send rating: " + url);
		post(url, null, asyncHttpResponseHandler);
	}

	public static void checkAppVersion(AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Needs no token or user id, only the fixed version-check URL.
		String url = ApiConfig.API_VERSION_CHECK;
		Log.d(LolaRestClient.class, "checkAppVersion: " + url);
		get(ApiConfig.API_VERSION_CHECK, null, asyncHttpResponseHandler);
	}

	/**
	 * Unlike most methods here, userId is not guarded, so it reaches String.format as it is;
	 * access_token must still be non-null.
	 */
	public static void updateAccessToken(String userId, String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		access_token = access_token.replaceAll("[|]", "%7c");
		String url = String.format(ApiConfig.API_UPDATE_ACCESS_TOKEN, userId, access_token);
		Log.d(LolaRestClient.class, "update_access_token: " + url);
		post(url, null, asyncHttpResponseHandler);
	}

	/**
	 * save location of user
	 *
	 * @param access_token
	 * @param userId
	 * @param longitude
	 * @param latitude
	 * @param countryCode
	 * @param asyncHttpResponseHandler
	 */
	public static void checkOrUpdateLocation(String access_token, String userId, double longitude, double latitude, String countryCode, boolean fromSelectCityScreen, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// Longitude is passed before latitude, so the template's placeholders must follow that
		// order.
		String url = String.format(ApiConfig.API_CHECK_LOCATION, userId, longitude, latitude, access_token);

		// The boolean is concatenated as the text true or false.
		url += "&humanSelect=" + fromSelectCityScreen;

		// The cityName value comes from the countryCode argument and is added only when that
		// argument is non-null and non-empty.
		if (countryCode != null && !"".equals(countryCode)) {
			url += "&cityName=" + encodeQueryValue(countryCode);

			// This replaces any space still left in the whole URL, including spaces in values
			// formatted in earlier, e.g. "a b" in the template arguments becomes "a%20b".
			url = url.replace(" ", "%20");
		}

		Log.d(LolaRestClient.class, "register_location: " + url);
		post(url, null, asyncHttpResponseHandler);
	}

	public static void updateLocation(Context context, String access_token,
	                                  String userId, double longitude,
	                                  double latitude, String countryCode, String cityName, Boolean wantToChange, AsyncHttpResponseHandler asyncHttpResponseHandler) {

		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// Only userId and the token are in the URL; the location travels in the JSON body.
		String url = String.format(ApiConfig.API_UPDATE_LOCATION, userId,
				access_token);

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("longitude", longitude);
			jsonObject.put("latitude", latitude);
			jsonObject.put("countryCode", countryCode);
			jsonObject.put("cityName", cityName);
			// Null values are dropped by org.json, so a null countryCode, cityName or wantToChange
			// leaves its key out of the body.
			jsonObject.put("wantToChange", wantToChange);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d(LolaRestClient.class, "updateLocation: " + url);
		post(context, url, jsonObject.toString(), asyncHttpResponseHandler);
	}

	public static void getStoreProduct(String userId, String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");
		// A GET filled with userId and the escaped token.
		String url = String.format(ApiConfig.API_GETSTOREPRODUCT, userId, access_token);
		Log.d(LolaRestClient.class, "getStoreProduct: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	public static void sendRefer(Context context, String body, String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		access_token = access_token.replaceAll("[|]", "%7c");

		// No id guard; the dialog opens on the given context before the JSON post, and the handler
		// side has to close it.
		String url = String.format(ApiConfig.API_REFER, access_token);
		Log.d(LolaRestClient.class, "UPLOAD_REFER: " + url);
		DialogUtils.showProgressLoading(context);
		post(context, url, body, asyncHttpResponseHandler);
	}

	public static void uploadPurchase(Context context, String userId, String access_token, String body, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// The purchase data is the JSON body; the dialog is left open for the handler to close.
		String url = String.format(ApiConfig.API_UPLOADPURCHASE, userId, access_token);
		Log.d(LolaRestClient.class, "upload_purchase: " + url);
		DialogUtils.showProgressLoading(context);
		post(context, url, body, asyncHttpResponseHandler);
	}

	public static void getAnswerableQuestionIds(String userId, String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// A GET filled with userId and the escaped token; nothing is sent in params.
		String url = String.format(ApiConfig.API_ANSWERABLEQUESTIONIDS, userId, access_token);
		Log.d(LolaRestClient.class, "getAnswerableQuestionIds: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	public static void postProfileQuestion(Context context, String access_token, String body, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		access_token = access_token.replaceAll("[|]", "%7c");

		// No id guard: only the escaped token fills the template, and the question goes as the
		// JSON body.
		String url = String.format(ApiConfig.API_PROFILEQUESTION, access_token);
		Log.d(LolaRestClient.class, "postProfileQuestion: " + url);
		post(context, url, body, asyncHttpResponseHandler);
	}

	public static void retrieveCityData(String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		access_token = access_token.replaceAll("[|]", "%7c");

		// No id guard: the escaped token is the only template argument.
		String url = String.format(ApiConfig.API_RETRIEVECITYDATA, access_token);
		Log.d(LolaRestClient.class, "retrieveCityData: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	public static void getAvailability(String userId, String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// The same id guard and token escape as the other GETs; userId is the first template
		// argument.
		String url = String.format(ApiConfig.API_GETAVILABILITY, userId, access_token);
		Log.d(LolaRestClient.class, "getAvailability: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	public static void flagInappropriate(String userId, String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// A bodyless POST: all inputs are formatted into the URL.
		String url = String.format(ApiConfig.API_FLAGINAPPROPRIATE, userId, access_token);
		Log.d(LolaRestClient.class, "flagInappropriate: " + url);
		post(url, null, asyncHttpResponseHandler);
	}

	public static void blockConversation(String userId, String blockId, String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// The template takes blockId before userId, and then the token.
		String url = String.format(ApiConfig.API_BLOCK, blockId, userId, access_token);
		Log.d(LolaRestClient.class, "blockConversation: " + url);
		post(url, null, asyncHttpResponseHandler);
	}

	public static void unblockConversation(String userId, String blockId, String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// The same argument order as blockConversation: blockId, userId, token.
		String url = String.format(ApiConfig.API_UNBLOCK, blockId, userId, access_token);
		Log.d(LolaRestClient.class, "unblockConversation: " + url);
		post(url, null, asyncHttpResponseHandler);
	}

	public static void checkBlockStatus(String userId, String otherProfileUserId, String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		// Both ids are required, since both are template arguments; either one null or empty ends
		// the call with no request.
		if (otherProfileUserId == null || otherProfileUserId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		String url = String.format(ApiConfig.API_CHECK_BLOCK, userId, otherProfileUserId, access_token);
		Log.d(LolaRestClient.class, "checkBlock: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	/**
	 * The caller supplies the template, which must take userId and then the token. ResponseHandler
	 * is passed to the form-post helper, so it has to be a subtype of AsyncHttpResponseHandler.
	 */
	public static void sendTMDStatus(String userId, String access_token, String urlApi, ResponseHandler responseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		String url = String.format(urlApi, userId, access_token);
		Log.d(LolaRestClient.class, "sendTMDStatus: " + url);
		post(url, null, responseHandler);
	}

	public static void hasTrackedApproved(String userId, String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// A bodyless POST, though the call only asks the server for a status.
		String url = String.format(ApiConfig.API_HASTRACKEDAPPROVED, userId, access_token);
		Log.d(LolaRestClient.class, "hasTrackedApproved: " + url);
		post(url, null, asyncHttpResponseHandler);
	}

	public static void getPotentialMatches(String userId, String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		String url = String.format(ApiConfig.API_POTENTIAL_MATCHES, userId, access_token);
		// The log label reads getAvailability, so find this call in logs by its URL.
		Log.d(LolaRestClient.class, "getAvailability: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	public static void getSpark(String profileId, String access_token, AsyncHttpResponseHandler asyncHttpResponseHandler, String otherProfileUserId) {
		if (profileId == null || profileId.length() == 0) return;

		// With no spark model in the session, the other-user id is ignored and the two-argument
		// template for the caller's own data is used.
		if (UserSession.getSession().getSparkModel() == null) {
			otherProfileUserId = null;
		}

		access_token = access_token.replaceAll("[|]", "%7c");

		String url;

		if (otherProfileUserId != null && otherProfileUserId.length() > 0) {
			url = String.format(ApiConfig.API_GET_SPARK_UO, profileId, access_token, otherProfileUserId);
		} else {
			url = String.format(ApiConfig.API_GET_SPARK, profileId, access_token);
		}

		Log.d(LolaRestClient.class, "getSpark: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	public static void purchaseBySpark(Context context, String userId, String access_token, String body, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// The purchase details go as the JSON body, and the dialog opens on the given context.
		String url = String.format(ApiConfig.API_PURCHASE_BY_SPARK, userId, access_token);
		Log.d(LolaRestClient.class, "purchaseBySpark: " + url);
		DialogUtils.showProgressLoading(context);
		post(context, url, body, asyncHttpResponseHandler);
	}

	public static void forceConsume(String profileId, String access_token, String productId, String price, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (profileId == null || profileId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// The template order is profileId, productId, price, token. Nothing is logged, and
		// productId and price are not guarded.
		String url = String.format(ApiConfig.API_FORCE_CONSUME, profileId, productId, price, access_token);
		post(url, asyncHttpResponseHandler);
	}

	public static void reportUserProfile(Context context, String userId, String otherUserId, String access_token, String body, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// The template takes the reporter's userId, then the reported otherUserId, then the token.
		String url = String.format(ApiConfig.API_REPORT_USER_PROFILE, userId, otherUserId, access_token);
		Log.d(LolaRestClient.class, "reportUserProfile: " + url);
		DialogUtils.showProgressLoading(context);
		post(context, url, body, asyncHttpResponseHandler);
	}

	public static void createQuestion(Context context, String userId, String access_token, String body, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// The question content is the JSON body; the dialog is left open for the handler side to
		// close.
		String url = String.format(ApiConfig.API_CREATE_QUESTION, userId, access_token);
		Log.d(LolaRestClient.class, "createQuestion: " + url);
		DialogUtils.showProgressLoading(context);
		post(context, url, body, asyncHttpResponseHandler);
	}

	public static final void getUGCQuestion(String userId, String access_token, String otherProfileId, String questionId, String type, String number, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");
		// questionId must be non-null. It is URL-encoded twice with the single-argument encode,
		// which uses the platform default charset. Example: "a b" becomes "a+b" after the first
		// pass and "a%2Bb" after the second; "a/b" becomes "a%2Fb" and then "a%252Fb".
		questionId = URLEncoder.encode(questionId);
		questionId = URLEncoder.encode(questionId);

		// The template order is userId, otherProfileId, questionId, type, number, token; only
		// userId is guarded.
		String url = String.format(ApiConfig.API_GET_UGC_QUESTION, userId, otherProfileId, questionId, type, number, access_token);
		Log.d(LolaRestClient.class, "getUGCQuestion: " + url);
		get(url, null, asyncHttpResponseHandler);
	}

	public static void favouriteOrUnFavouriteQuestion(String userId, String access_token, String questionId, AsyncHttpResponseHandler asyncHttpResponseHandler, boolean isUnfavourite) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		String url;

		// false selects the favourite template and true the unfavourite one; both take userId,
		// questionId and the token.
		if (!isUnfavourite) {
			url = String.format(ApiConfig.API_FAVORITE_UGC_QUESTION, userId, questionId, access_token);
			Log.d(LolaRestClient.class, "favouriteQuestion: " + url);
		} else {
			url = String.format(ApiConfig.API_UNFAVORITE_UGC_QUESTION, userId, questionId, access_token);
			Log.d(LolaRestClient.class, "unfavouriteQuestion: " + url);
		}

		// A new client with a 3000 ms (three-second) timeout is made on each call, so this request
		// skips the shared client's two-minute timeout and is out of reach of cancelRequest.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000);
		client.post(url, asyncHttpResponseHandler);
	}

	public static void deleteQuestion(String userId, String access_token, String questionId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		String url = String.format(ApiConfig.API_DELETE_UGC_QUESTION, userId, questionId, access_token);
		Log.d(LolaRestClient.class, "deleteQuestion: " + url);
		// Like the favourite call, this uses a throwaway client with a three-second timeout and no
		// context, so the cancel methods cannot stop it.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000);
		client.post(url, asyncHttpResponseHandler);
	}

	public static void reportQuestion(Context context, String userId, String otherUserId, String access_token, String body, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		if (userId == null || userId.length() == 0) return;
		access_token = access_token.replaceAll("[|]", "%7c");

		// The template takes userId, otherUserId and the token; the report text is the JSON body.
		String url = String.format(ApiConfig.API_REPORT_UGC_QUESTION, userId, otherUserId, access_token);
		Log.d(LolaRestClient.class, "reportQuestion: " + url);
		DialogUtils.showProgressLoading(context);
		post(context, url, body, asyncHttpResponseHandler);
	}

	public static void requestOTP(String mobile, String country, String profileId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// With a GET, the client appends these fields and the default fields to the query string.
		RequestParams params = getDefaultRequestParams();
		params.put("mobile", mobile);
		params.put("country", country);
		params.put("profileId", profileId);
		String url = ApiConfig.API_REQUEST_OTP;
		Log.d(LolaRestClient.class, url);
		get(url, params, asyncHttpResponseHandler);
	}

	public static void verifyOTP(String mobile, String otp, String profileId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Sends the same field set as requestOTP, with otp in place of country, but as a form
		// POST.
		RequestParams params = getDefaultRequestParams();
		params.put("mobile", mobile);
		params.put("otp", otp);
		params.put("profileId", profileId);
		String url = ApiConfig.API_VERIFY_OTP;
		Log.d(LolaRestClient.class, url);
		post(url, params, asyncHttpResponseHandler);
	}
}
