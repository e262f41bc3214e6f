package co.bririnix.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.base.BaseFragmentActivity;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONUtil;
import co.bririnix.configs.ApiConfig;
import co.bririnix.configs.ChatConfig;
import co.bririnix.dialogs.DateProposeCheckDialogFragment;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.dialogs.LikeFromPastDialogFragment;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.base.ReportFragment;
import co.bririnix.fragment.datebook.DateBookFragment;
import co.bririnix.fragment.home.HomeFragment;
import co.bririnix.fragment.messages.BaseMessageFragment;
import co.bririnix.fragment.messages.ChatFragment;
import co.bririnix.fragment.messages.FreeChatFragment;
import co.bririnix.fragment.messages.MessagesFragment;
import co.bririnix.fragment.messages.QuestionAnswerFragment;
import co.bririnix.fragment.messages.QuestionChatFragment;
import co.bririnix.fragment.messages.QuestionSelectFragment;
import co.bririnix.fragment.myprofile.MyProfileFragment;
import co.bririnix.fragment.question.SearchResultFragment;
import co.bririnix.fragment.store.UpgradesFragment;
import co.bririnix.gui.customviews.NavigatorTabView;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.listeners.ConnectSocketListener;
import co.bririnix.listeners.ReceiveMessageListener;
import co.bririnix.listeners.RefreshDataListener;
import co.bririnix.listeners.RefreshDataViewPagerListener;
import co.bririnix.listeners.ViewPhotosListener;
import co.bririnix.models.ConversationModel;
import co.bririnix.models.DateProposal;
import co.bririnix.models.EventBusReportUser;
import co.bririnix.models.MessageModel;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.DataCleanManager;
import co.bririnix.utils.Log;
import co.bririnix.utils.MessageEvent;
import co.bririnix.utils.MyToast;
import co.bririnix.utils.ShieldFastDoubleClickUtil;
import co.bririnix.utils.hardware.KeyboardUtil;
import co.bririnix.utils.intent.LaunchIntent;
import co.bririnix.utils.text.StringUtil;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.tabs.TabLayout;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.DisconnectCallback;
import com.koushikdutta.async.http.socketio.ErrorCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.JSONCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.StringCallback;

import io.intercom.android.sdk.Intercom;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers itself as the application's lifecycle listener and as every Socket.IO
 * callback it needs (connect, disconnect, error, JSON, string and named events), so all socket
 * traffic for the chat lands in the methods below on the handler given at connect time.
 */
