/*
 * Runs the app's background data sync: each intent carries an integer "action" extra, and the
 * service turns it into one or more LolaRestClient calls whose JSON replies are merged into the
 * shared UserSession state and its caches. onHandleIntent only picks a branch and posts the work
 * to a main-thread Handler, so the requests, merges and cache writes happen there, after
 * onHandleIntent has returned. Calls chain through their onFinish callbacks: an accepted profile
 * fetch starts the match, potential-match and interest fetches, and the match fetch then adds
 * questions, conversations or date proposals depending on mAction at that moment. Static
 * timestamps gate several fetches to one request per three or five seconds, shared by all
 * instances until clearTimeSign zeroes them. Outcomes leave as local broadcasts,
 * "intent_action_handle_result" with two status flags or "intent_action_data_change" with just the
 * code, and as EventBus posts.
 */
package co.bririnix.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.bririnix.AppApplication;
import co.bririnix.UserSession;
import co.bririnix.activities.MainActivity;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.apis.parse.JSONUtil;
import co.bririnix.configs.Key;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.myprofile.MyProfileEditInfoFragment;
import co.bririnix.models.ConversationModel;
import co.bririnix.models.DateActivityGroup;
import co.bririnix.models.DateProposal;
import co.bririnix.models.MessageModel;
import co.bririnix.models.PointModel;
import co.bririnix.models.ProductEntity;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileMatchesResponseModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.models.QuestionGroup;
import co.bririnix.models.QuestionModel;
import co.bririnix.models.SparkModel;
import co.bririnix.models.SubProductEntity;
import co.bririnix.utils.Log;
import co.bririnix.utils.MessageEvent;
import co.bririnix.utils.preference.PreferenceUtil;
import co.bririnix.utils.text.StringUtil;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.facebook.AccessToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one intent at a time on the IntentService worker thread, but that thread only reads the
 * action and queues work; every network reply, session merge and broadcast that follows comes from
 * the posted Runnables and the async response callbacks, which outlive the onHandleIntent call
 * that started them.
 */
public class SynchronizeDataService extends IntentService {
    /**
     * True only while updateProfileMatchCache walks the match map; action 48 is dropped when it
     * reads true. Being static, the flag is seen across service instances, and it is read on the
     * worker thread while the update itself runs on the main thread.
     */
    private static boolean isUpdatingCache = false;

    /**
     * Created in the field initializer, which runs while Android builds the service on the main
     * thread, so this Handler is bound to the main looper and every post below moves its work off
     * the worker thread onto the main thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Assigned only in executeCheckAccessTokenFacebook, just before the one call to
     * executeUpdateAccessToken; that method's success callback writes the new Facebook token
     * through this field, so it must be set first.
     */
    private PreferenceUtil mPreferenceUtil;

    /**
     * Action of the most recently delivered intent. It selects the branch in onHandleIntent and is
     * read again in the profile-matches onFinish callback, where it decides the follow-up fetches,
     * so the value used there is whatever the field holds when that reply finishes, not
     * necessarily the action that started the chain.
     */
    private int mAction;

    /**
     * Reported in every sendResult broadcast. The profile request sets it true after parsing a new
     * profile and false when the reply parses to nothing or the call fails; until then it keeps
     * the value from this instance's previous request, or false.
     */
    private boolean isProfileChanged = false;
    /**
     * Set true by actions 18 and 21 and false by 3, 5, 9, 11 and 12 (for the latter four only when
     * the shared gate accepts); any other action keeps the previous value. sendResult copies it
     * into each result broadcast.
     */
    private boolean isReceiveNotification = false;

    private long countTime = 0;

    /**
     * Android instantiates services through their public no-argument constructor; this one names
     * the IntentService worker thread.
     */
    public SynchronizeDataService() {
        super("SynchronizeDataService");
    }

    public SynchronizeDataService(String name) {
        super(name);
    }

    /**
     * This IntentService is sequential call, each time call deliver an intent.
     */
    @Override
    protected void onHandleIntent(final Intent inputIntent) {
    	// An intent that is null or has no extras is ignored before any state changes, so mAction
    	// and both flags keep their previous values.
    	Bundle extras = inputIntent == null ? null : inputIntent.getExtras();
		if (extras == null)	return;
		// getInt returns 0 for a missing key, and no case handles 0, so such an intent does
		// nothing.
		mAction = extras.getInt("action");

		// Most branches post a Runnable and return at once; the Runnable reads the captured extras
		// later on the main thread. Branches that only hide the loader call DialogUtils directly
		// from the worker thread.
		switch (mAction) {
            // Actions 5, 9, 11 and 12 share one gate, isWithinIntervalForFire. An accepted request
            // starts the full chain at the Facebook token check and, at the profile-matches
            // finish, adds a questions fetch; a rejected one only hides the loader one second
            // later.
            case 5:
            case 9:
            case 11:
            case 12:
                if(isWithinIntervalForFire()){
                    isReceiveNotification = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            executeCheckAccessTokenFacebook();
                        }
                    });
                }else{
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.hideProgressLoading();
                        }
                    }, 1000);
                }
				return;

            // Action 3 runs the same token check and profile chain without the shared gate, though
            // executeGetProfile still applies its own five-second throttle. Action 3 is not in the
            // profile-matches follow-up switch, so no questions are fetched for it.
            case 3:
                isReceiveNotification = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeCheckAccessTokenFacebook();
                    }
                });
                return;

            // Foreground notification: skips the token check and goes straight to the profile
            // fetch with the notification flag set. When the chain reaches the profile-matches
            // finish, action 18 also pulls QA conversations page 1, chat conversations and date
            // proposals.
            case 18:
                Log.e(this.getClass(), "ACTION_RECEIVE_NOTIFICATION_IN_FOREGROUND");
                isReceiveNotification=true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetProfile();
                    }
                });
                return;

            // Action 21 asks only for profile matches, without the profile fetch, yet flags its
            // result broadcasts as notification-driven.
            case 21:
                isReceiveNotification = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetProfileMatches();
                    }
                });
                return;

            // These four reuse whatever notification flag the previous intent left. After the
            // matches reply finishes, 58 adds a chat conversation fetch, 59 a date proposal fetch,
            // and 29 and 57 nothing more.
            case 29:
            case 57:
            case 58:
            case 59:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetProfileMatches();
                    }
                });
                return;
            // Action 22 is limited by the questions gate to one accepted request per five seconds;
            // when accepted, the session's questions update marker is cleared before the fetch.
            // Questions fetched in the profile-matches chain do not pass this gate.
            case 22:
                if(QuestionFrequentRequest()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UserSession.getSession().setUpdateOnQuestions(null);
                            executeGetQuestions();
                        }
                    });
                }else{
                    DialogUtils.hideProgressLoading();
                }
                return;
            // Action 8 passes through the profile-matches gate and, once accepted, zeroes every
            // throttle timestamp, that gate's own included, so the next request of any kind is let
            // through.
            case 8:
                Log.d(this.getClass(),"ACTION_RESTORE_CACHE");
                if(matchProfileFrequentRequest()) {
                    clearTimeSign();
                    // With a session already in memory the result is 19 and the cache is not read;
                    // otherwise getCache decides between result 4 on success and 6 on failure.
                    if (!UserSession.getSession().isEmpty()) {
                        Log.d(SynchronizeDataService.class,"UserSession is exist");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sendResult(19);
                            }
                        });
                    } else {
                        Log.d(SynchronizeDataService.class,"UserSession is not exist, we restore from cache");
                        // Restore from cache
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (UserSession.getSession().getCache()) {
                                    Log.d(SynchronizeDataService.class, "Get cache success, show screen");
                                    sendResult(4);
                                } else {
                                    Log.d(SynchronizeDataService.class, "Get cache fail, show screen");
                                    sendResult(6);
                                }
                            }
                        });

                    }
                }else{
                  DialogUtils.hideProgressLoading();
                }
                return;
            // Action 7 writes the in-memory session to its cache on the main thread and broadcasts
            // nothing.
            case 7:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UserSession.getSession().setCache();
                    }
                });
                return;

            case 51:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetInterests();
                    }
                });
                return;

            // Action 25 fetches date proposals with no throttle, while action 24 below goes
            // through the five-second date-proposal gate and only hides the loader when rejected.
            case 25:
                Log.d(this.getClass(),"get dateproposal by id");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetDateProposal();
                    }
                });
                return;
            case 24:
                if(dateProposalFrequentRequest()) {
                    Log.d(this.getClass(), "get dateproposal");
                    Log.e(this.getClass(), "<DB> Service call get proposal");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            executeGetDateProposal();
                        }
                    });
                }else{
                    DialogUtils.hideProgressLoading();
                }
                return;

            case 50:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetSpark();
                    }
                });
                return;

            // The four purchase extras are read when the Runnable runs. The subscription flag key
            // is spelled is_subsciption, so senders must use that exact spelling; an absent key
            // reads as false.
            case 49:
                 mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadPurchaseResult(extras.getString("sku_info"), extras.getString("sku_Id"), extras.getString("sku_order_id"), extras.getBoolean("is_subsciption"));
                        }
                 });
                 return;

            // Spark purchases carry only the receipt text and order id; unlike action 49, nothing
            // on this path logs revenue.
            case 40:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadPurchaseBySparkResult(extras.getString("sku_info"), extras.getString("sku_order_id"));
                    }
                });
                return;

            // Searches by group name and distance, both passed as strings; the outcome arrives as
            // data-change broadcast 33, or 31 when the reply has no result or the call fails.
            case 33:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeSearchDateActivityByDistance(extras.getString("dateactivitygroup_name"), extras.getString("search_distance"));
                    }
                });

                return;

            // Same as action 33 but keyed by the dateactivitygroup_near extra; success broadcasts
            // 34, and the failure code is the same 31.
            case 34:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeSearchDateActivityByNearAndDistance(extras.getString("dateactivitygroup_near"), extras.getString("search_distance"));
                    }
                });

                return;

            // Loads the date activity groups, replacing the session's map only when the reply
            // carries a result.
            case 23:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetDateActivityGroup();
                    }
                });

                return;

            case 56:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetChatConversations();
                    }
                });
                // From here on cases end with break rather than return; since nothing follows the
                // switch, both leave the method the same way.
                break;

            // QA conversations are always requested from page 1, and this path has no throttle.
            case 55:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetQAConversations(1);
                    }
                });
                break;

            case 37:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetProduct();
                    }
                });
                break;
            // Action 54 makes no network call: it is echoed straight back as a result broadcast
            // from the worker thread, which LocalBroadcastManager permits.
            case 54:
                sendResult(54);
                break;
            case 36:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeAnswerableQuestionIds();
                    }
                });
                break;

            // Sends pending referral metadata; executeSendRefer itself returns early when there is
            // none or no profile is loaded.
            case 47:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeSendRefer();
                    }
                });
                break;
            case 46:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetPotentialMatches();
                    }
                });
                break;
            // A block-status change is dropped while a previous one is still updating the cache.
            // Otherwise the matching cached entry gets the new flag and the profile is refetched,
            // which, if the profile throttle lets it through, reloads matches, potential matches
            // and interests.
            case 48:
                if(!isUpdatingCache){
                    Log.e(this.getClass(),"ACTION_BLOCK_STATUS_CHANGED");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProfileMatchCache(extras.getString("ProfileMatchID"),extras.getBoolean("isblocked"));
                            executeGetProfile();
                        }
                    });
                }
                break;
		}
    }

    /**
     * Finds the cached match whose id equals the given one, sets its blocked flag, and stops at
     * the first hit. EventBus always receives a ProfileMatchModel: the updated entry, or a newly
     * constructed instance when no match has that id, so subscribers must handle both.
     */
    private void updateProfileMatchCache(String id, boolean isblocked)
    {        
        isUpdatingCache = true;
        ProfileMatchModel matchedUser = new ProfileMatchModel();
        for (Map.Entry<String, ProfileMatchModel> entry : UserSession.getSession().getProfileMatches().entrySet()){
            if(entry.getValue().getId().equals(id))
            {
                if (isblocked) {
                    entry.getValue().setbBlocked(true);
                } else {
                    entry.getValue().setbBlocked(false);
                }
                matchedUser = entry.getValue();
                break;
            }
        }
        // The flag is cleared before the post, so EventBus subscribers already see it false.
        isUpdatingCache = false;
        EventBus.getDefault().post(matchedUser);
    }

    /**
     * Data-change broadcasts carry only the action code, without the notification and profile
     * flags that sendResult adds.
     */
    private void sendDataResult(int key) {
        Intent intent = new Intent("intent_action_data_change");
        intent.putExtra("action", key);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * This function of send result.
     */
    private void sendResult(int key) {
        // Every result broadcast snapshots the two instance flags as they are at send time; a
        // later request on this instance can change them before the next send.
        Intent intent = new Intent("intent_action_handle_result");
        intent.putExtra("action", key);
        intent.putExtra("is_receive_notification", isReceiveNotification);
        intent.putExtra("is_profile_changed", isProfileChanged);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * This function of check status facebook.
     */
    private void executeCheckAccessTokenFacebook() {
        // Fetched again on each call so the field is set before executeUpdateAccessToken can need
        // it in its callback.
        mPreferenceUtil = PreferenceUtil.getInstance(getApplicationContext());

        // The token is compared only for Facebook logins. With no current SDK token the stored
        // value is compared to an empty string, so a non-empty stored token still calls
        // executeUpdateAccessToken, which then returns at once for lack of a token.
        if(UserSession.facebookLoginFlag){
            Log.d(SynchronizeDataService.class, "check_access_token_facebook");
            if (!mPreferenceUtil.getAccessToken().equals(AccessToken.getCurrentAccessToken()==null ? "" : AccessToken.getCurrentAccessToken().getToken())) executeUpdateAccessToken();
        }
        // The profile fetch starts right away and does not wait for a token update to finish.
        executeGetProfile();
    }

    /**
     * This function of get profile data.
     */
    private void executeGetProfile() {
        // Rejected when the last accepted profile fetch was at most five seconds ago; then the
        // loader is hidden a second later and none of the onFinish follow-ups (matches, potential
        // matches, interests) run either.
        if (!profileFrequentRequest()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.hideProgressLoading();
                }
            }, 1000);
            return;
        }
        final long startTime=System.currentTimeMillis();
        Log.e(this.getClass(), "<Robin Test> : executeGetProfile");

        Log.d(SynchronizeDataService.class, "get_profile");
        // The profile's last update marker is sent when a profile is loaded, otherwise null. A
        // reply that parseProfileData turns into null is treated as no new profile rather than as
        // an error.
        LolaRestClient.getProfile(UserSession.getSession().getProfileId(), UserSession.getSession().getAuthenticate(),  (UserSession.getSession().getUserProfile()==null? null : UserSession.getSession().getUserProfile().getUpdatedOnForUo()), new CheckableAsyncHttpResponseHandler(AppApplication.get()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                Log.i(this.getClass(),"success+ get profile");
                super.onSuccess(statusCode, headers, responseBody);
                if(responseBody != null){
                    String profile = responseBody.toString();
                    Log.i(SynchronizeDataService.class, "executeGetProfile:" + profile);
                }
                // The reply is logged before the stop check, so it shows in the log even when the
                // rest is skipped.
                if (isStop()) return;
                ProfileModel profileModel = JSONConvert.parseProfileData(responseBody);
                if (profileModel != null) {
                    UserSession.getSession().setLanguage(profileModel.getLanguage());
                    // needTrackedApproved is read from the top-level reply body, not from the
                    // parsed profile model.
                    UserSession.getSession().setNeedTrackedApproved(JSONUtil.getBoolean(responseBody, "needTrackedApproved"));
                    if (!UserSession.getSession().isNeedTrackedApproved())
                    {
                        //if the NeedTrackedApproved == false We reset profile logged.
                        Key.isProfileLogged = false;
                    }
                    Log.d(SynchronizeDataService.class, "new profile data");

                    Log.e(MainActivity.class,profileModel.getId());
                    // The new profile is stored before refreshSpark runs, so the incoming
                    // remainSparks is compared with the count in the freshly parsed profile.
                    // Example: parsed profile holds "3" and remainSparks is "3", so no broadcast
                    // 52; with an empty count in the parsed profile the value is set and 52 is
                    // sent.
                    UserSession.getSession().setUserProfile(profileModel);

                    refreshSpark(JSONUtil.getString(responseBody, "remainSparks"));

                    // save user profile cache
                    UserSession.getSession().saveUserProfileCache();

                    // refreshSpark above has already sent its broadcast 52, if any, with the
                    // previous value of this flag; later ones such as result 10 after the
                    // questions fetch carry true.
                    isProfileChanged = true;

                    // send user refer to API
                    if (!UserSession.getSession().getBranchMetaData().isEmpty()){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                executeSendRefer();
                            }
                        });
                    }
                    // getProfileDataSuccess is posted here only when a new profile was parsed; the
                    // profile-matches reply posts the same event again when it carries data.
                    EventBus.getDefault().post(MessageEvent.getProfileDataSuccess);


                } else {
                    Log.d(SynchronizeDataService.class, "no new profile data");
                    isProfileChanged = false;
                }
            }

            // A failed profile call marks the profile unchanged and posts getHomeDataFail, yet
            // onFinish still starts the follow-up fetches.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject responseBody) {
                Log.d(SynchronizeDataService.class, "onFailure + get profile");
                super.onFailure(statusCode, headers, throwable, responseBody);
                if (isStop()) return;
                Log.d(SynchronizeDataService.class, "no new profile data");
                isProfileChanged = false;
                EventBus.getDefault().post(MessageEvent.getHomeDataFail);

            }

            // onFinish is reached on success and failure alike, so matches, potential matches and
            // interests are requested whatever the profile call returned, each in its own post.
            // Since onFinish can precede the JSON success callback, these posts are not ordered
            // after the new profile is stored.
            @Override
            public void onFinish() {
                Log.d(SynchronizeDataService.class, "onfinish + get profile");
                super.onFinish();
                long countTime = System.currentTimeMillis() - startTime;
                Log.e(this.getClass(), "<Robin Test> : finishGetProfile Spend: " + countTime);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetProfileMatches();
                    }
                });
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetPotentialMatches();
                    }
                });
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetInterests();
                    }
                });

                ((AppApplication) getApplication()).isEnableNotificationAndGPS();
            }
        });
    }

    /**
     * Fetches the ids of questions the user may answer. Data-change 36 goes out from both the
     * success and failure paths, and from neither when the handler reports isStop.
     */
    protected void executeAnswerableQuestionIds() {
        Log.d(this.getClass(), "AnswerableQuestionIds");
        final long startTime=System.currentTimeMillis();
        Log.e(this.getClass(), "<Robin Test> : executeAnswerableQuestionIds");
        LolaRestClient.getAnswerableQuestionIds(UserSession.getSession().getProfileId(),  UserSession.getSession().getAuthenticate(), new CheckableAsyncHttpResponseHandler(AppApplication.get()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (isStop()) return;
                if (responseBody!=null) {
                    String result = JSONUtil.getString(responseBody, "result");

                    // String.replace swaps every occurrence of the literal three-character text
                    // "[[]" for "[{]" and "[]]" for "[}]" before the text is turned into a list;
                    // for example "a[[]b" becomes "a[{]b".
                    result = result.replace("[[]","[{]");
                    result = result.replace("[]]","[}]");
                    List<String> resultList = JSONUtil.convertJsonToList(result);

                    // A null or empty list leaves the previous ids and their cache as they were,
                    // so an empty reply never clears them.
                    if(resultList != null && !resultList.isEmpty()){
                        UserSession.getSession().setAnswerableIds(resultList);
                        UserSession.getSession().saveAnswerableIdsCache();
                    } else {
                       Log.e(this.getClass(),"list is null");
                    }
                }
                // Sent once the ids are stored: the JSON is parsed on its own thread, so onFinish
                // can come before onSuccess.
                sendDataResult(36);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject responseBody) {
                super.onFailure(statusCode, headers, throwable, responseBody);
                if (isStop()) return;
                sendDataResult(36);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                long countTime = System.currentTimeMillis() - startTime;
                Log.e(this.getClass(), "<Robin Test> : finishAnswerableQuestionIds Spend: " + countTime);
            }
        });

    }
    /**
     * This function of get profile match.
     */
    private void executeGetProfileMatches() {

        // The gate only decides whether the loader is hidden first; the request below is sent in
        // both cases, and an accepted check moves the gate's timestamp.
        if(!matchProfileFrequentRequest()) {
            DialogUtils.hideProgressLoading();
        }
        final String profileID = UserSession.getSession().getProfileId();
        final String authenticate = UserSession.getSession().getAuthenticate();
        Log.e(this.getClass(),"<Robin Test> : executeGetProfileMatches");
        final long startTime=System.currentTimeMillis();
        String updateOn;
        // An empty stored marker is sent as null. After a merge the marker from the reply is
        // stored, so the next call sends that one.
        if (StringUtil.isEmpty(UserSession.getSession().getUpdateOnProfileMatches())) {
            updateOn = null;
        } else {
            updateOn = UserSession.getSession().getUpdateOnProfileMatches();
        }
        Log.e(this.getClass() , (updateOn == null) ? "null" : updateOn);

        LolaRestClient.getProfileMatches(profileID, authenticate, updateOn, new CheckableAsyncHttpResponseHandler(AppApplication.get()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // A stopped handler still gets the loader hidden before returning.
                if (isStop()) {
                    DialogUtils.hideProgressLoading();
                    return;
                }
                if (responseBody != null) {
                    boolean hasMatch = false;
                    if (responseBody.has("result")) {
                        hasMatch = true;
                    }
                    boolean hasUpdateOn = false;
                    if (responseBody.has("updatedOn")) {
                        hasUpdateOn = true;
                    }

                    boolean hasPoints = false;
                    if (responseBody.has("Global")){
                        hasPoints = true;
                    }

                    // The reply counts as carrying data when it has any of result, updatedOn or
                    // Global. Example: a reply with only Global updates the stored points and
                    // still posts both events even if its match list parses empty; a reply with
                    // none of the three only hides the loader.
                    if (hasMatch || hasUpdateOn || hasPoints) {
                        PointModel points = JSONConvert.parseGlobalPoints(responseBody);
                        if(points != null){
                            PreferenceUtil.getInstance(getApplicationContext()).setGlobalPoints(points);
                        }
                        // Every reconnectPurchasable field is read before any setter runs, so a
                        // missing object or key skips all five settings and keeps the earlier
                        // ones; the exception is swallowed. The stored price joins symbol and
                        // amount, e.g. "$" and "4.99" give "$4.99".
                        try {
                            JSONObject conversationResponse = responseBody.getJSONObject("reconnectPurchasable");
                            String price = conversationResponse.getString("price");
                            String currencySymbol = conversationResponse.getString("currencySymbol");
                            String confirmDialogMessage = conversationResponse.getString("confirmDialogMessage");
                            String confirmDialogTitle = conversationResponse.getString("confirmDialogTitle");
                            String storeId = conversationResponse.getString("storeId");
                            String purchasableId = conversationResponse.getString("id");
                            UserSession.getSession().setReconnectConfirmDialogMessage(confirmDialogMessage);
                            UserSession.getSession().setReconnectConfirmDialogTitle(confirmDialogTitle);
                            UserSession.getSession().setReconnectPurchasableID(purchasableId);
                            UserSession.getSession().setReconnectStoreID(storeId);
                            UserSession.getSession().setReconnectPrice(currencySymbol + price);
                        }catch (Exception e){

                        }

                        ProfileMatchesResponseModel matchProfileModels = JSONConvert.parseListProfileMatches(responseBody, profileID);
                        List<ProfileMatchModel> profileMatchModels = matchProfileModels.getProfileMatchModels();
                        // Only a non-empty list is merged, so the update marker, the order and the
                        // cache are left alone when the reply has no matches.
                        if (profileMatchModels != null && profileMatchModels.size() > 0) {
                            mergeProfileMatches(matchProfileModels, profileMatchModels);
                        }
                        EventBus.getDefault().post(MessageEvent.getProfileDataSuccess);
                        EventBus.getDefault().post(MessageEvent.profileDeactiveOrActive);
                    } else {
                        Log.d(SynchronizeDataService.class, "no new profile matches data");
                        DialogUtils.hideProgressLoading();
                    }

                }
            }

            // The failure event is posted before the stop check, so subscribers get it even for a
            // stopped handler.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject responseBody) {
                super.onFailure(statusCode, headers, throwable, responseBody);
                EventBus.getDefault().post(MessageEvent.getHomeDataFail);
                if (isStop()) return;
            }

            // onFinish sends data-change 29 on every outcome, then continues by the current
            // mAction: questions for 5, 9, 11 and 12; QA page 1, chat and date proposals for 18;
            // chat for 58; date proposals for 59. Other actions, including 3, 21 and 48, end the
            // chain here. These calls run directly in the callback rather than through mHandler.
            @Override
            public void onFinish() {
                super.onFinish();
                long countTime = System.currentTimeMillis() - startTime;
                Log.e(this.getClass(),"<Robin Test> : finishGetProfileMatches Spend: "+countTime);
                sendDataResult(29);
                switch (mAction) {
                    case 5:
                    case 9:
                    case 11:
                    case 12:
                        executeGetQuestions();
                        break;
                    case 18:
                        executeGetQAConversations(1);
                        executeGetChatConversations();
                        executeGetDateProposal();
                        break;

                    case 58:
                        executeGetChatConversations();
                        break;
                    case 59:
                        executeGetDateProposal();
                        break;
                }
            }
        });
    }

    /**
     * Entries from the reply overwrite by id and ids absent from the reply stay, so the map never
     * loses entries here; then the reply's marker is stored, the map reordered and the whole map
     * written to cache.
     */
    private void mergeProfileMatches(ProfileMatchesResponseModel matchProfileModels, List<ProfileMatchModel> profileMatchModels) {
        for (ProfileMatchModel profileMatchModel : profileMatchModels) {
                UserSession.getSession().getProfileMatches().put(profileMatchModel.getId(), profileMatchModel);
        }
        // Set update on
        UserSession.getSession().setUpdateOnProfileMatches(matchProfileModels.getUpdateOn());
        // Sorting follows the put loop so new entries are placed by createdOn too, and the cache
        // write comes last so it stores the sorted map.
        sortProfileMatchByCreatedOn();

        // save ListProfile of ProfileMatchModel to cache
        UserSession.getSession().saveProfileMatchCache();
    }

    /**
     * Copies the matches to a list, empties the session map and refills it in descending createdOn
     * order, so when the map keeps insertion order the newest match comes first.
     */
    private void sortProfileMatchByCreatedOn() {
        List<ProfileMatchModel> tmpProfileMatchModelList = new ArrayList<ProfileMatchModel>();
        tmpProfileMatchModelList.addAll(UserSession.getSession().getProfileMatches().values());
        int tmpListSize = tmpProfileMatchModelList.size();
        UserSession.getSession().getProfileMatches().clear();
        // Pairwise swaps: for each position i, any later entry with a larger createdOn is swapped
        // in. Example: createdOn 10, 30, 20 becomes 30, 10, 20 at i=0, then 30, 20, 10 at i=1. Ten
        // matches take 45 comparisons.
        for (int i = 0; i < tmpListSize - 1; i++) {

            for (int j = i + 1; j < tmpListSize; j++) {
                if (tmpProfileMatchModelList.get(i).getCreatedOn() < tmpProfileMatchModelList.get(j).getCreatedOn()) {
                    ProfileMatchModel temp = tmpProfileMatchModelList.get(i);
                    tmpProfileMatchModelList.set(i, tmpProfileMatchModelList.get(j));
                    tmpProfileMatchModelList.set(j, temp);
                }
            }
        }
        for (ProfileMatchModel model: tmpProfileMatchModelList) {
            UserSession.getSession().getProfileMatches().put(model.getId(), model);
        }
    }

    /**
     * This function of get data conversation.
     */
    private void executeGetChatConversations() {

        // Chat conversations are throttled to one request per three seconds; a rejected call hides
        // the loader and sends nothing.
        if(!chatConverstationFrequentRequest()) {
            DialogUtils.hideProgressLoading();
            return;
        }
        Log.e(SynchronizeDataService.class, "get_conversationChat");
        LolaRestClient.getListConversationChat(UserSession.getSession().getProfileId(), UserSession.getSession().getAuthenticate(), (StringUtil.isEmpty(UserSession.getSession().getUpdateOnChatConversations()) ? null : UserSession.getSession().getUpdateOnChatConversations()), new CheckableAsyncHttpResponseHandler(AppApplication.get()) {
            // This String overload posts the success event and logs the text without changing the
            // session.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                EventBus.getDefault().post(MessageEvent.getChatConversationSuccess);
                Log.e(SynchronizeDataService.class, "get_conversation:responseBody=" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (responseBody != null) {
                    boolean containsResult = false;
                    if (responseBody.has("result")) {
                        containsResult = true;
                    }
                    boolean containsUpdateOn = false;
                    if (responseBody.has("updatedOn")) {
                        containsUpdateOn = true;
                    }
                    // The list is merged, cached and its marker stored before the success event,
                    // so a subscriber handling the event reads the updated session. A reply with
                    // neither result nor updatedOn, or a null body, posts the fail event.
                    if (containsResult || containsUpdateOn) {
                        List<ConversationModel>  conversationModels = JSONConvert.parseListConversation(responseBody);

                        // merge new chat conversation list with old chat conversation list
                        mergeChatConversation(conversationModels);

                        // save the chat conversation to cache
                        UserSession.getSession().saveChatConversationCache();

                        // set update on
                        String updateOn = JSONConvert.parseUpdateOn(responseBody);
                        UserSession.getSession().setUpdateOnChatConversations(updateOn);

                        // send result to update UI
                        EventBus.getDefault().post(MessageEvent.getChatConversationSuccess);
                    } else {
                        Log.d(SynchronizeDataService.class, "no new conversation data");
                        EventBus.getDefault().post(MessageEvent.getChatConversationFail);
                    }

                } else {
                    Log.d(SynchronizeDataService.class, "get_conversation_fail");
                    EventBus.getDefault().post(MessageEvent.getChatConversationFail);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject responseBody) {
                super.onFailure(statusCode, headers, throwable, responseBody);
                EventBus.getDefault().post(MessageEvent.getChatConversationFail);
                if (isStop()) return;
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * This function of get data QA discusstion.
     */
    private void executeGetQAConversations(int page) {

        // No throttle applies here; page selects which page of QA conversations to load, and every
        // caller in this service passes 1.
        Log.e(SynchronizeDataService.class, "executeGetQAConversations");
        LolaRestClient.getListConversationQA(UserSession.getSession().getProfileId(), UserSession.getSession().getAuthenticate(),
                StringUtil.isEmpty(UserSession.getSession().getUpdateOnQAConversations()) ? null : UserSession.getSession().getUpdateOnQAConversations(),
                page, new CheckableAsyncHttpResponseHandler(AppApplication.get()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                super.onSuccess(statusCode, headers, responseString);
                EventBus.getDefault().post(MessageEvent.getQaConversationSuccess);
                Log.e(SynchronizeDataService.class, "get_conversation_qa:responseBody=" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {

                super.onSuccess(statusCode, headers, responseObject);
                if (isStop()) {
                    DialogUtils.hideProgressLoading();
                    return;
                }
                if (responseObject != null) {

                    List<ConversationModel> conversationModelList = JSONConvert.parseListConversation(responseObject);

                    // Unlike chat, the QA map is emptied first, so after the merge it holds
                    // exactly this reply's conversations; only a second occurrence of an id within
                    // the same reply takes the update path.
                    UserSession.getSession().getQAConversations().clear();
                    mergeQAConversation(conversationModelList);

                    // save the qa discussion to cache
                    UserSession.getSession().saveQAConversationCache();

                    // save the qa questions to cache
                    Map<String, QuestionModel> questionModelMap = JSONConvert.parseListQuestions(responseObject);
                    // Questions from the reply are added by key to the QA question map; keys not
                    // in the reply stay, and the cache is written even when none arrived.
                    if(questionModelMap.size()>0) {
                        for (Map.Entry<String, QuestionModel> entry : questionModelMap.entrySet()) {
                            UserSession.getSession().getQaQuestions().put(entry.getKey(), entry.getValue());
                        }
                    }

                    UserSession.getSession().saveQAQuestionCache();

                    // set update on
                    EventBus.getDefault().post(MessageEvent.getQaConversationSuccess);
                    String updateOn = JSONConvert.parseUpdateOn(responseObject);
                    UserSession.getSession().setUpdateOnQAConversations(updateOn);
                } else {
                    Log.d(SynchronizeDataService.class, "get_conversation_fail");
                    EventBus.getDefault().post(MessageEvent.getQaConversationFail);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject responseObject) {

                super.onFailure(statusCode, headers, throwable, responseObject);
                EventBus.getDefault().post(MessageEvent.getQaConversationFail);
                if (isStop()) return;
            }

            @Override
            public void onFinish() {

                super.onFinish();
            }
        });
    }

    /*
     * Get user interests.
	 */
    private void executeGetInterests() {

        // Interests carry no throttle and are fetched after every accepted profile fetch and for
        // action 51.
        final String profileID = UserSession.getSession().getProfileId();
        final String authenticate = UserSession.getSession().getAuthenticate();

        final long startTime=System.currentTimeMillis();
        Log.e(this.getClass(),"<Robin Test> : executeGetInterests");

        String updateOnInterests;
        // The marker is turned into text with String.valueOf. When the session's interest map is
        // empty, null is sent even if a marker is stored.
        if (UserSession.getSession().getUpdateOnInterests() == null) {
            updateOnInterests = null;
        } else {
            updateOnInterests = String.valueOf(UserSession.getSession().getUpdateOnInterests());
        }
        LolaRestClient.getInterests(
                profileID,
                authenticate, UserSession.getSession()
                        .getInterestMap().isEmpty() ? null : updateOnInterests,
                new CheckableAsyncHttpResponseHandler(AppApplication.get()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject jsonResponseObject) {
                super.onSuccess(statusCode, headers, jsonResponseObject);
                if (isStop()) return;

                if (jsonResponseObject != null) {
                    boolean containsResult = jsonResponseObject
                            .has("result");
                    boolean containsUpdateOn = jsonResponseObject
                            .has("updatedOn");

                    // Contain interest data
                    if (containsResult || containsUpdateOn) {
                        Log.d(LolaRestClient.class, jsonResponseObject.toString());
                        String newUpdateOn = JSONConvert
                                .parseUpdateOn(jsonResponseObject);
                        // parseInterests is called only for its effect; anything it returns is
                        // ignored here, and this method itself stores only the marker.
                        JSONConvert.parseInterests(jsonResponseObject);
                        UserSession
                                .getSession()
                                .setUpdateOnInterests(newUpdateOn);
                        Log.d(LolaRestClient.class, "get questions data");

                    } else {
                        Log.d(LolaRestClient.class, "no new interests data");
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (isStop()) return;
            }

            @Override
            public void onFinish() {
                long countTime = System.currentTimeMillis() - startTime;
                Log.e(this.getClass(), "<Robin Test> : finishGetInterests Spend: " + countTime);
                super.onFinish();
            }

        });
    }

    /**
     * This function of get data question from server.
     */
    private void executeGetQuestions() {

        // Fetches question groups with four empty-string filter arguments. onFinish sends result
        // 10 on every outcome; a failure also posts getHomeDataFail, while a reply without result
        // leaves the question maps untouched.
        Log.d(SynchronizeDataService.class, "get_questions");
        final String profileID = UserSession.getSession().getProfileId();
        final String authenticate = UserSession.getSession().getAuthenticate();
        final long startTime=System.currentTimeMillis();
        Log.e(this.getClass(), "<Robin Test> : executeGetQuestions");

        LolaRestClient.getUGCQuestion(profileID, authenticate,
                "",
                "",
                "",
                "",
                new CheckableAsyncHttpResponseHandler(AppApplication.get()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jsonResponseObject) {
                        super.onSuccess(statusCode, headers,
                                jsonResponseObject);
                        if (isStop()) return;

                        if (jsonResponseObject != null) {
                            boolean containsResult = jsonResponseObject
                                    .has("result");
                            Log.d(LolaRestClient.class, jsonResponseObject.toString());

                            // Only result triggers a merge; unlike the other fetches, no update
                            // marker is read or stored here.
                            if (containsResult) {
                                // Map question list with key is groupID
                                Map<String, QuestionGroup> questionListMap = JSONConvert.parseListQuestionGroups(jsonResponseObject);
                                // merge all to UserSession.getSession().getQuestionGroup()
                                mergeQuestionGroup(questionListMap);
                            }
                            Log.d(LolaRestClient.class, "get questions data");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        EventBus.getDefault().post(MessageEvent.getHomeDataFail);
                        if (isStop()) return;
                    }

                    @Override
                    public void onFinish() {
                        long countTime = System.currentTimeMillis() - startTime;
                        Log.e(this.getClass(), "<Robin Test> : finishGetQuestions Spend: " + countTime);
                        super.onFinish();
                        // Result 10 carries the flags as they stand at finish time, so it reports
                        // isProfileChanged from the latest profile reply on this instance.
                        sendResult(10);

                    }

                });
    }

    /**
     * Rebuilds the flat question map from this reply's groups only: it is cleared first, so
     * questions of groups missing from the reply drop out of it while those groups stay in the
     * group map. Example: cached groups A and B, reply with only B; afterwards the group map holds
     * A and the new B, the question map only B's questions. An empty reply changes nothing and
     * writes no cache.
     */
    private void mergeQuestionGroup(Map<String, QuestionGroup> questionListMap){
        if (questionListMap == null || questionListMap.size() == 0) return;
        Iterator<String> it = questionListMap.keySet().iterator();
        Map<String, QuestionGroup> questionListCache = UserSession.getSession().getQuestionGroup();
        UserSession.getSession().getQuestionMap().clear();
        while (it.hasNext()) {
            String key = it.next();
            QuestionGroup newGroup = questionListMap.get(key);
            // Merge to exist map
            if (questionListCache.containsKey(key)) {
                for (String questionKey : newGroup.questionModels.keySet()) {
                    newGroup.questionModels.put(questionKey, newGroup.questionModels.get(questionKey));
                }
            }
            // The question map ends as a flat index of every group's questions. The group map keeps
            // every group, each replaced whole by its newest version.
            UserSession.getSession().getQuestionMap().putAll(newGroup.questionModels);
            questionListCache.put(key, newGroup);
        }

        UserSession.getSession().saveQuestionsCache();
    }

    /**
     * This function of search date activity by distance
     *
     */
    private void executeSearchDateActivityByDistance(String dateActivityGroupName, String distance) {
        // On a reply with result, the parsed groups replace the session's search result and
        // data-change 33 goes out. A reply without result, or a failed call, sends 31; a null
        // success body, or a stopped handler on success, sends nothing.
        Log.d(SynchronizeDataService.class, "get_DateActivity group");

        LolaRestClient.searchDateActivityByDistance(
                UserSession.getSession().getProfileId(),
                UserSession.getSession().getAuthenticate(),
                dateActivityGroupName,
                distance,
                new CheckableAsyncHttpResponseHandler(AppApplication.get()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        if (isStop()) return;

                        if (response != null) {
                            Log.e(SynchronizeDataService.class, response.toString());
                            boolean containsResult = response.has("result");
                            if (!containsResult) {
                                Log.d(SynchronizeDataService.class, "no new DateActivity data");
                                sendDataResult(31);
                                return;
                            }
                            UserSession.getSession().setSearchResultOfDateActivity(
                                    JSONConvert.parseDateActivityGroup(response)
                            );
                            sendDataResult(33);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                        sendDataResult(31);
                        super.onFailure(statusCode, headers, throwable, error);
                        if (isStop()) return;
                    }

                });
    }

    /**
     * This function of search date activity by near
     *
     */
    private void executeSearchDateActivityByNearAndDistance(String idProperty, String distance) {
        // Mirrors the distance search with a place argument; success sends 34, while no result or
        // failure sends the shared 31.
        Log.d(SynchronizeDataService.class, "get_DateActivity group");

        LolaRestClient.searchDateActivityByNearAndDistance(
                UserSession.getSession().getProfileId(),
                UserSession.getSession().getAuthenticate(),
                idProperty,
                distance,
                new CheckableAsyncHttpResponseHandler(AppApplication.get()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        if (isStop()) return;

                        if (response != null) {
                            Log.e(SynchronizeDataService.class, response.toString());
                            boolean containsResult = response.has("result");
                            if (!containsResult) {
                                Log.d(SynchronizeDataService.class, "no new DateActivity data");
                                sendDataResult(31);
                                return;
                            }
                            UserSession.getSession().setSearchResultOfDateActivity(
                                    JSONConvert.parseDateActivityGroup(response)
                            );
                            sendDataResult(34);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                        super.onFailure(statusCode, headers, throwable, error);
                        sendDataResult(31);
                        if (isStop()) return;
                    }

                });
    }

    /**
     * This function of get date activity group
     *
     */
    private void executeGetDateActivityGroup() {
        // Both data-change 23 and the ACTION_GET_DATEACTIVITY_GROUP event are sent after a reply
        // without result, after a merge, and after a failure even if the handler is stopped; a
        // null success body or a stopped handler on success sends neither.
        Log.d(SynchronizeDataService.class, "get_DateActivity group");

        LolaRestClient.getDateActivityGroup(
                UserSession.getSession().getProfileId(),
                UserSession.getSession().getAuthenticate(),
                new CheckableAsyncHttpResponseHandler(AppApplication.get()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        if (isStop()) return;

                        if (response != null) {
                            Log.e(SynchronizeDataService.class, response.toString());
                            boolean containsResult = response.has("result");
                            if (!containsResult) {
                                Log.d(SynchronizeDataService.class, "no new DateActivity data");
                                sendDataResult(23);
                                EventBus.getDefault().post(MessageEvent.ACTION_GET_DATEACTIVITY_GROUP);
                                return;
                            }
                            Map<String, DateActivityGroup> dateactivitykeygetlist = JSONConvert.parseListDateActivityGroups(response);
                            mergeDateActivityGroup(dateactivitykeygetlist);
                            UserSession.getSession().saveDateActivityGroupCache();
                            sendDataResult(23);
                            EventBus.getDefault().post(MessageEvent.ACTION_GET_DATEACTIVITY_GROUP);

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                        sendDataResult(23);
                        EventBus.getDefault().post(MessageEvent.ACTION_GET_DATEACTIVITY_GROUP);
                        super.onFailure(statusCode, headers, throwable, error);
                        if (isStop()) return;
                    }

                });
    }

    /**
     * Replaces the session's groups with the reply's, keeping the reply map's order through the
     * LinkedHashMap copy. A null or empty reply returns first and keeps the old groups instead of
     * clearing them. Appending "" to a non-null key yields an equal string, so each lookup finds
     * its value.
     */
    private void mergeDateActivityGroup(Map<String, DateActivityGroup> dateactivitygrouplist) {
        if (dateactivitygrouplist == null || dateactivitygrouplist.size() == 0) return;
        Iterator<String> it = dateactivitygrouplist.keySet().iterator();
        Map<String, DateActivityGroup> dateactivitygrouplistmerge = new LinkedHashMap<String, DateActivityGroup>();
        while (it.hasNext()) {
            String key = it.next()+"";
            dateactivitygrouplistmerge.put(key, dateactivitygrouplist.get(key));
        }
        UserSession.getSession().getDateActivityGroup().clear();
        UserSession.getSession().getDateActivityGroup().putAll(dateactivitygrouplistmerge);
    }

    /**
     * This function of get date proposal group
     *
     */
    private void executeGetDateProposal() {

        // Date proposals come from action 25 without a gate, action 24 through its gate, and the
        // 18 and 59 follow-ups of the profile-matches reply; a stopped handler on success or
        // failure only hides the loader.
        final long startTime=System.currentTimeMillis();
        Log.e(this.getClass(), "<Robin Test> : executeGetDateProposal");

        final String profileID = UserSession.getSession().getProfileId();
        final String authenticate = UserSession.getSession().getAuthenticate();

        String updateon;
        // An empty stored proposal marker is sent as null; the reply's marker replaces it only
        // after a merge.
        if (StringUtil.isEmpty(UserSession.getSession().getUpdateOnDateProprosal())) {
            updateon = null;
        } else {
            updateon = UserSession.getSession().getUpdateOnDateProprosal();
        }
        Log.i(LolaRestClient.class,"executeGetDateProposal= updateOn:"+updateon);
        LolaRestClient.getListDateProposal(
                profileID,
                authenticate,
                updateon,
                new CheckableAsyncHttpResponseHandler(AppApplication.get()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        long countTime = System.currentTimeMillis() - startTime;
                        Log.e(this.getClass(),"<Robin Test> : finishGetDateProposal Spend: "+countTime);
                        if (isStop()) {
                            DialogUtils.hideProgressLoading();
                            return;
                        }

                        if (response != null) {
                            // Data counts only when result is present and not JSON null and
                            // updatedOn exists; JSONObject.isNull is true both for a missing key
                            // and an explicit null. Example: an empty result array with an
                            // updatedOn still stores the new marker and posts success, though
                            // mergeDateProposal has nothing to add.
                            boolean isNullResult = true;
                            if (response.isNull("result")) {
                                isNullResult = true;
                            } else {
                                isNullResult = false;
                            }

                            boolean containsUpdateOn = true;
                            containsUpdateOn = response.has("updatedOn");

                            if (!isNullResult && containsUpdateOn) {
                                Log.d(LolaRestClient.class, "get DateProposal data");

                                String newUpdateOn = JSONConvert.parseUpdateOn(response);
                                List<DateProposal> dateProposals = JSONConvert.parseListDateProposal(response);
                                mergeDateProposal(dateProposals);
                                UserSession.getSession().setUpdateOnDateProprosal(newUpdateOn);
                                EventBus.getDefault().post(MessageEvent.getDatebookSuccess);
                            } else {
                                Log.d(SynchronizeDataService.class, "no new DateProposal data");
                                DialogUtils.hideProgressLoading();
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // On failure the loader is hidden only for a stopped handler; otherwise
                        // getDatebookFail is posted and the loader is left as is.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (isStop()) {
                            DialogUtils.hideProgressLoading();
                            return;
                        }
                        EventBus.getDefault().post(MessageEvent.getDatebookFail);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                });
    }

    /**
     * Links each proposal to the cached match for its other party, then stores all proposals by
     * id, overwriting same ids and keeping the rest. Example: own id P, proposal from P to Q;
     * findMatchId is Q, and the first match whose bProfile id is Q becomes its profileMatchModel.
     * An empty match map is first filled from the cache.
     */
    private void mergeDateProposal(List<DateProposal> dateProposals) {
        if (dateProposals == null || dateProposals.isEmpty()) return;
        // An exception while linking ends the linking for the remaining proposals, is printed, and
        // is otherwise ignored; proposals linked before it keep their match, and all proposals are
        // still stored below.
        try {
            if (UserSession.getSession().getProfileMatches().isEmpty()) UserSession.getSession().getProfileMatchCache();
            Map<String,ProfileMatchModel> profileMatchMap = UserSession.getSession().getProfileMatches();
            String myProfileId = UserSession.getSession().getProfileId();
            for (DateProposal dateproposal: dateProposals) {
                String findMatchId = myProfileId.equals(dateproposal.fromProfileId) ? dateproposal.toProfileId : dateproposal.fromProfileId;
                // Each proposal scans the whole match map, so the work grows with proposals times
                // matches; a proposal whose party matches no entry gets no link set here.
                for (Object id : profileMatchMap.keySet()) {
                    ProfileMatchModel profileMatchModel = profileMatchMap.get(id);
                    if (findMatchId.equals(profileMatchModel.getbProfile().getId())) {
                        dateproposal.profileMatchModel = profileMatchModel;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int dateproposalsize = dateProposals.size();
        for (int i = 0; i < dateproposalsize; i++) {
            DateProposal dateproposal = dateProposals.get(i);
            UserSession.getSession().getDateProposal().put(dateproposal.id, dateproposal);
        }
        if (!UserSession.getSession().getDateProposal().isEmpty()) UserSession.getSession().saveDateProposalCache();
    }

    /**
     * Existing conversations are updated in place, so holders of the same object see the change;
     * the summary fields, both block flags and both profile ids are copied. Conversations with new
     * ids are inserted as parsed.
     */
    private void mergeQAConversation(List<ConversationModel> groupModels) {
        if (groupModels == null || groupModels.size() == 0) {
            return;
        }
        int groupModelsSize = groupModels.size();
        for (int i = 0; i < groupModelsSize; i++) {
            ConversationModel conversationModel = groupModels.get(i);
            ConversationModel conversationModelExist = UserSession.getSession().getQAConversations().get(conversationModel.getId());
            if (conversationModelExist != null) {
                // update if exist right now
                conversationModelExist.setUnreadCount(conversationModel.getUnreadCount());
                conversationModelExist.setMostRecentMessage(conversationModel.getMostRecentMessage());
                conversationModelExist.setMostRecentMessageCreatedOn(conversationModel.getMostRecentMessageCreatedOn());
                conversationModelExist.setConversationId(conversationModel.getConversationId());
                conversationModelExist.setaBlocked(conversationModel.isaBlocked());
                conversationModelExist.setbBlocked(conversationModel.isbBlocked());
                conversationModelExist.setaProfileId(conversationModel.getaProfileId());
                conversationModelExist.setbProfileId(conversationModel.getbProfileId());

                 // Incoming messages are merged only into a conversation that already holds at
                 // least one message; a missing list becomes an empty one and, like an empty one,
                 // receives none of the incoming messages.
                 if(conversationModelExist.getArrMessageModels() == null){
                        conversationModelExist.setArrMessageModels(new ArrayList<MessageModel>());
                    }
                    if (conversationModelExist.getArrMessageModels() != null
                            && conversationModelExist.getArrMessageModels().size() > 0) {
                        mergeMessage(conversationModelExist, conversationModel.getArrMessageModels());
                    }
            } else {
                    UserSession.getSession().getQAConversations().put(conversationModel.getId(), conversationModel);
            }
        }
    }

    /**
     * Like the QA merge but without copying profile ids, and with every conversation in the reply,
     * new or existing, moved to the front. Moved one by one, the last conversation of the reply
     * ends up first. Example: map A, B and reply B, C give B, A after B, then C, B, A.
     */
    private void mergeChatConversation(List<ConversationModel> groupModels) {
        if (groupModels == null || groupModels.size() == 0) {
            return;
        }
        int groupModelsSize = groupModels.size();
        for (int i = 0; i < groupModelsSize; i++) {
            ConversationModel conversationModel = groupModels.get(i);
            ConversationModel conversationModelExist = UserSession.getSession().getChatConversations().get(conversationModel.getId());
            if (conversationModelExist != null) {
                // update if exist right now
                conversationModelExist.setUnreadCount(conversationModel.getUnreadCount());
                conversationModelExist.setMostRecentMessage(conversationModel.getMostRecentMessage());
                conversationModelExist.setMostRecentMessageCreatedOn(conversationModel.getMostRecentMessageCreatedOn());
                conversationModelExist.setConversationId(conversationModel.getConversationId());
                conversationModelExist.setaBlocked(conversationModel.isaBlocked());
                conversationModelExist.setbBlocked(conversationModel.isbBlocked());

                // Same message rule as the QA merge: an existing conversation with no messages
                // gets an empty list and takes none from the reply.
                if(conversationModelExist.getArrMessageModels() == null){
                    conversationModelExist.setArrMessageModels(new ArrayList<MessageModel>());
                }

                if (conversationModelExist.getArrMessageModels() != null
                        && conversationModelExist.getArrMessageModels().size() > 0) {
                    mergeMessage(conversationModelExist, conversationModel.getArrMessageModels());
                }
                setChatConversationModelToFirst(conversationModelExist);

            } else {
                    setChatConversationModelToFirst(conversationModel);
            }
        }

    }

    /**
     * set chat conversation to array list of chat conversation first
     *
     * @param conversationModel
     */
    protected void setChatConversationModelToFirst(ConversationModel conversationModel) {
        // get all key value pair of hash map of chat conversation
        Map<String, ConversationModel> tmpMessageModelHashMap = new LinkedHashMap<String, ConversationModel>();
        // Copies the map, clears it, inserts the given conversation, then re-puts the copy. In an
        // insertion-ordered map a re-put of the same id keeps it first, and for an existing
        // conversation the copy holds the same object, so nothing is replaced. Each call copies
        // the whole map.
        tmpMessageModelHashMap.putAll(UserSession.getSession().getChatConversations());
        // move this conversation to first
        UserSession.getSession().getChatConversations().clear();
        UserSession.getSession().getChatConversations().put(conversationModel.getId(), conversationModel);

        // refresh all hash chat conversation
        for (ConversationModel conversationModelRemain : tmpMessageModelHashMap.values()) {
            UserSession.getSession().getChatConversations()
                    .put(conversationModelRemain.getId(), conversationModelRemain);

        }

    }

    /**
     * This function merge message
     *
     * @param conversation
     * @param msgList
     */
    private void mergeMessage(ConversationModel conversation,
                              List<MessageModel> msgList) {

        // Indexes current messages by id to their positions, then replaces each incoming message
        // in place or appends it. Example: existing m1, m2 and incoming m2', m3 give m1, m2', m3.
        // Two incoming messages with the same new id are both appended, because appended ids never
        // enter the index.
        if (msgList == null || msgList.size() == 0) 	return;
        Map<String, Integer> existMap = new HashMap<String, Integer>();
        int existSize = conversation.getArrMessageModels().size();
        int msgSize = msgList.size();

        for(int index = 0; index < existSize; index++){
            MessageModel existMsg = conversation.getArrMessageModels().get(index);
            existMap.put(existMsg.getId(), index);
        }

        for(int index = 0; index < msgSize; index++){
            MessageModel msg = msgList.get(index);
            Integer position = existMap.get(msg.getId());
            //Not exist in ArrayList
            if(position == null){
                conversation.getArrMessageModels().add(msg);
            } else{
               // Exist in ArrayList
                conversation.getArrMessageModels().set(position, msg);
            }
        }

    }

    /*
     * UpdateAccessToken
	 */
    private void executeUpdateAccessToken() {

        // Without a current SDK token nothing is sent. The token is saved locally only from a
        // non-null success body, so after a failure the stored and live tokens still differ and
        // the next token check calls this method again.
        if(AccessToken.getCurrentAccessToken()==null)	return;
        final String facebookAccessToken = AccessToken.getCurrentAccessToken().getToken();
        final String authenticate = UserSession.getSession().getAuthenticate();

        LolaRestClient.updateAccessToken(facebookAccessToken, authenticate, new CheckableAsyncHttpResponseHandler(AppApplication.get()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if(isStop()) return;

                if (responseBody != null) {
                    String result = responseBody.toString();
                    Log.d(SynchronizeDataService.class, "update_access_token: " + result);
                    mPreferenceUtil.setAccessToken(facebookAccessToken);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if(isStop()) return;
            }

        });
    }

    /**
     * Wall-clock times in milliseconds of the last accepted request per gate, with 0 meaning none
     * yet. Static, so every instance shares them for the life of the process until clearTimeSign.
     */
    private static long lastTimestampForHandingRequest = 0;
    private static long profileLastTimeRequest = 0;
    private static long matchProfileLastTimeRequest = 0;
    private static long qaConverstationLastTimeRequest = 0;
    private static long chatConverstationLastTimeRequest = 0;
    private static long questionsLastTimeRequest = 0;
    private static long dateProposalLastTimeRequest = 0;

    /**
     * Accepts a request only if the last accepted one is more than 5 seconds old, rejecting the others.
     *
     */
    private boolean isWithinIntervalForFire(){
        //check last request
        long time = lastTimestampForHandingRequest;
        Log.d(SynchronizeDataService.class,"time: " +time);
        // Example: accepted at 10000 ms; a request at 14000 is rejected and the timestamp stays
        // 10000, so rejections never extend the window; one at 15001 is accepted and stored. A gap
        // of exactly 5000 is rejected.
        if(lastTimestampForHandingRequest == 0){
            lastTimestampForHandingRequest = System.currentTimeMillis();
            return true;
        }else{
            if(System.currentTimeMillis() - lastTimestampForHandingRequest > 5000){
                lastTimestampForHandingRequest = System.currentTimeMillis();
                return true;
            }else{
                Log.d(SynchronizeDataService.class,"time request < 5s, no request");
                return false;
            }
        }
    }

    /**
     * Zeroes all seven timestamps so the next call to each gate passes; in this service only
     * action 8 calls it.
     */
    public static void clearTimeSign(){
        lastTimestampForHandingRequest = 0;
        profileLastTimeRequest = 0;

        matchProfileLastTimeRequest = 0;
        qaConverstationLastTimeRequest = 0;
        chatConverstationLastTimeRequest = 0;
        questionsLastTimeRequest = 0;
        dateProposalLastTimeRequest = 0;
    }


    /**
     * Same rule as isWithinIntervalForFire on its own timestamp; executeGetProfile is its only
     * user here, so actions 3, 5, 9, 11, 12, 18 and 48 all share this one window.
     */
    private boolean profileFrequentRequest(){
        //check last request
        long time = profileLastTimeRequest;
        Log.d(SynchronizeDataService.class,"profileLastTimeRequest: " +time);
        if(profileLastTimeRequest == 0){
            profileLastTimeRequest = System.currentTimeMillis();
            return true;
        }else{
            if(System.currentTimeMillis() - profileLastTimeRequest > 5000){
                profileLastTimeRequest = System.currentTimeMillis();
                return true;
            }else{
                Log.d(SynchronizeDataService.class,"profileLastTimeRequest request <  5s, no request");
                return false;
            }
        }
    }

    /**
     * Replaces the whole product map with the parsed list, then broadcasts result 37 itself,
     * without the two flags sendResult adds. A reply without result, a failure or a stopped
     * handler broadcasts nothing.
     */
    protected void executeGetProduct() {
        Log.e(this.getClass(),"EXECUTE GET PRODUCT");
        LolaRestClient.getStoreProduct(
                UserSession.getSession().getProfileId(),
                UserSession.getSession().getAuthenticate(),
                new CheckableAsyncHttpResponseHandler(AppApplication.get()) {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jsonResponse) {
                        super.onSuccess(statusCode, headers, jsonResponse);
                        if (isStop()) return;

                        if (jsonResponse != null) {
                            if (jsonResponse.has("result")) {
                                List<ProductEntity> productEntityList = JSONConvert.convertProduct(jsonResponse);
                                parseStoreData(productEntityList);

                                Intent handleIntent = new Intent("intent_action_handle_result");
                                handleIntent.putExtra("action", 37);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(handleIntent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject error) {
                        super.onFailure(statusCode, headers, throwable, error);
                        if(isStop()) return;
                    }
                });
    }

    /**
     * Logs a purchase event for each product whose sub-products include the given store id; break
     * leaves only the inner loop, so a match in another product is logged too. The caller wraps
     * this in a try block so an exception here does not stop the upload.
     */
    public void trackRevenue(String id){
        for(ProductEntity entity: UserSession.getSession().getProducts().values()){
            for(int i=0;i<entity.getSubProduct().size();i++) {
                SubProductEntity sub = entity.getSubProduct().get(i);
                if(sub.getStore_ID().equals(id)){

                    Answers.getInstance().logPurchase(new PurchaseEvent()
                                    .putItemPrice(new BigDecimal(sub.getPrice()))
                                    .putCurrency(Currency.getInstance(sub.getCurrency()))
                                    .putItemType(entity.getType())
                                    .putItemId(sub.getStore_ID())
                                    .putSuccess(true));
                    break;
                }
            }
        }
    }

    /**
     * Sends the spark purchase to the server and broadcasts result 42. "upload_purchase_state" is
     * true on success and false only when "messages" contains "outOfSparks". On any other failure
     * the extra is left out. Only a success carries the order id (DATA), to be consumed.
     */
    private void uploadPurchaseBySparkResult(String result, final String orderid) {
        Log.e(this.getClass(), "Upload Result= " + result);
        LolaRestClient.purchaseBySpark(this, UserSession.getSession().getProfileId(), UserSession.getSession().getAuthenticate(), result,
                new CheckableAsyncHttpResponseHandler(AppApplication.get()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        // The loader is hidden before the stop check, so even a stopped handler
                        // clears it; onFinish hides it again.
                        DialogUtils.hideProgressLoading();
                        if (isStop()) return;
                        if (responseBody != null) {
                            Log.e(this.getClass(), "Success: " + responseBody.toString());
                            Log.e(this.getClass(), "Upload SuccessFul");

                            try {
                                Intent handleIntent = new Intent("intent_action_handle_result");
                                handleIntent.putExtra("action", 42);
                                // The display texts are attached whenever present, on success and
                                // failure alike.
                                if(responseBody.has("displayMessage"))
                                    handleIntent.putExtra("upload_purchase_display_message", responseBody.get("displayMessage").toString());
                                if(responseBody.has("displayTitle"))
                                    handleIntent.putExtra("upload_purchase_display_title", responseBody.get("displayTitle").toString());
                                // A missing success key, or a missing messages key on failure,
                                // throws JSONException and skips both the broadcast and
                                // refreshSpark. remainSparks is read after the broadcast, so its
                                // absence skips only the refresh.
                                if (responseBody.getBoolean("success")) {
                                    handleIntent.putExtra("upload_purchase_state", true);
                                    handleIntent.putExtra("DATA", orderid);
                                }else{
                                    if (responseBody.getString("messages").contains("outOfSparks")) {
                                        handleIntent.putExtra("upload_purchase_state", false);
                                    }else{
                                        Log.e(this.getClass(), "Upload Failed= " + responseBody.toString());
                                    }
                                }
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(handleIntent);
                                refreshSpark(responseBody.getString("remainSparks"));
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                        super.onFailure(statusCode, headers, throwable, error);
                        DialogUtils.hideProgressLoading();
                        if (isStop()) return;
                        if (error != null) {
                            Log.d(MyProfileEditInfoFragment.class, error.toString());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.hideProgressLoading();
                    }
                });
    }

    /**
     * Clears the product map and keys each entity by uid; for a repeated uid the later entity
     * wins.
     */
    private void parseStoreData(List<ProductEntity> entityList){
        UserSession.getSession().getProducts().clear();
        for(ProductEntity entity: entityList){
            UserSession.getSession().getProducts().put(entity.getUid(),entity);
        }
    }

    /**
     * Same five-second rule for profile matches, used by action 8 and by executeGetProfileMatches,
     * where a rejection only hides the loader.
     */
    private boolean matchProfileFrequentRequest(){
        //check last request
        long time = matchProfileLastTimeRequest;
        Log.d(SynchronizeDataService.class,"matchProfileLastTimeRequest: " +time);
        if(matchProfileLastTimeRequest == 0){
            matchProfileLastTimeRequest = System.currentTimeMillis();
            return true;
        }else{
            if(System.currentTimeMillis() - matchProfileLastTimeRequest > 5000){
                matchProfileLastTimeRequest = System.currentTimeMillis();
                return true;
            }else{
                Log.d(SynchronizeDataService.class,"matchProfileLastTimeRequest request <  5s, no request");
                return false;
            }
        }
    }

    /**
     * Same five-second rule, used only by action 24.
     */
    private boolean dateProposalFrequentRequest(){
        //check last request
        long time = dateProposalLastTimeRequest;
        Log.d(SynchronizeDataService.class,"dateProposalLastTimeRequest: " +time);
        if(dateProposalLastTimeRequest == 0){
            dateProposalLastTimeRequest = System.currentTimeMillis();
            return true;
        }else{
            if(System.currentTimeMillis() - dateProposalLastTimeRequest > 5000){
                dateProposalLastTimeRequest = System.currentTimeMillis();
                return true;
            }else{
                Log.d(SynchronizeDataService.class,"dateProposalLastTimeRequest request <  5s, no request");
                return false;
            }
        }
    }


    /**
     * Same rule with a three-second window on the QA timestamp.
     */
    private boolean qaConverstationFrequentRequest(){
        //check last request
        long time = qaConverstationLastTimeRequest;
        Log.d(SynchronizeDataService.class,"qaConverstationLastTimeRequest: " +time);
        if(qaConverstationLastTimeRequest == 0){
            qaConverstationLastTimeRequest = System.currentTimeMillis();
            return true;
        }else{
            if(System.currentTimeMillis() - qaConverstationLastTimeRequest > 3000){
                qaConverstationLastTimeRequest = System.currentTimeMillis();
                return true;
            }else{
                Log.d(SynchronizeDataService.class,"qaConverstationLastTimeRequest request < 3s, no request");
                return false;
            }
        }
    }

    /**
     * Same rule with a three-second window; executeGetChatConversations checks it, so action 56
     * and the 18 and 58 follow-ups all share it.
     */
    private boolean chatConverstationFrequentRequest(){
        //check last request
        long time = chatConverstationLastTimeRequest;
        Log.d(SynchronizeDataService.class,"chatConverstationLastTimeRequest: " +time);
        if(chatConverstationLastTimeRequest == 0){
            chatConverstationLastTimeRequest = System.currentTimeMillis();
            return true;
        }else{
            if(System.currentTimeMillis() - chatConverstationLastTimeRequest > 3000){
                chatConverstationLastTimeRequest = System.currentTimeMillis();
                return true;
            }else{
                Log.d(SynchronizeDataService.class,"chatConverstationLastTimeRequest request < 3s, no request");
                return false;
            }
        }
    }
    /**
     * Same five-second rule for questions, checked only by action 22; questions fetched in the
     * profile-matches chain bypass it.
     */
    private boolean QuestionFrequentRequest(){
        //check last request
        long time = questionsLastTimeRequest;
        Log.d(SynchronizeDataService.class,"time: " +time);
        if(questionsLastTimeRequest == 0){
            questionsLastTimeRequest = System.currentTimeMillis();
            return true;
        }else{
            if(System.currentTimeMillis() - questionsLastTimeRequest > 5000){
                questionsLastTimeRequest = System.currentTimeMillis();
                return true;
            }else{
                Log.d(SynchronizeDataService.class,"questionsLastTimeRequest request <  5s, no request");
                return false;
            }
        }
    }

    /**
     * Builds a fresh profile list from result and replaces the session list, then reads the
     * pick-match purchasable. All of it sits in one try whose catch is empty: the new list is
     * stored before purchasable is read, so a missing purchasable keeps the new list, leaves the
     * old pick-match values and skips the success event. A null result changes nothing.
     */
    protected void executeGetPotentialMatches() {

        Log.e(this.getClass(),"EXECUTE GET PotentialMatches");
        final ArrayList<ProfileModel> profileModelList = new ArrayList<ProfileModel>();
        final  String authenticate = UserSession.getSession().getAuthenticate();
        LolaRestClient.getPotentialMatches(
                UserSession.getSession().getProfileId(),
                authenticate,
                new CheckableAsyncHttpResponseHandler(AppApplication.get()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jsonResponse) {
                        super.onSuccess(statusCode, headers, jsonResponse);
                        if (isStop()) return;

                        if (jsonResponse != null) {
                            Log.e(this.getClass(),jsonResponse.toString());
                            try{
                                // isNull covers both a missing and a JSON-null result;
                                // getJSONArray throws when result is not an array, which the catch
                                // absorbs.
                                if (!jsonResponse.isNull("result")) {
                                    JSONArray options = jsonResponse.getJSONArray("result");
                                    int optionsLength = options != null ? options.length() : 0;
                                    for (int optionsIndex = 0; optionsIndex < optionsLength; optionsIndex++) {
                                        JSONObject option = options.getJSONObject(optionsIndex);
                                        ProfileModel items = JSONConvert.parseProfileData(option);
                                        profileModelList.add(items);
                                    }
                                    UserSession.getSession().getPotentialMatchesList().clear();
                                    UserSession.getSession().setPotentialMatchesList(profileModelList);

                                    JSONObject conversationResponse = jsonResponse.getJSONObject("purchasable");
                                    String price = conversationResponse.getString("price");
                                    String currencySymbol = conversationResponse.getString("currencySymbol");
                                    String storeId = conversationResponse.getString("storeId");
                                    String purchasableId = conversationResponse.getString("id");
                                    String confirmDialogMessage = conversationResponse.getString("confirmDialogMessage");
                                    String confirmDialogTitle = conversationResponse.getString("confirmDialogTitle");
                                    UserSession.getSession().setPickMatchPurchasableID(purchasableId);
                                    UserSession.getSession().setPickMatchStoreID(storeId);
                                    UserSession.getSession().setPickMatchPrice(currencySymbol + price);
                                    UserSession.getSession().setPickMatchConfirmDialogMessage(confirmDialogMessage);
                                    UserSession.getSession().setPickMatchConfirmDialogTitle(confirmDialogTitle);
                                    EventBus.getDefault().post(MessageEvent.getPotentialMatchesSuccess);
                                }

                            }catch (Exception e){

                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject error) {
                        super.onFailure(statusCode, headers, throwable, error);
                        if(isStop()) return;
                    }
                    // The String failure overload only calls through; it has no stop check and
                    // posts nothing.
                    @Override
                    public void onFailure(int statusCode, Header[] headerArray, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headerArray, responseString, throwable);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Sends the referral held in the branch metadata and empties that map on success, so it is
     * sent once. On failure the map is kept, and the next successful profile load posts this
     * again.
     */
    private void executeSendRefer() {

        HashMap<String, String> metaData = UserSession.getSession().getBranchMetaData();
        if (metaData.isEmpty()) return;
        if (UserSession.getSession().getUserProfile() == null) return;

        String referredByProfileId = metaData.get("referred_by_profile_id");
        String referredProfileId = metaData.get("referred_profile_id");

        JSONObject body = new JSONObject();
        try {
            // org.json removes a key when put with null, so a missing metadata entry leaves that
            // field out of the body instead of sending null.
            body.put("referredByProfileId", referredByProfileId);
            body.put("referTo", UserSession.getSession().getUserProfile().getId());
            body.put("referToType", "Branch");
            body.put("referredProfileId", referredProfileId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LolaRestClient.sendRefer(this, body.toString(), UserSession.getSession().getAuthenticate(), new CheckableAsyncHttpResponseHandler(AppApplication.get()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (isStop()) return;
                // Replacing the metadata with a fresh empty map stops the next profile load from
                // sending the referral again.
                UserSession.getSession().setBranchMetaData(new HashMap<String, String>());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (isStop()) return;
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    /**
     * The stored spark marker, or null when empty, is passed as the last argument of getSpark; the
     * loader is hidden in onFinish whatever the outcome.
     */
    private void executeGetSpark() {
        String updateon;
        if (StringUtil.isEmpty(UserSession.getSession().getUpdateOnSpark())) {
                    updateon = null;
                } else {
                    updateon = UserSession.getSession().getUpdateOnSpark();
                }
        LolaRestClient.getSpark(UserSession.getSession().getProfileId(), UserSession.getSession().getAuthenticate(), new CheckableAsyncHttpResponseHandler(AppApplication.get()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // getSucess starts true and only an explicit false success flips it, so a null
                // body, a body without success, or an exception after success was read all send
                // result 50; only success false or a failed call sends 53.
                boolean getSucess = true;
                if (responseBody != null && responseBody.has("success")) {
                    try {
                        getSucess = responseBody.getBoolean("success");
                        if (getSucess) {
                            SparkModel spark = JSONConvert.convertSpark(responseBody);
                            refreshSpark(responseBody.getString("remainSparks"));
                            // Marker and spark model are stored only when convertSpark returns a
                            // model; the spark count is refreshed before that check.
                            if (spark != null) {
                                String newUpdateOn = JSONConvert.parseUpdateOn(responseBody);
                                Log.e(this.getClass(),"Write Updateon");
                                UserSession.getSession().setUpdateOnDateSpark(newUpdateOn);
                                UserSession.getSession().setSparkModel(spark);

                                // The flag is cleared before queryProduct, so the product query
                                // runs once per setting of the flag and only once the helper is
                                // ready.
                                if (UserSession.isHelperSetup && UserSession.getSession().isGetProductForQueryIAP()) {
                                    UserSession.getSession().setGetProductForQueryIAP(false);
                                    AppApplication.queryProduct();
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
                if(getSucess) {
                    sendResult(50);
                }else{
                    sendResult(53);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                super.onFailure(statusCode, headers, throwable, error);
                sendResult(53);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtils.hideProgressLoading();
            }
        }, updateon);
    }


    /**
     * Revenue is logged before the upload, so it is tracked even if the server rejects the
     * purchase; any exception from tracking is reported to Crashlytics and the upload still goes
     * ahead.
     */
    private void uploadPurchaseResult(String result, String productId, final String orderid, final boolean isSub) {
        Log.e(this.getClass(), "Upload Result= " + result + " storeId = " + productId + " orderid = " + orderid + " " + isSub);
        try {
            trackRevenue(productId);
        }catch (Exception e){
            Crashlytics.logException(e);
        }

        LolaRestClient.uploadPurchase(this, UserSession.getSession().getProfileId(), UserSession.getSession().getAuthenticate(), result,
                new CheckableAsyncHttpResponseHandler(AppApplication.get()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        DialogUtils.hideProgressLoading();
                        if (isStop()) return;
                        if (responseBody != null) {
                            Log.e(this.getClass(), "Success: " + responseBody.toString());
                            Log.e(this.getClass(), "Upload SuccessFul");
                            try {
                                // On success the spark count is refreshed, broadcast 42 carries
                                // the order id, the subscription flag and any display texts, and a
                                // subscription also records the order id as owned and marks the
                                // user premium.
                                if (responseBody.getBoolean("success")) {

                                    refreshSpark(responseBody.getString("remainSparks"));

                                    Intent handleIntent = new Intent("intent_action_handle_result");
                                    handleIntent.putExtra("DATA", orderid);
                                    handleIntent.putExtra("action", 42);
                                    handleIntent.putExtra("isSubscription", isSub);
                                    if (isSub) {
                                        UserSession.getSession().setUserOwnedSubscriptionId(orderid);
                                        UserSession.getSession().setPremiumUser(true);
                                    }
                                    if (responseBody.has("subscribedOn")) {
                                        String subscribedOn = responseBody.getString("subscribedOn");
                                        UserSession.getSession().getUserProfile().setSubscribedOn(subscribedOn);
                                    }
                                    if (responseBody.has("displayMessage"))
                                        handleIntent.putExtra("upload_purchase_display_message", responseBody.get("displayMessage").toString());
                                    if (responseBody.has("displayTitle"))
                                        handleIntent.putExtra("upload_purchase_display_title", responseBody.get("displayTitle").toString());

                                    handleIntent.putExtra("upload_purchase_state", true);
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(handleIntent);
                                    Log.e(this.getClass(), "Iab Test uploadPurchaseResultdisplayMessage= " + responseBody.get("displayMessage").toString() + " OrderID= " + orderid);

                                } else {
                                    Log.e(this.getClass(), "Upload Failed= " + responseBody.toString());
                                    // When the failure messages contain error.exist, a
                                    // subscription is still recorded as owned and premium, but no
                                    // broadcast is sent for it.
                                    if (responseBody.getString("messages").contains("error.exist")) {
                                        if (isSub) {
                                            UserSession.getSession().setUserOwnedSubscriptionId(orderid);
                                            UserSession.getSession().setPremiumUser(true);
                                        }
                                    }
                                    Crashlytics.log(responseBody.toString());
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                        super.onFailure(statusCode, headers, throwable, error);
                        DialogUtils.hideProgressLoading();
                        if (isStop()) return;
                        if (error != null) {
                            Log.d(MyProfileEditInfoFragment.class, error.toString());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.hideProgressLoading();
                    }
                });
    }


    /**
     * Stores remainSparks as the profile's count and sends result 52 when the value is non-empty
     * and differs as text from the stored one, or when the stored one is empty. Example: stored
     * "5", incoming "4": set and 52; incoming "5": nothing; incoming "05": set, since strings are
     * compared; null or empty incoming: nothing.
     */
    private void refreshSpark(String remainSparks) {
        if ((UserSession.getSession() != null) && (UserSession.getSession().getUserProfile() != null)) {
            String currentSparkCount = UserSession.getSession().getUserProfile().getUserRemainSpark();
            if ((remainSparks != null) && (!remainSparks.isEmpty())) {
                if ((currentSparkCount != null) && (!currentSparkCount.isEmpty())) {
                    if (!remainSparks.equals(currentSparkCount)) {
                        UserSession.getSession().getUserProfile().setUserRemainSpark(remainSparks);
                        sendResult(52);
                    }
                } else {
                    UserSession.getSession().getUserProfile().setUserRemainSpark(remainSparks);
                    sendResult(52);
                }
            }
        }
    }

    private void mergeQaQuestions() {

    }
}