public class MainActivity extends BaseFragmentActivity implements
        AppApplication.ApplicationLifecycleCallbacks, DisconnectCallback, ErrorCallback,
        JSONCallback, StringCallback, EventCallback, ConnectCallback {

    public static int index;
    /**
     * Created in onCreate before any early finish and flushed in onDestroy, so it is set on every
     * path that reaches onDestroy.
     */
    private AppEventsLogger logger;

    /**
     * Holds the activity through a weak reference so a delayed message still queued after the
     * activity is gone does not keep it reachable; a cleared reference makes the message a no-op.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public MainHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            MainActivity activity = mActivity.get();
            // What 1 is sent 150 ms after a like-from-past dialog is dismissed: the head of the
            // queue is recorded in the session as seen and removed, and the next one is shown.
            // Example: queue A, B, C; dismissing A stores A's id, leaves B, C and shows B. A null
            // or empty queue throws inside the try and is ignored.
            if (msg.what == 1 && activity != null) {
                try {
                    UserSession.getSession().setLikeFromPastId(activity.pastLikeMatchModels.get(0).getId());
                    activity.pastLikeMatchModels.remove(0);
                } catch (Exception e) {
                }

                if (!activity.pastLikeMatchModels.isEmpty()) {
                    activity.showLikeFromPastDialog();
                }
            }
        }
    }

    /**
     * The open date-feedback dialog, shown under the tag "rating_dialog"; kept so
     * checkDateProposal and a successful feedback request can dismiss it before another is shown.
     */
    private DateProposeCheckDialogFragment dateproposalCheckDialog = null;
    /**
     * The open like-from-past dialog, shown under the tag "match_dialog"; cleared on dismiss and
     * in checkProfileMatches.
     */
    private LikeFromPastDialogFragment likeFromPastDialog = null;
    /**
     * True between a successful onConnectCompleted and the next onDisconnect.
     */
    private boolean isConnectSocket = false;
    /**
     * Non-null only after a connection completed while the activity was resumed; onPause sets it
     * back to null, which lets the next onResume connect again.
     */
    private SocketIOClient mClient = null;
    /**
     * Set before connectWebSocket and cleared in onConnectCompleted whatever the outcome, so
     * onResume never starts a second connect while one is pending.
     */
    private boolean isConnecting = false;
    /**
     * Starts true and is false only between onResume and onPause; onConnectCompleted uses it to
     * drop a connection that finished after the activity paused.
     */
    private boolean isActivityPaused = true;
    private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();
    /**
     * Index of the tab to select again in onResume; the tab listener keeps it in step with user
     * taps.
     */
    private int selectedNavigator = 0;
    private boolean intercomVisible = false;
    private RefreshDataViewPagerListener mRefreshDataViewPagerListener;
    private CustomTextView sparkText;
    private final Handler handler = new MainHandler(this);
    private ConnectSocketListener mConnectSocketListener;
    private MyToast myToast;
    /**
     * Queue of matches for the like-from-past dialog, rebuilt by checkProfileMatches and consumed
     * from index 0 by showLikeFromPastDialog and MainHandler.
     */
    private List<ProfileMatchModel> pastLikeMatchModels;

    // receive message handle
    private ReceiveMessageListener mReceiveMessageListener;
    private RefreshDataListener mRefreshDataListener;
    private ViewPhotosListener mViewPhotosListener;
    /**
     * Extras from onNewIntent, handled by the onResume that follows and set back to null in
     * onPause, so each delivered intent is routed during one resume.
     */
    Bundle newIntentBundle = null;

    private TabLayout navigatorTab;
    private TypedArray navigatorImageSourceArray, navigatorImageSourceClickedArray;
    private List<Integer> navigatorImageSource = new ArrayList<Integer>(), navigatorImageSourceClicked = new ArrayList<Integer>();
    /**
     * Labels are looked up by the same index as the tab images, so this array needs at least as
     * many entries as R.array.tab_navigator_image.
     */
    private String[] navigatorLabel = new String[0];

    private View sparkLayout;
    private View faqLayout;
    private LinearLayout mBaseIconHeaderProfile;
    private LinearLayout mBaseIconHeaderBack;
    private CustomTextView mBaseTextHeaderBtn;
    private ImageView mBaseLogo;
    private CustomTextView mBaseTextHeader;
    private CustomTextView mBaseSubtitleHeader;

    /**
     * While true, the next action 50 or 53 broadcast only sets it to false instead of opening
     * SparkActivity, which swallows the result of the request made in onCreate.
     */
    private boolean isFirstTimeGetSpark = true;
    /**
     * True when more than one match is queued for the like-from-past dialog; it changes the
     * dialog's layout and makes its right button do nothing.
     */
    private boolean isMultiple = false;

    /**
     * Only the string "getproduct" triggers a data request (37); strings this activity posts
     * itself, such as "refreshproduct", also arrive here and are ignored.
     */
    @Subscribe
    public void onEventMainThread(String event) {
        if (event.equals("getproduct")) {
            mApplication.callSynchronizeDataService(37);
        }
    }

    @Subscribe
    public void onEventMainThread(EventBusReportUser report) {
        // Returning when a ReportFragment is already the content keeps repeated report events from
        // stacking several report screens.
        if (mContent != null && mContent instanceof ReportFragment) {
            return;
        }

        Fragment myFragment = new ReportFragment();
        Bundle bundle = new Bundle();
        // The report screen gets the target profile id and type 1; the tag joins a fixed prefix
        // with the localized title.
        bundle.putString("targetId", report.getTargetProfileId());
        bundle.putInt("type", 1);
        myFragment.setArguments(bundle);
        switchContent(myFragment, "TAG_BACK_TEXT_TEXT" + getString(R.string.report_user));
    }


    @Subscribe
    public void onEventMainThread(MessageEvent messageEvent) {
        // switchToChatList pushes a ChatFragment only from a non-tab screen; from a tab root it
        // relies on setSelectedNavigator(4), whose tab listener calls switchNavigatorContent(4),
        // so from HomeFragment the chat list is still shown. The other three events refresh just
        // the badge of tab 4, 3 or 2.
        switch (messageEvent) {
            case switchToChatList:
                mFragmentManager.findFragmentById(R.id.content_frame);
                if(mContent instanceof HomeFragment ||
                        mContent instanceof UpgradesFragment ||
                        mContent instanceof QuestionAnswerFragment ||
                        mContent instanceof DateBookFragment){

                }
                else if(mContent instanceof ChatFragment){

                }
                else{
                    ChatFragment chatFragment = new ChatFragment();
                    switchContent(chatFragment, "TAG_MENU_BOTTOM" + getString(R.string.key_navigator_chat));
                }
                setSelectedNavigator(4);

                break;
            case getChatConversationSuccess:
                setNotificationNumber(4, getChatUnreadConversationCount());
                break;
            case getDatebookSuccess:
                setNotificationNumber(3, getPendingDateProposal());
                break;
            case getQaConversationSuccess:
                setNotificationNumber(2, getQAUnreadConversationCount());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removing the saved fragment state before super.onCreate means the support library
        // restores no old fragments; the content is rebuilt through the navigator instead.
        removeCacheFragment(savedInstanceState);

        super.onCreate(savedInstanceState);

        logger = AppEventsLogger.newLogger(this);
        logger.logEvent("Android_Login");
        Log.e(getClass(), "Android_Login");

        // May start LoginOTPActivity on top; this activity still goes on creating itself
        // underneath.
        shouldVerifyOtp();
        // Registered before the early finish paths below, and onDestroy always unregisters, so the
        // two calls pair up on every path.
        EventBus.getDefault().register(this);
        mApplication.getTracker(AppApplication.TrackerName.APP_TRACKER);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        UserSession.screenWidth = dm.widthPixels;
        UserSession.screenHeight = dm.heightPixels;
        myToast = new MyToast();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int action = bundle.getInt("action");
            // Actions 5 and 11 skip the session check; for any other action, or no extras at all,
            // a true result from checkUserSession sends the user to LoginActivity on a cleared
            // task and finishes before a view is built.
            if (!processAction(action)) {
                if(checkUserSession()) {
                    LaunchIntent.start(getApplicationContext(),
                            LoginActivity.class,
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                    return;
                }
            }
        } else {
            if(checkUserSession()) {
                LaunchIntent.start(getApplicationContext(),
                        LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_main);

        initViews();

        // The profile id is attached to crash reports only when a profile is already in the
        // session.
        if (UserSession.getSession().getUserProfile() != null)
            Crashlytics.setUserIdentifier(UserSession.getSession().getUserProfile().getId());
        mApplication.callSynchronizeDataService(37);
        mApplication.callSynchronizeDataService(50);
        if (bundle != null) {
            final int action = bundle.getInt("action");
            // For action 5 or 11 the same action is requested again 100 ms later behind a progress
            // dialog; otherwise a broadcast with action 10 is posted rather than sent at once, so
            // it runs only after onCreate has returned.
            if (processAction(action)) {
                Log.d(LolaRestClient.class, "Get data after freshly onCreate");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showProgressLoading(MainActivity.this);
                        mApplication.callSynchronizeDataService(action);
                    }
                }, 100);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendResult(10);
                    }
                });
            }
        }

        AppApplication.get().registerGCM();

        if (bundle != null) {
            // Push extras can show an alert and open a chat or datebook screen before the first
            // tab is selected below.
            checkIfNeedShowModelOrJumpToPage(bundle);
        }

        // Selecting tab selectedNavigator (0 on a fresh start) runs the tab listener, which calls
        // switchNavigatorContent and puts the matching fragment in the content frame.
        setSelectedNavigator();
    }

    private void hideIntercom() {
        Log.i(getClass(), "MainActivity.hideIntercom");
        setIntercomVisibility(false);
    }

    public void updateIntercomVisibility() {
        Log.i(getClass(), "MainActivity.updateIntercomVisibility");

        // The support launcher is shown only on the first inner tab of HomeFragment; this runs
        // after every content switch, setContent and onResume, so leaving that screen hides it.
        final boolean active =
                (mContent instanceof HomeFragment && ((HomeFragment) mContent).getTabIndex() == 0);
        setIntercomVisibility(active);
    }

    private void setIntercomVisibility(final boolean visible) {
        Log.i(getClass(), "MainActivity.setIntercomVisibility, visible: " + visible);
        if (visible) {
            // Besides showing the launcher, the Intercom client is asked to handle a pending push
            // message at the moment the launcher appears.
            Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
            Intercom.client().handlePushMessage();
        } else {
            Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        }
    }

    private void setSelectedNavigator() {
        // getTabAt needs an index within the tab count; selecting the tab that is already selected
        // goes through onTabReselected, which still calls switchNavigatorContent.
        navigatorTab.getTabAt(selectedNavigator).select();
    }

    public void setSelectedNavigator(int selectedNavigator) {
        this.selectedNavigator = selectedNavigator;
        navigatorTab.getTabAt(this.selectedNavigator).select();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void removeCacheFragment(Bundle savedInstanceState) {
        // Removal is wrapped because the bundle may not hold the key; any failure is ignored and
        // creation goes on.
        if (savedInstanceState != null) {
            try {
                savedInstanceState
                        .remove("android:support:fragments");
            } catch (Exception e) {
            }
        }
    }




    public void sendResult(int _ACTION_) {
        // Reaches DataChangeReceiver, which listens on the same action string, only while it is
        // registered between onResume and onPause.
        Intent intent = new Intent("intent_action_handle_result");
        intent.putExtra("action", _ACTION_);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(intent);
    }

    public void switchHomeScreenAndShowModalsIfNecessary() {
        // Modals are shown before the switch, and a missing profile is first loaded from the
        // session cache; switchNavigatorContent(0) returns at once when HomeFragment is already
        // the content.
        showModalForHome();
        if (UserSession.getSession().getUserProfile() == null){
            UserSession.getSession().getUserProfileCache();
        }

        switchNavigatorContent(0);
    }

    private void showModalForHome() {
        if (UserSession.getSession() == null
                || UserSession.getSession().getUserProfile() == null) {
            return;
        }
        String modalForHome = UserSession.getSession().getUserProfile()
                .getModalForHome();
        // isDataEmpty treats null, "", "null" and "nil" as no modal, so those values show nothing.
        if (isDataEmpty(modalForHome)) {
            return;
        }

        // The value is a comma-separated list: "a,b" runs showHomeModal for "a" and then for "b",
        // each with the same profile.
        if (modalForHome.contains(",")) {
            String[] allModals = modalForHome.split(",");
            for (int i = 0; i < allModals.length; i++) {
                Log.i(getClass(), "ModalForHome=" + allModals[i]);
                showHomeModal(UserSession.getSession().getUserProfile(),
                        allModals[i]);
            }
        } else {
            Log.i(getClass(), "ModalForHome=" + modalForHome);
            showHomeModal(UserSession.getSession().getUserProfile(),
                    modalForHome);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(getClass(), "new intent");
        // The extras are only stored here and routed in onResume; getIntent is not replaced, so
        // shouldVerifyOtp keeps forwarding the launching intent's extras.
        newIntentBundle = intent.getExtras();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(getClass(), "onSaveInstanceState");
        // Marks the application paused and unhooks this activity's lifecycle callbacks, which
        // onResume adds back, then writes the session to its cache for onRestoreInstanceState to
        // read.
        mApplication.setPaused(true);
        mApplication.removeApplicationLifecycleCallbacks(this);
        UserSession.getSession().setCache();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        removeCacheFragment(savedInstanceState);
        // Reloads the session from the cache written in onSaveInstanceState.
        UserSession.getSession().getCache();
    }

    @Override
    protected void initModels(Bundle savedInstanceState) {

    }

    private void checkIfNeedShowModelOrJumpToPage(Bundle bundle) {
        // An alert needs both "message_type" and "message_push"; a matched push with a match id
        // gets the ask-questions dialog, other types a plain alert. Routing to a screen is tried
        // in every case.
        if (bundle.containsKey("message_type") && bundle.containsKey("message_push")) {
            String type = bundle.getString("message_type");
            String profileMatchId = bundle.getString("profileMatchId");
            // chat messages are opened by showMessageIfNeeded without an alert
            if (!"chat:message".equals(type)) {
                if ("profileMatch:matched".equals(type) && !StringUtil.isEmpty(profileMatchId)) {
                    showAskQuestionsDialog(bundle.getString("message_push"), profileMatchId);
                } else {
                    showAlertDialog(bundle.getString("message_push"));
                }
            }
        }
        showMessageIfNeeded(bundle);
    }

    private boolean processAction(int action) {
        // Only actions 5 and 11 count here, both for skipping the session check in onCreate and
        // for the delayed repeat request.
        return action == 5
                || action == 11;
    }

    private void showMessageIfNeeded(Bundle bundle) {
        if (!bundle.containsKey("message_type")) {
            return;
        }

        String type = bundle.getString("message_type");
        // Any type starting with "dp" opens DateBookFragment with the whole push bundle as its
        // arguments.
        if (!StringUtil.isEmpty(type) && type.startsWith("dp")) {
            Fragment myFragment = new DateBookFragment();
            myFragment.setArguments(bundle);
            switchContent(myFragment, "TAG_MENU_BOTTOM" + getString(R.string.datebook));
        } else if ("profileMatch:new".equals(type)) {
            // A new match only refreshes the current data; showHome does nothing unless its
            // argument is true.
            showHome(true);
        } else if ("chat:message".equalsIgnoreCase(type)
                || "dp:message".equals(type)) {
            if (!bundle.containsKey("from_profile_id")) {
                return;
            }

            String parentProfileMatchId = bundle.getString("from_profile_id");
            // The sender id is matched against the other person's profile id; with no known match
            // nothing is opened.
            ProfileMatchModel profileMatchModel = getProfileMatchModelFromId(parentProfileMatchId);
            if (profileMatchModel != null) {
                String userObjectName = profileMatchModel.getbProfile().getUserObjectName();
                Fragment myFragment;
                String TAG;

                // A love-assistant match always opens MessagesFragment. Otherwise qaType picks the
                // screen: "Q" or "A" opens QuestionChatFragment, "N" opens FreeChatFragment unless
                // one is already shown, and any other value lets the match's free-text flag choose
                // between the two.
                if (profileMatchModel.getbProfile().isLoveAssistant()) {
                    TAG = "TAG_CHAT_ASSISTANT" + userObjectName;
                    myFragment = new MessagesFragment();
                } else {
                    String qaType = bundle.getString("qaType");
                    if ("Q".equals(qaType)
                            || "A".equals(qaType)) {
                        TAG = "TAG_BACK_TEXT" + userObjectName;
                        myFragment = new QuestionChatFragment();
                    } else if ("N".equals(qaType)) {
                        if ((mContent != null && mContent instanceof FreeChatFragment)) {
                            return;
                        }
                        TAG = "TAG_CHAT_MATCHES" + userObjectName;
                        myFragment = new FreeChatFragment();
                    } else {
                        if (profileMatchModel.isFreeTextChatMode()) {
                            TAG = "TAG_CHAT_MATCHES" + userObjectName;
                            myFragment = new FreeChatFragment();
                        } else {
                            TAG = "TAG_BACK_TEXT" + userObjectName;
                            myFragment = new QuestionChatFragment();
                        }
                    }
                }

                Bundle temp = new Bundle();
                // TYPE_CHAT 3 marks a chat opened from a push; only the ids are passed, not the
                // match model.
                temp.putInt("TYPE_CHAT", 3);
                temp.putString("from_profile_id", bundle.getString("from_profile_id"));
                temp.putString("qaType", bundle.getString("qaType"));
                myFragment.setArguments(temp);
                switchContent(myFragment, TAG);
            }
        } else if ("administratorMessage".equalsIgnoreCase(type)
                && bundle.containsKey("opposing_profileId")) {
            // Administrator messages need "opposing_profileId"; the assistant gets
            // MessagesFragment and every other match FreeChatFragment, with no question-chat
            // branch.
            String parentProfileMatchId = bundle.getString("opposing_profileId");
            ProfileMatchModel profileMatchModel = getProfileMatchModelFromId(parentProfileMatchId);
            if (profileMatchModel != null) {
                String userObjectName = profileMatchModel.getbProfile()
                        .getUserObjectName();
                Fragment myFragment;
                String TAG;

                if (profileMatchModel.getbProfile().isLoveAssistant()) {
                    TAG = "TAG_CHAT_ASSISTANT" + userObjectName;
                    myFragment = new MessagesFragment();
                } else {
                    TAG = "TAG_CHAT_MATCHES" + userObjectName;
                    myFragment = new FreeChatFragment();
                }

                Bundle temp = new Bundle();
                temp.putInt("TYPE_CHAT", 3);
                temp.putString("from_profile_id", bundle.getString("from_profile_id"));
                temp.putString("opposing_profileId", bundle.getString("opposing_profileId"));
                temp.putString("qaType", bundle.getString("qaType"));
                myFragment.setArguments(temp);
                switchContent(myFragment, TAG);
            }
        }
    }

    private ProfileMatchModel getProfileMatchModelFromId(String parentProfileMatchId) {
        // An empty in-memory map is first filled from the session cache; the lookup then scans
        // every match and returns the first whose other profile id equals the argument, or null.
        if (UserSession.getSession().getProfileMatches().isEmpty()) {
            UserSession.getSession().getProfileMatchCache();
        }

        for (ProfileMatchModel profileMatchModel : UserSession.getSession().getProfileMatches().values()) {
            if (profileMatchModel.getbProfile().getId().equals(parentProfileMatchId)) {
                return profileMatchModel;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every handled tap before the view is dispatched.
        KeyboardUtil.hideSoftKeyboard(this);

        Intent intent = null;

        switch (v.getId()) {
            case R.id.baseIconHeaderBack:
                onBackPressed();
                break;
            case R.id.header_profile:

                // Tapping the profile icon while MyProfileFragment is showing does nothing, so no
                // duplicate profile screen is stacked.
                if (mContent != null && mContent instanceof MyProfileFragment) {
                    return;
                }

                MyProfileFragment profileFragment = new MyProfileFragment();
                switchContent(profileFragment, "TYPE_MY_PROFILE" + getString(R.string.myprofile));
                break;
            case R.id.layout_spark:
                launchSpark();
                break;
            case R.id.layout_faq:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ApiConfig.API_IN_APP_BROWSER_FAQ));
                // A chooser is always shown for the FAQ link, and it passes through the
                // startActivity override, which hides the support launcher.
                startActivity(Intent.createChooser(intent, null));
                break;

        }
    }

    private void launchSpark() {
        // The tap's own result opens SparkActivity, even when the one asked for in onCreate was
        // missed while another screen (the mobile number check) was on top.
        isFirstTimeGetSpark = false;
        // Products are queried only when the session reports the purchase helper as set up; the
        // progress dialog stays until the receiver reacts to the result.
        if (UserSession.getSession().isHelperSetup) {
            AppApplication.get().queryProduct();
        }
        DialogUtils.showProgressLoading(this);
        mApplication.callSynchronizeDataService(50);
    }


    @Override
    protected void initViews() {
        // Must run after setContentView; every view is looked up in R.layout.activity_main and the
        // getters below return null until then.
        mBaseIconHeaderProfile = (LinearLayout) findViewById(R.id.header_profile);
        mBaseIconHeaderBack = (LinearLayout) findViewById(R.id.baseIconHeaderBack);
        mBaseTextHeaderBtn = (CustomTextView) findViewById(R.id.baseTextBtn);
        mBaseLogo = (ImageView) findViewById(R.id.base_logo);
        mBaseTextHeader = (CustomTextView) findViewById(R.id.baseTextHeader);
        mBaseSubtitleHeader = (CustomTextView) findViewById(R.id.baseSubtitleHeader);
        sparkText = (CustomTextView) findViewById(R.id.spark_text);
        sparkLayout = findViewById(R.id.layout_spark);
        faqLayout = findViewById(R.id.layout_faq);
        navigatorTab = (TabLayout) findViewById(R.id.tap_navigator);

        sparkLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);

        // The tabs are built before the header listeners are set, and no tab listener exists yet
        // while tabs are added.
        initTabLayout();
        mBaseIconHeaderProfile.setOnClickListener(this);
        mBaseIconHeaderBack.setOnClickListener(this);
    }

    public void switchNavigatorContent(int position) {

        // Badges are refreshed on every call, even when the switch itself returns early.
        setNavigatorUnreadCount();
        mFragmentManager.getFragments();
        // Positions 0, 1, 3 and 4 return when their fragment is already the content; position 2
        // always builds a new QuestionAnswerFragment, so tapping that tab again rebuilds it.
        // Positions outside 0 to 4 only refresh badges.
        switch (position) {
            case 0:
                if (mContent instanceof HomeFragment) {
                    return;
                }
                // The home tab also asks the synchronize service for action 12 before its fragment
                // is shown.
                AppApplication.get().callSynchronizeDataService(12);
                HomeFragment homeFragment = new HomeFragment();
                switchContent(homeFragment, "TAG_MENU_BOTTOM" + getString(R.string.key_navigator_home));
                break;

            case 1:
                if (mContent instanceof UpgradesFragment) {
                    return;
                }

                UpgradesFragment upgradesFragment = new UpgradesFragment();
                switchContent(upgradesFragment, "TAG_MENU_BOTTOM" + getString(R.string.key_navigator_upgrade));
                break;

            case 2:
                QuestionAnswerFragment questionAnswerFragment = new QuestionAnswerFragment();
                switchContent(questionAnswerFragment, "TAG_MENU_BOTTOM" + getString(R.string.key_navigator_qa));
                break;

            case 3:
                if (mContent instanceof DateBookFragment) {
                    return;
                }

                // The static group index is reset so a datebook opened from the tab starts at
                // group 0.
                DateBookFragment.selectGroup = 0;
                DateBookFragment dateBookFragment = new DateBookFragment();
                switchContent(dateBookFragment, "TAG_MENU_BOTTOM" + getString(R.string.key_navigator_datebook));
                break;

            case 4:
                if (mContent instanceof ChatFragment) {
                    return;
                }

                ChatFragment chatFragment = new ChatFragment();
                switchContent(chatFragment, "TAG_MENU_BOTTOM" + getString(R.string.key_navigator_chat));
                break;
        }
    }

    private void initTabLayout() {
        // An indicator height of 0 hides the stock underline; selection is drawn by
        // NavigatorTabView instead.
        navigatorTab.setSelectedTabIndicatorHeight(0);
        navigatorImageSourceArray = getResources().obtainTypedArray(R.array.tab_navigator_image);
        navigatorLabel = getResources().getStringArray(R.array.navigator_label);
        for (int i = 0; i < navigatorImageSourceArray.length(); i++) {
            navigatorImageSource.add(navigatorImageSourceArray.getResourceId(i, 0));
        }
        // Each TypedArray is recycled after its resource ids have been copied into the lists, as
        // the platform expects of obtainTypedArray.
        navigatorImageSourceArray.recycle();
        navigatorImageSourceClickedArray = getResources().obtainTypedArray(R.array.tab_navigator_image_clicked);
        for (int i = 0; i < navigatorImageSourceClickedArray.length(); i++) {
            navigatorImageSourceClicked.add(navigatorImageSourceClickedArray.getResourceId(i, 0));
        }
        navigatorImageSourceClickedArray.recycle();

        for (int i = 0; i < navigatorImageSource.size(); i++) {
            NavigatorTabView item = new NavigatorTabView(this, navigatorImageSource.get(i), navigatorLabel[i]);
            // Each tab's tag is its index, and switchNavigatorContent routes on that tag, so the
            // order of R.array.tab_navigator_image fixes which screen each tab opens.
            navigatorTab.addTab(navigatorTab.newTab().setCustomView(item).setTag(i));
        }

        navigatorTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((NavigatorTabView) tab.getCustomView()).select();
                // Recording the position lets onResume select the same tab again later.
                selectedNavigator = tab.getPosition();
                switchNavigatorContent((Integer) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((NavigatorTabView) tab.getCustomView()).deSelect();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                ((NavigatorTabView) tab.getCustomView()).select();
                // Reselecting a tab still routes, so a tab whose fragment was replaced by a pushed
                // screen switches back to it.
                switchNavigatorContent((Integer) tab.getTag());
            }
        });
    }

    public void setNavigatorUnreadCount() {
        // Tab 2 shows QA unread counts, tab 3 the datebook count and tab 4 chat unread counts;
        // tabs 0 and 1 get no badge here.
        setNotificationNumber(2, getQAUnreadConversationCount());
        setNotificationNumber(3, getPendingDateProposal());
        setNotificationNumber(4, getChatUnreadConversationCount());
    }

    public void setNotificationNumber(int position, int count) {
        NavigatorTabView tabView = (NavigatorTabView) navigatorTab.getTabAt(position).getCustomView();
        // The selected tab always shows 0. Example: on tab 4 with 3 unread chats the chat badge is
        // 0, and on tab 0 it shows 3.
        if (position == navigatorTab.getSelectedTabPosition()) {
            tabView.setNotificationNumber(0);
        } else {
            tabView.setNotificationNumber(count);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityPaused = false;

        // On Android 6 and later a missing permission starts the permissions screen and ends this
        // resume early, so the receiver, socket and badges wait for the next resume.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startPermissionsActivity();
            return;
        }

        shouldVerifyOtp();
        setNavigatorUnreadCount();
        showRemainSpark();
        AppApplication.get().isEnableLocationWhenLocationIsNull();
        // While a purchase is in progress this resume only clears that flag; lifecycle callbacks
        // are added again only on an ordinary resume.
        if (!UserSession.getSession().isProcessingIAP()) {
            UserSession.getSession().setShowingLoveAssistantStatus(false);
            mApplication.addApplicationLifecycleCallbacks(this);
        } else {
            UserSession.getSession().setProcessingIAP(false);
        }

        // Registered on every resume and unregistered on every pause, so broadcasts sent while
        // paused are not delivered here.
        registerDataReceiver();
        // A new connection starts only when there is no client and none pending; the assistant is
        // marked offline until the connection reports otherwise.
        if (mClient == null && !isConnecting) {
            UserSession.getSession().setLoveAssistantIsOnline(false);
            isConnecting = true;
            connectWebSocket();
        }
        // Refresh data when pause last time and resume this page
        if (mRefreshDataViewPagerListener != null) {
            mRefreshDataViewPagerListener.onRefresh();
        }

        // The tab is selected again only when a tab root is showing, so a pushed detail screen is
        // not replaced on resume.
        if (mContent instanceof HomeFragment
                || mContent instanceof UpgradesFragment
                || mContent instanceof QuestionAnswerFragment
                || mContent instanceof DateBookFragment
                || mContent instanceof ChatFragment) {
            setSelectedNavigator();
        }

        // Routing runs again on each resume until onPause clears the stored extras.
        if (newIntentBundle != null) {
            checkIfNeedShowModelOrJumpToPage(newIntentBundle);
        }

        updateIntercomVisibility();
    }



    @Override
    public void onPause() {
        super.onPause();
        isActivityPaused = true;

        // During a purchase the love-assistant status is kept so the resume after the purchase
        // flow finds it unchanged.
        if (!UserSession.getSession().isProcessingIAP()) {
            UserSession.getSession().setShowingLoveAssistantStatus(false);
        }
        newIntentBundle = null;
        // After this, action broadcasts are missed until the next onResume registers the receiver
        // again.
        unregisterDataReceiver();

        // mClient is always cleared, so onResume reconnects even after the server dropped it.
        if (mClient != null) {
            if (mClient.isConnected()) {
                mClient.disconnect();
            }
            mClient = null;
        }

    }

    @Override
    protected void onDestroy() {
        // The support launcher is hidden and logged events are flushed before the activity goes
        // away; EventBus and the lifecycle callbacks are unhooked afterwards.
        hideIntercom();
        logger.flush();
        super.onDestroy();
        Log.d(getClass(), "Destroying helper.");
        EventBus.getDefault().unregister(this);
        mApplication.removeApplicationLifecycleCallbacks(this);
    }

    public void setContent(Fragment fragment) {
        Log.i(getClass(), "MainActivity.setContent, fragment: " + fragment.getClass());
        // Lets a fragment report itself as the content without a transaction; the support launcher
        // is then re-evaluated for it.
        mContent = fragment;
        updateIntercomVisibility();
    }

    @Override
    public int switchContent(Fragment fragment, String TAG) {
        // Delegates to the base transaction and passes its return value through; the launcher is
        // re-evaluated for the new content.
        final int val = super.switchContent(fragment, TAG);
        updateIntercomVisibility();
        return val;
    }

    @Override
    public int switchContent(Fragment fragment, String TAG, int backStackId) {
        final int val = super.switchContent(fragment, TAG, backStackId);
        updateIntercomVisibility();
        return val;
    }

    public void getConversationAfterBlock() {
        // Asks for action 56 and then action 55, in that order.
        mApplication
                .callSynchronizeDataService(56);
        mApplication
                .callSynchronizeDataService(55);
    }

    /**
     * These header and layout views are exposed so fragments can change the shared header and
     * footer; each is null before initViews runs.
     */
    public View getSparkLayout() {
        return sparkLayout;
    }

    public View getFaqLayout() {
        return faqLayout;
    }

    public TextView getmBaseTextHeader() {
        return mBaseTextHeader;
    }

    public TextView getmBaseSubtitleHeader() {
        return mBaseSubtitleHeader;
    }

    public LinearLayout getmBaseIconHeaderProfile() {
        return mBaseIconHeaderProfile;
    }

    public LinearLayout getmBaseIconHeaderBack() {
        return mBaseIconHeaderBack;
    }

    public CustomTextView getmBaseTextHeaderBtn() {
        return mBaseTextHeaderBtn;
    }

    public ImageView getmBaseLogo() {
        return mBaseLogo;
    }

    public TabLayout getNavigatorTab() {
        return navigatorTab;
    }

    @Override
    public void onApplicationPause() {
        // The progress dialog is hidden, the application is marked paused, and this activity stops
        // receiving lifecycle callbacks until onResume adds them back.
        DialogUtils.hideProgressLoading();
        mApplication.setPaused(true);
        mApplication.removeApplicationLifecycleCallbacks(this);
        if (getApplicationContext() instanceof MainActivity) {
            removePreviousDialog("rating_dialog");
            removePreviousDialog("match_dialog");
            dateproposalCheckDialog = null;
            likeFromPastDialog = null;
            mApplication
                    .callSynchronizeDataService(7);
        }

    }

    @Override
    public void onApplicationResume() {
        if ((this instanceof MainActivity)) {
            Log.d(MainActivity.class, "onResume MainActivity");

            // Flags the session as resumed and asks the synchronize service for action 8.
            UserSession.getSession().setOnResume(true);
            mApplication
                    .callSynchronizeDataService(8);
        }

    }

    public void connectWebSocket() {
        Log.d(MainActivity.class, ChatConfig.SERVER_URL);
        // The Handler is created on the calling thread, and the outcome arrives in
        // onConnectCompleted.
        SocketIOClient.connect(ChatConfig.SERVER_URL, this, new Handler());

    }

    private void registerChat() {
        // No profile means nothing is sent; an empty profile id shows a toast but the registration
        // is still emitted.
        if (UserSession.getSession().getUserProfile() == null) {
            return;
        }

        JSONArray args = new JSONArray();
        args.put(UserSession.getSession().getUserProfile().getId());

        if (StringUtil.isEmpty(UserSession.getSession().getUserProfile().getId())) {
            myToast.show(this, R.string.register_chat_profile_id_is_null);
        }
        args.put(UserSession.getSession().getUserProfile().getUserFirstName());

        // The payload is profile id, first name, an array of message ids and true, in that order;
        // mClient must already be set, which onConnectCompleted does before calling here.
        JSONArray listMessageId = getListUnreadMessageIds();
        args.put(listMessageId);
        args.put(true);
        mClient.emit("chat:register", args);
    }

    private JSONArray getListUnreadMessageIds() {
        JSONArray jsonArray = new JSONArray();
        return jsonArray;
    }

    private int getQAUnreadConversationCount() {
        // Each conversation's unread count is stored as a string and parsed; a value that fails to
        // parse ends the loop and the total so far is returned. Example: "2" then "x" then "5" in
        // map order gives 2.
        int count = 0;
        try {
            for (ConversationModel conversationModel : UserSession.getSession().getQAConversations().values()) {
                count += Integer.parseInt(conversationModel.getUnreadCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    private int getChatUnreadConversationCount() {
        int count = 0;
        try {
            for (ConversationModel conversationModel : UserSession.getSession().getChatConversations().values()) {
                // Conversations with the love assistant are left out of the chat badge.
                if (!isLoveAssistant(conversationModel.getbProfileId())) {
                    count += Integer.parseInt(conversationModel.getUnreadCount());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    private boolean isLoveAssistant(String bProfileId) {
        // Scans every match for one whose other profile has this id; false when none is found or
        // the match found is not the assistant.
        for (ProfileMatchModel profileMatchModel : UserSession.getSession().getProfileMatches().values()) {
            if (profileMatchModel != null) {
                if (profileMatchModel.getbProfile().getId().equals(bProfileId)) {
                    if (profileMatchModel.getbProfile().isLoveAssistant()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private int getPendingDateProposal() {
        int result = 0;
        try {
            for (DateProposal dateProposal : UserSession.getSession().getDateProposal().values()) {
                // Pending proposals count only when the current user is the one to respond;
                // confirmed and upcoming ones always count. Example: a pending one to me, a
                // pending one from me and an upcoming one give 2.
                if ("Pending".equals(dateProposal.category) && dateProposal.respondingProfileId.equals(UserSession.getSession().getProfileId())) {
                    result++;
                }

                if ("Confirmed".equals(dateProposal.category) || "Upcoming".equals(dateProposal.category)) {
                    result++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void checkFriendsOnline() {
        if (!isConnectSocket) {
            return;
        }

        JSONArray array = new JSONArray();
        mClient.emit("chat:is.online.loveAssistant", array);
    }

    @Override
    public void onConnectCompleted(Exception ex, SocketIOClient client) {
        // The assistant is marked offline and the pending flag cleared whatever the outcome; on an
        // error mClient stays null, so the next onResume tries again.
        UserSession.getSession().setLoveAssistantIsOnline(false);
        isConnecting = false;

        if (ex != null) {
            Log.d(getClass(), "onConnectCompleted: " + ex.toString());
            return;
        }

        // A connection that completes after onPause is closed at once and never stored.
        if (isActivityPaused) {
            client.disconnect();
            return;
        }

        // Callbacks and event names are set before mClient is assigned; registerChat then needs
        // mClient, which is why the assignment comes just before it.
        client.setDisconnectCallback(this);
        client.setErrorCallback(this);
        client.setJSONCallback(this);
        client.setStringCallback(this);

        client.on("chat:messageWithQuestion", this);
        client.on("chat:is.online.loveAssistant", this);
        client.on("chat:typing.started", this);
        client.on("chat:typing.stopped", this);
        client.on("chat:messages.read", this);
        client.on("chat:connected.messages.delivered.read", this);
        client.on("chat:conversation.started", this);
        mClient = client;
        Log.i(getClass(), "register socket");
        registerChat();
        if (mConnectSocketListener != null)
            mConnectSocketListener.onSuccess(true);
        setConnectSocket(true);
    }

    @Override
    public void onEvent(String event, JSONArray arguments,
                        Acknowledge acknowledge) {
        Log.i(getClass(), "" + event);

        // While a chat screen is on, each named event goes to its registered listener, or triggers
        // a refresh (55) when none is registered; otherwise only incoming messages are handled
        // here to update unread counts, and all other events are dropped.
        if (BaseMessageFragment.isChatScreenOn) {
            if (mReceiveMessageListener != null) {
                mReceiveMessageListener.onReceive(event, arguments,
                        acknowledge);

            } else {
                mApplication
                        .callSynchronizeDataService(55);
            }
        } else {
            if ("chat:messageWithQuestion".equals(event)) {
                receiveMessage(arguments);
            }
        }
    }

    @Override
    public void onString(String string, Acknowledge acknowledge) {
        // Unnamed string and JSON messages from the socket are only logged.
        Log.d(MainActivity.class, "onString: " + string);
    }


    @Override
    public void onJSON(JSONObject json, Acknowledge acknowledge) {
        try {
            String str = json.toString();
            Log.d(MainActivity.class, "onJSON: " + str);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showRemainSpark() {
        try {
            // The remaining count is written only when non-empty and different from what is shown.
            // Example: shown "5" and stored "5" changes nothing, stored "3" sets "3". A missing
            // profile throws and is reported to Crashlytics.
            if (sparkText == null) {
                return;
            }
            String tempSpark = sparkText.getText().toString();
            String userSpark = UserSession.getSession().getUserProfile().getUserRemainSpark();
            if (userSpark != null && !userSpark.isEmpty()) {
                if (tempSpark != null && !tempSpark.isEmpty()) {
                    if (!tempSpark.equals(userSpark)) {
                        sparkText.setText(userSpark);
                    }
                } else {
                    sparkText.setText(userSpark);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String error) {
        // Errors only mark the assistant offline; mClient is left as it is.
        UserSession.getSession().setLoveAssistantIsOnline(false);
        Log.d(MainActivity.class, "onError: " + error);
    }

    @Override
    public void onDisconnect(Exception e) {
        if (e != null) {
            if (e.getMessage() != null) {
                String str = e.getMessage();
                Log.d(MainActivity.class, "onDisconnect: " + str);
            }
        }
        Log.d(MainActivity.class, "Disconnect Socket!");
        // The listener and isConnectSocket see the drop at once, while mClient stays set until
        // onPause.
        if (mConnectSocketListener != null)
            mConnectSocketListener.onSuccess(false);
        setConnectSocket(false);
        UserSession.getSession().setLoveAssistantIsOnline(false);
    }

    private boolean getTodaysMatchStatus() {
        try {
            String getStatus = UserSession.getSession().getUserProfile()
                    .getScreenForHome();
            Log.i(MainActivity.class,
                    "ScreenForHome @ getTodaysMatchStatus: " + getStatus);

            return getStatus.contains("profileMatch:liked")
                    || getStatus.contains("profileMatch:nil");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isDataEmpty(String str) {
        // True for null, "", and "null" or "nil" in any letter case. Example: "NULL" and "Nil" are
        // empty, " " is not.
        if (str == null) {
            return true;
        }
        return (str == null || str.toLowerCase().equals("null")
                || str.equals("") || str.toLowerCase().equals("nil"));
    }


    public SocketIOClient getmClient() {
        return mClient;
    }

    public void setmReceiveMessageListener(
            ReceiveMessageListener mReceiveMessageListener) {
        // One listener at a time: each chat screen that registers replaces the previous one.
        this.mReceiveMessageListener = mReceiveMessageListener;
    }

    public void setmRefreshDataListener(
            RefreshDataListener mRefreshDataListener) {
        this.mRefreshDataListener = mRefreshDataListener;
    }

    private void receiveMessage(JSONArray array) {
        try {
            // Array layout: 0 conversation id, 1 sender profile id, 2 message id, 3 content, 4
            // creation time, and 5 to 7 optional question fields that may be JSON null.
            String fromProfileId = array.getString(1);
            MessageModel messageModel = new MessageModel();
            messageModel.setContent(array.getString(3));
            messageModel.setId(array.getString(2));
            messageModel.setCreatedOn(array.getString(4));
            if (!array.isNull(5)) {
                messageModel.setQaType(array.getString(5));
            }
            if (!array.isNull(6)) {
                messageModel.setQaId(array.getString(6));
            }
            if (!array.isNull(7)) {
                messageModel.setQaPairId(array.getString(7));
            }
            messageModel.setToProfileId(UserSession.getSession()
                    .getProfileId());
            messageModel.setFromProfileId(fromProfileId);
            messageModel.setType(MessageModel.MessageType.RECEIVE);

            ConversationModel conversationModel;
            // Messages without a question type go to the chat map, all others to the QA map.
            if (messageModel.getQaType() == MessageModel.QAType.NULL) {
                conversationModel = getChatConversationModel(fromProfileId);
            } else {
                conversationModel = getQaConversationModel(fromProfileId);
            }

            // An empty conversation id means the lookup returned a fresh model, so it is filled
            // from this message with an unread count of "1"; an existing one gets the message
            // appended and its count raised, for example "2" to "3".
            if (StringUtil.isEmpty(conversationModel.getConversationId())) {
                List<MessageModel> messageModels = new ArrayList<MessageModel>();
                messageModels.add(messageModel);
                conversationModel.setConversationId(array.getString(0));
                conversationModel.setId(fromProfileId);
                conversationModel.setArrMessageModels(messageModels);
                conversationModel.setMostRecentMessage(messageModels.get(messageModels.size() - 1)
                        .getContent());
                // Index 4 is read as a string for the message above and as a long for the sort
                // time here; a value that cannot be read as a number throws and the whole message
                // is dropped.
                conversationModel.setMostRecentMessageCreatedOn(array.getLong(4));
                conversationModel.setUnreadCount("1");
            } else {
                List<MessageModel> messageModels = conversationModel
                        .getArrMessageModels();

                messageModels.add(messageModel);
                conversationModel.setArrMessageModels(messageModels);
                conversationModel.setMostRecentMessageCreatedOn(array.getLong(4));

                conversationModel.setMostRecentMessage(messageModels.get(
                        messageModels.size() - 1).getContent());

                int count = Integer.parseInt(conversationModel.getUnreadCount());
                count += 1;
                conversationModel.setUnreadCount("" + count);
            }
            // After the move to the front both badge refreshes and both events are posted,
            // whichever map changed.
            setConversationModel(conversationModel, messageModel.getQaType());
            setNavigatorUnreadCount();
            EventBus.getDefault().post(MessageEvent.getQaConversationSuccess);
            EventBus.getDefault().post(MessageEvent.getChatConversationSuccess);
        } catch (Exception e) {
            // Any JSON or parse error is logged and the message is not stored.
            Log.e(getClass(), e.getMessage());
        }
    }

    protected void setConversationModel(
            ConversationModel conversationModel, MessageModel.QAType qaType) {
        // move the updated conversation to the front of the list
        Map<String, ConversationModel> backupMessageModels = new LinkedHashMap<String, ConversationModel>();
        // Putting the updated entry first and then re-putting the backup gives order C, A, B for a
        // map A, B, C updated at C, provided the session map keeps insertion order; a key already
        // present keeps its place when put again.
        if (qaType == MessageModel.QAType.NULL) {
            backupMessageModels.putAll(UserSession.getSession()
                    .getChatConversations());
            UserSession.getSession().getChatConversations().clear();
            UserSession.getSession().getChatConversations()
                    .put(conversationModel.getId(), conversationModel);
            for (ConversationModel temp : backupMessageModels
                    .values()) {
                UserSession.getSession().getChatConversations()
                        .put(temp.getId(), temp);
            }
        } else {
            backupMessageModels.putAll(UserSession.getSession()
                    .getQAConversations());
            UserSession.getSession().getQAConversations().clear();
            UserSession.getSession().getQAConversations()
                    .put(conversationModel.getId(), conversationModel);
            for (ConversationModel temp : backupMessageModels
                    .values()) {
                UserSession.getSession().getQAConversations()
                        .put(temp.getId(), temp);
            }
        }
    }

    private ConversationModel getChatConversationModel(String fromProfileId) {
        // A missing conversation yields a new empty model that is not yet in the map;
        // receiveMessage detects it by its empty conversation id and setConversationModel stores
        // it.
        ConversationModel conversationModel = UserSession.getSession()
                .getChatConversations().get(fromProfileId);

        if (conversationModel == null) {
            conversationModel = UserSession.getSession()
                    .getChatConversations().get(fromProfileId);
        }

        if (conversationModel == null) {
            return new ConversationModel();
        }
        return conversationModel;
    }

    private ConversationModel getQaConversationModel(String fromProfileId) {
        // Same contract as the chat lookup, for the QA map.
        ConversationModel conversationModel = UserSession.getSession()
                .getQAConversations().get(fromProfileId);

        if (conversationModel == null) {
            return new ConversationModel();
        }
        return conversationModel;
    }

    private void registerDataReceiver() {
        try {
            Log.e(getClass(), "register registerDataReceiver");
            IntentFilter filter = new IntentFilter();
            // Only the action string used by sendResult and sendBroadcastToSelf is received; a
            // failed registration is logged and the activity goes on without it.
            filter.addAction("intent_action_handle_result");
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .registerReceiver(mDataReceiver, filter);
        } catch (Exception e) {
            Log.e(getClass(), "registerDataReceiver:" + e.toString());
        }
    }

    private void unregisterDataReceiver() {
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(mDataReceiver);

    }

    private class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(MainActivity.class, "------------------------------MainActivity BroadcastReceiver------------------------");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing "action" extra reads as 0 and falls to default.
                switch (bundle.getInt("action")) {
                    // Actions 4 and 19 do the same: show progress, request action 3, and refresh
                    // only when "is_profile_changed" is true.
                    case 4:
                        Log.e(getClass(), "ACTION_SHOW_SCREEN_FROM_CACHE");
                        DialogUtils.showProgressLoading(MainActivity.this);
                        mApplication.callSynchronizeDataService(3);
                        showHome(bundle.getBoolean("is_profile_changed"));
                        break;
                    case 19:
                        Log.e(getClass(), "ACTION_SHOW_SCREEN_FROM_MEMORY");
                        DialogUtils.showProgressLoading(MainActivity.this);
                        mApplication.callSynchronizeDataService(3);
                        showHome(bundle.getBoolean("is_profile_changed"));
                        break;
                    case 6:
                        // The session and all application data are cleared and the user is sent to
                        // LoginActivity on a cleared task.
                        UserSession.getSession().clear();
                        DataCleanManager.cleanApplicationData(MainActivity.this);
                        LaunchIntent.start(getApplicationContext(),
                                LoginActivity.class,
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        break;
                    case 10:
                        DialogUtils.hideProgressLoading();
                        // The feedback and like dialogs start from a posted runnable, so they open
                        // after this broadcast has been handled.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkDateProposal();
                            }
                        });

                        Log.d(MainActivity.class, "ACTION_SHOW_SCREEN_FROM_FETCH");
                        // A pending date-proposal message flag is consumed instead of refreshing;
                        // otherwise the screen is refreshed and the sign-up flag is cleared.
                        if (UserSession.getSession().isDpMessage()) {
                            UserSession.getSession().setIsDpMessage(false);
                        } else {
                            Log.d(MainActivity.class, "new data. show home.");
                            showHome(bundle.getBoolean("is_profile_changed"));
                            UserSession.getSession().setSignUp(false);
                        }
                        break;
                    case 37:
                        EventBus.getDefault().post("refreshproduct");
                        // falls through to start the pending purchase
                    case 39:
                        // A purchase starts only when a store id came with the broadcast, as
                        // sendBroadcastToSelf(action, sku) sends it.
                        String storeId = bundle.getString("store_id");
                        if (storeId != null) {
                            purchaseFunction(storeId, "", 0);
                        }
                        break;
                    case 42:
                        // The upload result is shown, products are requested again, and a success
                        // event is posted only for a successful upload.
                        showDisplayMsg(bundle.getString("upload_purchase_display_title"),
                                bundle.getString("upload_purchase_display_message"),
                                bundle.getBoolean("upload_purchase_state"));
                        mApplication.callSynchronizeDataService(37);
                        if (bundle.getBoolean("upload_purchase_state")) {
                            EventBus.getDefault().post(MessageEvent.uploadPurchaseSuccessful);
                        }
                        // The purchase data in "DATA" is consumed only when present and not empty
                        // and the purchase is not a subscription.
                        if (bundle.getString("DATA") != null && !bundle.getString("DATA").equals("") && !bundle.getBoolean("isSubscription")) {
                            mApplication.consumeFunction(bundle.getString("DATA"));
                        }
                        break;
                    case 53: {
                        // Action 53 opens SparkActivity with "needRefresh" set, action 50 without
                        // it; both are skipped once while isFirstTimeGetSpark is true.
                        if (!isFirstTimeGetSpark) {
                            Intent sparkIntent = new Intent(MainActivity.this, SparkActivity.class);
                            sparkIntent.putExtra("needRefresh", true);
                            startActivity(sparkIntent);
                        } else {
                            isFirstTimeGetSpark = false;
                        }
                        break;
                    }
                    case 50: {
                        if (!isFirstTimeGetSpark) {
                            Intent sparkIntent = new Intent(MainActivity.this, SparkActivity.class);
                            startActivity(sparkIntent);
                        } else {
                            isFirstTimeGetSpark = false;
                        }
                        break;
                    }
                    case 52:
                        showRemainSpark();
                        break;
                    case 54:
                        AppApplication.queryProduct();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void showHome(boolean isProfiletChanged) {
        // With false nothing is refreshed; callers pass the "is_profile_changed" extra or true.
        if (!isProfiletChanged) {
            Log.e(getClass(), "return show home");
            return;
        }

        setNavigatorUnreadCount();
        if (mRefreshDataListener != null) {
            mRefreshDataListener.onRefresh();
        }

        // A visible profile fragment found under the plain profile title tag gets onResume called
        // directly so it redraws with new data.
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.myprofile));
        if (baseFragment != null) {
            if (baseFragment.isVisible()) {
                baseFragment.onResume();
            }
        }

        showRemainSpark();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity start from here, including the FAQ chooser, hides the support launcher;
        // onResume shows it again when HomeFragment's first tab is on screen.
        super.startActivity(intent);
        hideIntercom();
    }

    // check date proposal dialog
    private void checkDateProposal() {
        // Any rating dialog still open is dismissed first. The loop stops at the first proposal
        // whose dialog is shown; only when none is shown, including when there are no proposals,
        // does the past-like check run. Example: three proposals where the second qualifies show
        // one dialog and leave the like check for later.
        Log.i(getClass(), "checkDateProposal");
        if (dateproposalCheckDialog != null) {
            try {
                dateproposalCheckDialog.dismiss();
                removePreviousDialog("rating_dialog");
                dateproposalCheckDialog = null;
            } catch (Exception e1) {
            }
        }

        // get proposal
        Map<String, DateProposal> hashDateProposal = UserSession.getSession()
                .getDateProposal();
        if (hashDateProposal.isEmpty()) {
            UserSession.getSession().getDateProposalCache();
            hashDateProposal = UserSession.getSession().getDateProposal();
        }
        List<DateProposal> arrDateProposalModels = new ArrayList<DateProposal>();
        for (DateProposal temp : hashDateProposal.values()) {
            arrDateProposalModels.add(temp);
        }
        // check proposal
        for (int i = 1; i <= arrDateProposalModels.size(); i++) {
            DateProposal dateProposalModel = arrDateProposalModels.get(i - 1);
            int result = showDateProposalQuickCheckDialog(dateProposalModel);
            if (result == 0) {
                break;
            } else if (i == arrDateProposalModels.size()) {
                // nothing to check
                Log.i(getClass(), "check Profile matches");
                checkProfileMatches();
            }
        }
        if (arrDateProposalModels.isEmpty()) {
            // nothing to check
            Log.i(getClass(), "check Profile matches");
            checkProfileMatches();
        }

    }

    private int showDateProposalQuickCheckDialog(final DateProposal dateProposal) {
        // Returns 0 only when a dialog is shown and 1 for every skip: feedback not yet recorded, a
        // category of "Past" in any case, feedback required, and a non-empty confirmed choice
        // other than 0.
        if (dateProposal.dateHappened != null) {
            return 1;
        }

        if (!"Past".equalsIgnoreCase(dateProposal.category)) {
            return 1;
        }

        if (!dateProposal.requireFeedback) {
            return 1;
        }

        if (StringUtil.isEmpty(dateProposal.confirmedChoice)) {
            return 1;
        }

        if (Integer.parseInt(dateProposal.confirmedChoice) == 0) {
            return 1;
        }

        // The match is looked up only when the proposal lacks one; still none after the lookup
        // means no dialog.
        ProfileMatchModel tempProfileMatchModel = dateProposal.profileMatchModel;
        if (tempProfileMatchModel == null) {
            addProfileMatchToDateProposal(dateProposal);
            tempProfileMatchModel = dateProposal.profileMatchModel;
            if (tempProfileMatchModel == null) {
                Log.e(getClass(), "profile matchmodel==null");
                return 1;
            }
        }
        dateproposalCheckDialog = DateProposeCheckDialogFragment
                .newInstance(this, tempProfileMatchModel.getbProfile()
                                .getUserObjectName(),
                        dateProposal.dateActivity.description,
                        new DateProposeCheckDialogFragment.AlertListener() {
                            @Override
                            public void onClick(Dialog dialog,
                                                Boolean wasTheDateAsGoodAsYouHopedDateRating,
                                                String reason, float rating) {
                                // The ordinary progress dialog is swapped for one that cannot be
                                // dismissed, and that one stays until the request's onFinish.
                                DialogUtils.hideProgressLoading();
                                DialogUtils.showCannotDismissProgressLoading(MainActivity.this);
                                updateDateProposalQuickFeedback(
                                        dateProposal,
                                        wasTheDateAsGoodAsYouHopedDateRating,
                                        reason
                                        , rating);
                            }

                            @Override
                            public void onDismiss(
                                    DialogInterface dialogInterface) {
                                // Dismissing without answering only removes the dialog, so the
                                // past-like check does not run in this pass.
                                removePreviousDialog("rating_dialog");
                            }
                        });

        dateproposalCheckDialog.show(mFragmentManager,
                "rating_dialog");
        KeyboardUtil.hideSoftKeyboard(this);
        return 0;
    }

    public void addProfileMatchToDateProposal(DateProposal dateProposal) {
        try {
            Map<String, ProfileMatchModel> matchingCache = UserSession
                    .getSession().getProfileMatches();
            if (matchingCache.isEmpty()) {
                UserSession.getSession().getProfileMatchCache();
                matchingCache = UserSession.getSession().getProfileMatches();
            }

            // The other party is the proposal's recipient when the current user sent it, and its
            // sender otherwise.
            String userId = UserSession.getSession().getProfileId()
                    .equals(dateProposal.fromProfileId) ? dateProposal.toProfileId
                    : dateProposal.fromProfileId;
            // The first match whose other profile has that id is attached; an error leaves the
            // proposal without a match.
            for (String hasKey : matchingCache.keySet()) {
                ProfileMatchModel pr = matchingCache.get(hasKey);
                if (userId.equals(pr.getbProfile().getId())) {
                    dateProposal.profileMatchModel = pr;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // method update proposal feed back
    private void updateDateProposalQuickFeedback(DateProposal dateProposal,
                                                 Boolean dateHappen

            , String feedback, float rating) {

        // The request carries the proposal id, the current profile id, whether the date happened,
        // the reason and the rating.
        LolaRestClient.dateProposalQuickFeedback(this, UserSession
                .getSession().getAuthenticate(), dateProposal.id, UserSession
                .getSession().getUserProfile().getId(), dateHappen, feedback
                , rating, new CheckableAsyncHttpResponseHandler(MainActivity.this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Returns early when isStop reports true, leaving the session and dialogs
                        // untouched.
                        if (isStop()) {
                            return;
                        }
                        if (JSONUtil
                                .getBoolean(response, "success")) {
                            Log.e(getClass(), response.toString());
                            // make proposal as happen success
                            dateProposal.dateHappened = dateHappen;
                            dateProposal.dateRating = rating;

                            // The proposal is put back under its id with dateHappened set, so the
                            // run of checkDateProposal below skips it and moves on. Example: two
                            // past proposals need feedback; answering the first shows the second,
                            // answering that leads to the like check.
                            UserSession.getSession().getDateProposal()
                                    .put(dateProposal.id, dateProposal);

                            try {
                                dateproposalCheckDialog.dismiss();
                                removePreviousDialog("rating_dialog");
                                dateproposalCheckDialog = null;
                            } catch (Exception e1) {
                            }
                            checkDateProposal();
                        } else {
                            myToast.show(MainActivity.this, R.string.error_notification);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable error, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, error,
                                errorResponse);
                        if (isStop()) {
                            return;
                        }
                        myToast.show(MainActivity.this, R.string.error_notification);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or failure, so the progress dialog that cannot be
                        // dismissed is always hidden.
                        DialogUtils.hideProgressLoading();
                    }
                });
    }

    // check profile match for old profile state
    private void checkProfileMatches() {

        // Any open like dialog is dismissed and an empty match map is filled from the cache before
        // the queue is rebuilt.
        if (likeFromPastDialog != null) {
            try {
                likeFromPastDialog.dismiss();
                removePreviousDialog("match_dialog");
                likeFromPastDialog = null;
            } catch (Exception e) {
            }
        }
        Map<String, ProfileMatchModel> matchingCache = UserSession
                .getSession().getProfileMatches();
        if (matchingCache.isEmpty()) {
            UserSession.getSession().getProfileMatchCache();
            matchingCache = UserSession.getSession().getProfileMatches();
        }
        Iterator<String> iterator = matchingCache.keySet().iterator();
        if (pastLikeMatchModels == null) {
            pastLikeMatchModels = new ArrayList<ProfileMatchModel>();
        } else {
            pastLikeMatchModels.clear();
        }
        while (iterator.hasNext()) {
            String hashKey = iterator.next();
            ProfileMatchModel match = matchingCache.get(hashKey);
            // A match is queued only when it and the other profile are active, it is not with the
            // assistant, both sides are "Liked", the current user is not "AvailableNow" and the
            // other side is, with every comparison ignoring case.
            if (!match.isActive()) {
                continue;
            }
            if (!match.getbProfile().isActive()) {
                continue;
            }

            if (match.getbProfile().isLoveAssistant()) {
                continue;
            }
            if (!"Liked".equalsIgnoreCase(match.getaProfileMatchStatus())) {
                continue;
            }
            if (!"Liked".equalsIgnoreCase(match.getbProfileMatchStatus())) {
                continue;
            }
            if ("AvailableNow".equalsIgnoreCase(match
                    .getaProfileMatchVisibilityStatus())) {
                continue;
            }

            if (!"AvailableNow".equalsIgnoreCase(match
                    .getbProfileMatchVisibilityStatus())) {
                continue;
            }
            pastLikeMatchModels.add(match);
        }

        if (!pastLikeMatchModels.isEmpty()) {
            // One queued match allows the dialog's direct chat action; more than one sets
            // isMultiple.
            if (pastLikeMatchModels.size() == 1) {
                isMultiple = false;
            } else {
                isMultiple = true;
            }
            showLikeFromPastDialog();
        }

    }

    private void showLikeFromPastDialog() {
        ProfileMatchModel profileMatch = pastLikeMatchModels.get(0);
        // A null head stops the chain without removing it. The skip path below recurses once per
        // skipped head and ends when the queue is empty; callers only enter with a non-empty
        // queue.
        if (profileMatch == null) {
            return;
        }

        // When the session already reports this match id, the head is dropped and the rest of the
        // queue is shown.
        if (UserSession.getSession().getLikeFromPastId(profileMatch.getId())) {
            pastLikeMatchModels.remove(0);
            if (!pastLikeMatchModels.isEmpty()) {
                showLikeFromPastDialog();
            }
            return;
        }

        showLikeFromPastDialog(profileMatch);
        KeyboardUtil.hideSoftKeyboard(this);

    }

    private void showLikeFromPastDialog(final ProfileMatchModel model) {
        // The second argument is the opposite of isMultiple, and the shared listener drives both
        // the chat action and the queue.
        likeFromPastDialog = LikeFromPastDialogFragment.newInstance(this,
                !isMultiple, model, isMultiple,
                new AlertListener() {
                    @Override
                    public void onRightClick(Dialog dialog) {
                        // Only the single-match dialog opens a chat, choosing free-text or
                        // question chat from the match's flag as jumpToUserChatPage does; with
                        // several matches the right button does nothing.
                        if (!isMultiple) {
                            String userObjectName = model.getbProfile()
                                    .getUserObjectName();
                            String TAG;
                            Fragment myFragment;
                            if (model.isFreeTextChatMode()) {
                                TAG = "TAG_CHAT_MATCHES" + userObjectName;
                                myFragment = new FreeChatFragment();
                            } else {
                                TAG = "TAG_BACK_TEXT" + userObjectName;
                                myFragment = new QuestionChatFragment();
                            }
                            Bundle temp = new Bundle();
                            temp.putSerializable("profile_match", model);
                            temp.putInt("TYPE_CHAT", 1);
                            myFragment.setArguments(temp);
                            switchContent(myFragment, TAG);
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onLeftClick(Dialog dialog) {
                        // do nothing
                    }

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Advancing the queue waits 150 ms through MainHandler, which records the
                        // shown match and shows the next one.
                        Message message = Message.obtain(handler, 1);
                        handler.sendMessageDelayed(message, 150);
                        removePreviousDialog("match_dialog");
                        likeFromPastDialog = null;
                    }

                });

        likeFromPastDialog.show(mFragmentManager,
                "match_dialog");
    }

    public void setViewPhotosListener(
            ViewPhotosListener mViewPhotosListener) {
        // Stored for fragments to register; each setter below keeps one listener, and the last
        // caller wins.
        this.mViewPhotosListener = mViewPhotosListener;
    }

    public void setmRefreshDataViewPagerListener(
            RefreshDataViewPagerListener listener) {
        this.mRefreshDataViewPagerListener = listener;
    }

    public void setmConnectSocketListener(
            ConnectSocketListener mConnectSocketListener) {
        this.mConnectSocketListener = mConnectSocketListener;
    }

    public boolean isConnectSocket() {
        return isConnectSocket;
    }

    public void setConnectSocket(boolean isConnectSocket) {
        this.isConnectSocket = isConnectSocket;
    }


    @Override
    public void onBackPressed() {
        // Rapid repeated back presses are dropped by the double-click filter.
        if (ShieldFastDoubleClickUtil.isFastDoubleClick()) {
            return;
        }

        onPressBack();
    }

    public void onPressBack() {
        KeyboardUtil.hideSoftKeyboard(this);
        Log.d(getClass(), "press back");

        // On a tab root, back cancels pending requests, resets the assistant status, asks for
        // action 7 and finishes; any other screen is popped from the back stack.
        if(mContent instanceof HomeFragment ||
                mContent instanceof UpgradesFragment ||
                mContent instanceof QuestionAnswerFragment ||
                mContent instanceof DateBookFragment||
                mContent instanceof ChatFragment){

            LolaRestClient.cancelRequest();
            UserSession.getSession().setShowingLoveAssistantStatus(false);
            mApplication.callSynchronizeDataService(7);
            finish();

        }
        else {
            // Leaving question selection, search results or a question chat clears the selected
            // questions and their count, so the next selection starts empty.
            if(mContent instanceof QuestionSelectFragment
                    || mContent instanceof SearchResultFragment
                    || mContent instanceof QuestionChatFragment){
                if(UserSession.selectedQuestions != null){
                    UserSession.selectedQuestions = null;
                }
                QuestionSelectFragment.numOfSelected = 0;
            }
            getSupportFragmentManager().popBackStack();


        }
    }

    private void showHomeModal(ProfileModel profileModel, String type) {
        // Each modal type is handled once: the preference flag is set after the first call whether
        // or not a dialog appeared.
        if (mPreferenceManager.isProfileMatchLikePassFirst(type)) {
            return;
        }

        // Only a type with "gotLikedAfterPassed" and without "mutualLiked" shows an alert; for
        // example "modal:profileMatch:mutualLiked" shows nothing but is still marked as handled.
        if (!type.contains("modal:profileMatch:mutualLiked")
                && type.contains("modal:profileMatch:gotLikedAfterPassed")) {
            Log.i(getClass(), type);
            showAlertDialog(getString(R.string.home_dialog_get_like_title_no_message),
                    getString(R.string.home_dialog_get_like_no_message),
                    getString(R.string.gotit), type);
        }

        mPreferenceManager.setProfileMatchLikePassFirst(type, true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void sendBroadcastToSelf(int action) {
        Intent intent = new Intent("intent_action_handle_result");
        intent.putExtra("action", action);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * The sku goes in "store_id", which actions 37 and 39 in the receiver read to start a
     * purchase.
     */
    public void sendBroadcastToSelf(int action, String sku) {
        Intent intent = new Intent("intent_action_handle_result");
        intent.putExtra("action", action);
        intent.putExtra("store_id", sku);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public void jumpToUserChatPage(ProfileMatchModel profileMatchModel) {
        String userObjectName = profileMatchModel.getbProfile().getUserObjectName();
        String TAG = "";
        Fragment myFragment;
        // Free-text matches open FreeChatFragment and others QuestionChatFragment, with the whole
        // match passed as "profile_match" and TYPE_CHAT 1.
        if (profileMatchModel.isFreeTextChatMode()) {
            TAG = "TAG_CHAT_MATCHES" + userObjectName;
            myFragment = new FreeChatFragment();
        } else {
            TAG = "TAG_BACK_TEXT" + userObjectName;
            myFragment = new QuestionChatFragment();
        }
        Bundle temp = new Bundle();
        temp.putSerializable("profile_match", profileMatchModel);
        temp.putInt("TYPE_CHAT", 1);
        myFragment.setArguments(temp);

        switchContent(myFragment, TAG);
    }

    public void shouldVerifyOtp() {
        String phoneNumber = UserSession.getSession().getUserMobileNumber();
        Boolean isRegisteredDevice = UserSession.getSession().getRegisteredDevice();

        // The OTP screen opens when the number is null, empty or the text "null", or the device is
        // not registered; it runs from onCreate and every onResume, so it keeps reopening until
        // both checks pass, and this activity is not finished.
        if (phoneNumber == null ||
                TextUtils.isEmpty(phoneNumber) ||
                TextUtils.equals(phoneNumber, "null") ||
                !isRegisteredDevice) {
            Bundle bundle = getIntent().getExtras();
            LaunchIntent.start(this, LoginOTPActivity.class, bundle);
        }
    }
}
