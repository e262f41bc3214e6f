/*
 * Drives the login screen: an auto-scrolling pager of images with matching title and subtitle
 * text, a three-state button area (get started, continue, Facebook retry), and the chain from
 * Facebook login to server login. Tapping continue or the Facebook button clears the session and
 * app data, runs the Facebook SDK login, and on success sends the token to the backend through
 * LolaRestClient. The server reply either opens a sign-up screen or starts a data sync, whose
 * result comes back as a local broadcast that DataChangeReceiver turns into MainActivity or a
 * failure message. The pager is only set up after the phone image has been laid out, since its
 * size is derived from that image. onResume and onPause pair up to start and stop the scrolling
 * and to register and unregister the receiver.
 */
package co.bririnix.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.base.BaseFragmentActivity;
import co.bririnix.adapters.ImageAdapter;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.configs.FacebookConfig;
import co.bririnix.dialogs.AlertDialogFragment;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.LoginResponseModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.DataCleanManager;
import co.bririnix.utils.Log;
import co.bririnix.utils.MyToast;
import co.bririnix.utils.intent.LaunchIntent;
import co.bririnix.utils.locations.PositionUtils;
import co.bririnix.utils.text.StringUtil;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Screen
 */
public class LoginActivity extends BaseFragmentActivity implements
        ViewPager.OnPageChangeListener {
    private ViewPager mPager;
    private TextView titleTv;
    private TextView subtitleTv;
    private ImageView phoneImage;
    private RelativeLayout vpLayout;
    /**
     * Adapter for the pager; localizationChange replaces it with the Australia variant, so it is
     * not final.
     */
    private ImageAdapter mImageAdapter;
    private MyToast myToast;
    /**
     * True while mAnimationRunnable is scheduled; startAnimationBackground checks it so a repeated
     * onResume does not post a second, interleaved copy of the loop.
     */
    private boolean mStartAnimation = false;
    /**
     * Next pager position the animation moves to; set to 0 on every start and wrapped back to 0
     * once it reaches 400.
     */
    private int mCurrentItem = 0;
    /**
     * Delay between automatic page turns, in milliseconds (two seconds).
     */
    private final long TIME_DELAY = 2 * 1000;
    /**
     * Per-page texts, read at position modulo ImageAdapter.PAGES by the page listener added in
     * initPager, so each array needs at least PAGES entries.
     */
    private String[] titles;
    private String[] subtitles;
    private Handler mHandler;
    /**
     * Count of taps on the top-right corner; five taps open the email login, and onResume sets it
     * back to zero.
     */
    int clickTimes = 0;
    private float scrale = 0;
    /**
     * Measured size of the phone image in pixels, set in the layout callback of getPhoneImageSize
     * and read by getLayoutParamsForViewPager; both stay 0 until that layout has happened.
     */
    private int componentWidth;
    private int componentHeight;

    private TextView getStartedTv;
    private LinearLayout continueLayout;
    private LinearLayout facebookLayout;
    private CallbackManager callbackManager;

    /**
     * Switches titles, subtitles and pager content to the Australian set and returns the pager to
     * its first page; onResume posts it to mHandler when PositionUtils.localiztionCheck reports
     * that localization applies.
     */
    private Runnable localizationChange = new Runnable() {
        @Override
        public void run() {
            //localize change product to AU

            titles = getResources().getStringArray(R.array.login_title_au);
            subtitles = getResources().getStringArray(R.array.login_sub_title_au);

            mImageAdapter = new ImageAdapter(getSupportFragmentManager(), "localization_australia");
            mPager.setAdapter(mImageAdapter);
            mPager.setCurrentItem(ImageAdapter.FIRST_PAGE);
        }
    };

    /**
     * Self-rescheduling loop: each run scrolls smoothly to mCurrentItem, queues itself again after
     * TIME_DELAY, then advances the counter. Because it reposts unconditionally, only the
     * removeCallbacks in stopAnimationBackground ends it. Example: started at 0, it shows 0, 1, 2
     * and so on, one every two seconds, and after showing 399 the counter wraps to 0.
     */
    private final Runnable mAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            mPager.setCurrentItem(mCurrentItem, true);
            mHandler.postDelayed(this, TIME_DELAY);
            mCurrentItem++;
            if (mCurrentItem >= 400) {
                mCurrentItem = 0;
            }
        }
    };
    /**
     * Facebook SDK login result handler, registered with callbackManager in onCreate; results
     * reach it through onActivityResult.
     */
    private FacebookCallback<LoginResult> mCallBack = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            // Saved so loginServerByFacebook can read it and so a later loginFacebook call can
            // re-request just the permissions this token declined.
            accessToken = loginResult.getAccessToken();
            Set<String> deniedPermissions = loginResult.getRecentlyDeniedPermissions();
            // If the user turned down any permission from FacebookConfig.BRIRINIX_PERMISSTION
            // other than user_work_history, the server login is skipped and the Facebook retry
            // button is shown; the first such permission found ends the loop. Denied permissions
            // outside that set, or only user_work_history, still lead to loginServerByFacebook.
            if (!deniedPermissions.isEmpty()) {
                for (String permission : deniedPermissions) {
                    if (FacebookConfig.BRIRINIX_PERMISSTION.contains(permission) && !"user_work_history".equals(permission)) {
                        showFacebookText();
                        Log.d(LoginActivity.class, "" + permission);
                        return;
                    }
                }
            }
            loginServerByFacebook();
        }

        @Override
        public void onCancel() {
            // Cancelling only hides the progress shown by clickLoginFacebook; the button area
            // stays as it was.
            DialogUtils.hideProgressLoading();
        }

        @Override
        public void onError(FacebookException e) {
            DialogUtils.hideProgressLoading();
            Log.e(LoginActivity.class, e.getMessage());
            myToast.showLongTime(LoginActivity.this, e.getMessage());
            // Logging out of the SDK means the next attempt does not reuse the current Facebook
            // session.
            LoginManager.getInstance().logOut();
        }
    };
    private AccessToken accessToken;
    /**
     * Pixels subtracted from the pager height computed in getLayoutParamsForViewPager.
     */
    private int loginButtonHeight = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        mApplication.getTracker(AppApplication.TrackerName.APP_TRACKER);
        // The callback manager must exist and be registered before any login starts, because
        // onActivityResult hands it the SDK's result.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, mCallBack);
        setContentView(R.layout.activity_login_new);
        DialogUtils.hideProgressLoading();
        myToast = new MyToast();
        mHandler = new Handler();
        initModels(savedInstanceState);
        initViews();

        // When the session holds referral metadata naming a referring profile, a dialog invites
        // the user to verify with Facebook; the literal text "null" counts as no name.
        HashMap<String, String> branchMetaData = UserSession.getSession().getBranchMetaData();
        if (!branchMetaData.isEmpty()) {
            String referedByProfileName = branchMetaData.get("referred_by_profile_name");
            if (!StringUtil.isEmpty(referedByProfileName) && !"null".equals(referedByProfileName)) {
                showMatchVerifyFacebookMsg(referedByProfileName);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tap count starts over each time the screen returns, so the five taps must happen
        // within one visit.
        clickTimes = 0;
        // Registered before the permission check below, so the unregister in onPause has a
        // matching registration even when onResume returns early.
        registerDateReceiver();
        // On Android 6.0 and later, missing runtime permissions send the user to the permission
        // screen first; the early return leaves localization and the animation for the next
        // onResume.
        if (null != mPermissionsChecker && mPermissionsChecker.lacksPermissions(PERMISSIONS)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startPermissionsActivity();
            return;
        }
        //restart localization data
        if (PositionUtils.localiztionCheck(this)) {
            mHandler.post(localizationChange);
        }
        startAnimationBackground();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop and the receiver while the screen is hidden, matching what onResume
        // starts.
        stopAnimationBackground();
        unregisterDataReceiver();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Buttons step through the layouts: get started reveals continue, and both continue and the
     * Facebook retry button start the login. Tapping the pager stops the automatic scrolling until
     * the next onResume.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_top_corner:
                clickLogo();
                break;
            case R.id.tv_get_started:
                showContinueText();
                break;
            case R.id.tv_continue:
            case R.id.tv_login_facebook:
                clickLoginFacebook();
                break;
            case R.id.pager:
                stopAnimationBackground();
                break;
        }
    }

    /**
     * Three exclusive button states: after any of these calls exactly one of the three views is
     * visible, which onBackPressed relies on to step back.
     */
    private void showStartedText() {
        getStartedTv.setVisibility(View.VISIBLE);
        continueLayout.setVisibility(View.GONE);
        facebookLayout.setVisibility(View.GONE);
    }

    private void showContinueText() {
        getStartedTv.setVisibility(View.GONE);
        continueLayout.setVisibility(View.VISIBLE);
        facebookLayout.setVisibility(View.GONE);
    }

    /**
     * Shown when a needed Facebook permission was declined; it also hides the progress and any
     * referral dialog, since the login attempt ends here.
     */
    private void showFacebookText() {
        DialogUtils.hideProgressLoading();
        removePreviousDialog("alert_dialog");
        getStartedTv.setVisibility(View.GONE);
        continueLayout.setVisibility(View.GONE);
        facebookLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the session before leaving so the next screen starts with no stored user, then
     * finishes so back does not return here.
     */
    private void showEmailLogin() {
        UserSession.getSession().clear();
        LaunchIntent.start(LoginActivity.this, LoginByEmailActivity.class);
        finish();
    }

    private void showOTPLogin() {
        UserSession.getSession().clear();
        LaunchIntent.start(LoginActivity.this, LoginOTPActivity.class);
        finish();
    }

    /**
     * Hidden entry to email login: the fifth tap since the last onResume opens it.
     */
    private void clickLogo() {
        clickTimes++;
        if (clickTimes >= 5) {
            showEmailLogin();
        }
    }

    /**
     * The progress dialog goes up, and both the stored session and the application data are
     * cleared before the Facebook login begins; whichever path ends the attempt hides the
     * progress.
     */
    private void clickLoginFacebook() {
        DialogUtils.showProgressLoading(this);
        UserSession.getSession().clear();
        DataCleanManager.cleanApplicationData(this);
        loginFacebook();
    }

    @Override
    protected void initModels(Bundle savedInstanceState) {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        scrale = 1.7573333f;
    }

    /**
     * Returns the physical diagonal in inches: pixel width over horizontal dpi and pixel height
     * over vertical dpi give each side in inches, then Pythagoras. Example: 1080 by 1920 pixels at
     * 480 dpi both ways gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) is about 4.59.
     */
    private double getScreenSizeOfDevice() {
        Point point = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(point);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        Log.i(getClass(), "Screen inches : " + screenInches);
        return screenInches;
    }

    @Override
    protected void initViews() {
        // Default texts; localizationChange may replace them later.
        titles = getResources().getStringArray(R.array.login_title);
        subtitles = getResources().getStringArray(R.array.login_sub_title);
        titleTv = (TextView) findViewById(R.id.title);
        subtitleTv = (TextView) findViewById(R.id.title_sub);
        phoneImage = (ImageView) findViewById(R.id.image_phone);

        getStartedTv = (TextView) findViewById(R.id.tv_get_started);
        continueLayout = (LinearLayout) findViewById(R.id.layout_continue);
        facebookLayout = (LinearLayout) findViewById(R.id.layout_facebook);
        // The screen opens in the get started state.
        showStartedText();

        mPager = (ViewPager) findViewById(R.id.pager);


        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        vpLayout = (RelativeLayout) findViewById(R.id.layout_pager);
        vpLayout.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.BOTTOM);

        // Pager setup waits for the phone image's layout, because the pager size is derived from
        // it.
        getPhoneImageSize();

        // Created here but only attached to the pager in initPager, after layout.
        mImageAdapter = new ImageAdapter(getSupportFragmentManager());
        findViewById(R.id.right_top_corner).setOnClickListener(this);
        findViewById(R.id.tv_get_started).setOnClickListener(this);
        findViewById(R.id.tv_continue).setOnClickListener(this);
        findViewById(R.id.tv_login_facebook).setOnClickListener(this);
    }

    /**
     * Called from the layout callback in getPhoneImageSize. Two page listeners end up attached:
     * this activity, whose methods are empty, and an anonymous one that keeps the title and
     * subtitle in step with the page. The offscreen limit keeps up to three pages on each side of
     * the current one loaded during the automatic scroll.
     */
    private void initPager() {
        mPager.setLayoutParams(getLayoutParamsForViewPager());
        mPager.setAdapter(mImageAdapter);
        mPager.setCurrentItem(ImageAdapter.FIRST_PAGE);
        mPager.addOnPageChangeListener(this);
        mPager.setOnClickListener(this);
        mPager.setPageMargin(25);
        mPager.setOffscreenPageLimit(3);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions can run past the number of distinct pages (the animation goes up to
                // 399), so the modulo folds them back; for example, position PAGES + 2 shows the
                // texts at index 2.
                int index = position % ImageAdapter.PAGES;
                titleTv.setText(titles[index]);
                subtitleTv.setText(subtitles[index]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Always restarts from position 0; a zero delay runs the first turn on the next pass of the
     * main loop.
     */
    private void startAnimationBackground() {
        if (mStartAnimation) {
            return;
        }
        mCurrentItem = 0;
        mStartAnimation = true;
        mHandler.postDelayed(mAnimationRunnable, 0);
    }

    /**
     * Clearing the flag lets the next startAnimationBackground post the loop again.
     */
    private void stopAnimationBackground() {
        mStartAnimation = false;
        mHandler.removeCallbacks(mAnimationRunnable);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Log in by Facebook
     */
    private void loginFacebook() {
        UserSession.facebookLoginFlag = true;
        // After a login where the user declined some permissions, the retry asks only for those;
        // otherwise the full configured permission set is requested. Either way the result arrives
        // in mCallBack through onActivityResult.
        if (accessToken != null && !accessToken.getDeclinedPermissions().isEmpty()) {
            LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, accessToken.getDeclinedPermissions());
        } else {
            LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, FacebookConfig.BRIRINIX_PERMISSTION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook
        if (data != null) {
            // The Facebook SDK returns its login result as an activity result; forwarding it to
            // callbackManager is what triggers mCallBack. Any exception from that forwarding is
            // logged and dropped.
            try {
                if (!data.equals("")) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception ex) {
                Log.d(getClass(), "LoginScreen__Error_______" + ex.toString());
            }
        }
    }

    /**
     * Login
     */
    private void loginServerByFacebook() {
        // Needs the token saved by mCallBack.onSuccess; without it a toast is shown and nothing is
        // sent.
        if (accessToken == null || StringUtil.isEmpty(accessToken.getToken())) {
            myToast.show(this, R.string.access_token_null);
            return;
        }
        final String strAccessToken = accessToken.getToken();
        final String strFacebookUID = accessToken.getUserId();
        // Token and Facebook user id are stored before the request, so they are kept even if the
        // server call fails.
        mPreferenceManager.setAccessToken(strAccessToken);
        mPreferenceManager.setFaceBookUserId(strFacebookUID);

        // call server
        LolaRestClient.login(strAccessToken, new CheckableAsyncHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // check if activity is stop
                if (isStop()) {
                    return;
                }
                // Check response's null
                if (response != null) {
                    String result = response.toString();
                    Log.d(LoginActivity.class, "login_response a: " + result);
                    // a "success" tag means the login was not completed
                    try {
                        // JSONObject.get throws JSONException when the key is absent, so the catch
                        // is the normal path. Whenever "success" is present, the progress is
                        // hidden and an error is shown.
                        Object success = response.get("success");
                        if (success != null) {
                            DialogUtils.hideProgressLoading();
                            myToast.show(LoginActivity.this, R.string.message_server_error);
                            return;
                        }
                    } catch (JSONException e) {
                        Log.i(LoginActivity.class, "No success tag");
                    }
                    // Parse login data.
                    LoginResponseModel loginResponseModel = JSONConvert.parseLoginData(response);
                    if (null != loginResponseModel) {
                        Log.d(LoginActivity.class, "Parse login success");
                        UserSession.getSession().setLoginData(loginResponseModel);

                        // Save user profile.
                        final ProfileModel profileModel = new ProfileModel();
                        profileModel.mergeLoginData(loginResponseModel);
                        Log.v(LoginActivity.class, "calling setProfileSignUpModel");
                        mApplication.setProfileSignUpModel(profileModel);

                        AppApplication.get().trackUserEvent("route:login");

                        // Routing, tried in order: no authValue key opens the user info sign-up
                        // screen while keeping this one; an isStep2 key finishes this screen and
                        // opens the same sign-up screen; otherwise a missing profileImageId stores
                        // the profile and opens the photo step. Only a reply with authValue and
                        // profileImageId and without isStep2 goes on to mergeExistData.
                        if (!response.has("authValue")) {
                            Bundle mBundle = new Bundle();
                            LaunchIntent.start(LoginActivity.this, SignUpCreateUserInfoActivity.class, mBundle);
                        } else if (response.has("isStep2")) {
                            finish();
                            Bundle mBundle = new Bundle();
                            LaunchIntent.start(LoginActivity.this, SignUpCreateUserInfoActivity.class, mBundle);
                        } else {
                            // merge exist data
                            if (!response.has("profileImageId")) {
                                UserSession.getSession().setUserProfile(profileModel);
                                finish();
                                Bundle mBundle = new Bundle();
                                LaunchIntent.start(LoginActivity.this, SignUpEditPhotoActivity.class, mBundle);
                            } else {
                                // The progress dialog stays up here; the sync started by
                                // mergeExistData reports back through DataChangeReceiver, which
                                // either opens MainActivity or hides the progress on failure.
                                mergeExistData(loginResponseModel);
                            }
                        }

                    } else {
                        DialogUtils.hideProgressLoading();
                        Log.d(LoginActivity.class, "Parse login fail");
                        myToast.show(LoginActivity.this, R.string.message_server_error);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                // check if activity is stop
                if (isStop()) {
                    return;
                }
                // Past the isStop check, any failure ends the attempt, so the progress is hidden;
                // details are only logged, with no message to the user.
                DialogUtils.hideProgressLoading();
                // Check response's null
                if (response != null) {
                    String result = throwable.toString();
                    String result_response = response.toString();
                    Log.d(LoginActivity.class, "statusCode: " + statusCode + ", throwable: " + result + ", response: " + result_response);
                }
            }

        });

    }

    /**
     * Pager size as fractions of the measured phone image: 65.5% of its width, and 71.5% of its
     * height less loginButtonHeight. Example: a 600 by 1000 image gives 393 by 715 - 50 = 665
     * pixels. Called from initPager, so the sizes are already measured.
     */
    private RelativeLayout.LayoutParams getLayoutParamsForViewPager() {
        Log.e(getClass(), "cW= " + componentWidth + " cH= " + componentHeight);
        double w = componentWidth * 0.655;
        double h = componentHeight * 0.715;
        Log.e(getClass(), "W= " + w + " H= " + h);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) w, (int) h - loginButtonHeight);
        return lp;
    }

    /**
     * Global layout listeners fire on every layout pass; this one copies the phone image size,
     * builds the pager and removes itself, so initPager runs once and page listeners are not added
     * again.
     */
    private void getPhoneImageSize() {
        phoneImage.getViewTreeObserver().
                addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Log.e(getClass(), phoneImage.getWidth() + " " + phoneImage.getHeight());
                                componentHeight = phoneImage.getHeight();
                                componentWidth = phoneImage.getWidth();
                                initPager();
                                // removeOnGlobalLayoutListener exists from API 16; older versions
                                // only have the earlier name removeGlobalOnLayoutListener.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    phoneImage.getViewTreeObserver().
                                            removeOnGlobalLayoutListener(
                                                    this
                                            );
                                } else {
                                    phoneImage.getViewTreeObserver().
                                            removeGlobalOnLayoutListener(
                                                    this
                                            );
                                }
                            }
                        }
                );
    }


    /**
     * Server login keyed by the stored profile's id, or an empty string when there is no profile;
     * a parsed reply is stored and passed to mergeExistData, with none of the sign-up routing of
     * loginServerByFacebook.
     */
    private void loginServer2() {
        String facebookUserId = UserSession.getSession().getUserProfile() == null ? "" : UserSession.getSession()
                .getUserProfile().getId();

        LolaRestClient.login2(facebookUserId, new CheckableAsyncHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // check if activity is stop
                if (isStop()) {
                    return;
                }
                // Check response's null
                if (response != null) {
                    String result = response.toString();
                    Log.d(LoginActivity.class, "login_response b: " + result);

                    // Parse login data.
                    LoginResponseModel loginResponseModel = JSONConvert.parseLoginData(response);
                    if (null != loginResponseModel) {
                        Log.d(LoginActivity.class, "Parse login success");
                        UserSession.getSession().setLoginData(loginResponseModel);

                        // merge exist data
                        mergeExistData(loginResponseModel);
                    } else {
                        DialogUtils.hideProgressLoading();
                        Log.d(LoginActivity.class, "Parse login fail");
                        myToast.show(LoginActivity.this, R.string.message_server_error);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                // Here the progress is hidden before the isStop check, so it is cleared even when
                // the activity has stopped.
                DialogUtils.hideProgressLoading();
                // check if activity is stop
                if (isStop()) {
                    return;
                }
                // Check response's null
                if (response != null) {
                    String result = throwable.toString();
                    String result_response = response.toString();
                    Log.d(LoginActivity.class, "statusCode: " + statusCode + ", throwable: " + result + ", response: " + result_response);
                }
            }

        });

    }

    /**
     * Tags crash reports and the Intercom user with the server's user id and starts the
     * synchronize data service with action 9, whose outcome DataChangeReceiver handles. Intercom
     * is reset before registering so the previous identity is dropped first.
     */
    private void mergeExistData(LoginResponseModel loginResponseModel) {
        Crashlytics.setUserIdentifier(loginResponseModel.getId());
        mApplication.callSynchronizeDataService(9);
        Intercom.client().reset();
        Registration intercomRegistration = Registration.create().withUserId(loginResponseModel.getId());
        Intercom.client().registerIdentifiedUser(intercomRegistration);
    }

    /**
     * Listens only on the local broadcast manager for the intent_action_handle_result action;
     * unregisterDataReceiver in onPause undoes it.
     */
    private void registerDateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_handle_result");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mDataReceiver, intentFilter);
    }

    private void unregisterDataReceiver() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mDataReceiver);
    }

    /**
     * Receives the results of data synchronization.
     */
    private class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getInt returns 0 when the action key is missing, which falls to default and is
            // ignored, as is a broadcast with no extras.
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                int intAction = bundle.getInt("action");
                switch (intAction) {
                    case 10:
                        //Start MainActivity
                        bundle.putInt("action", 9);
                        LaunchIntent.start(getApplicationContext(), MainActivity.class,
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK,
                                bundle);
                        // The session cache is written on a later pass of the main loop, after the
                        // launch request has been made.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                UserSession.getSession().setCache();
                            }
                        });
                        finish();
                        break;

                    // login failed
                    case 6:
                        // Failure clears application data again and hides the progress left up
                        // since clickLoginFacebook, leaving the user on this screen to retry.
                        myToast.show(LoginActivity.this, R.string.login_facebook_fail);
                        DataCleanManager.cleanApplicationData(LoginActivity.this);
                        DialogUtils.hideProgressLoading();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * One receiver instance, so the same object is passed to both register and unregister; a fresh
     * instance would not unregister the registered one.
     */
    private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();

    /**
     * Replaces any shown alert with a one-button dialog naming the referring account; its right
     * button runs the same login as the continue button, and dismissing removes the fragment by
     * its alert_dialog tag.
     */
    public void showMatchVerifyFacebookMsg(String accountName) {
        removePreviousDialog("alert_dialog");
        mAlertDialog = null;
        mAlertDialog = AlertDialogFragment.newInstance(
                this,
                "",
                String.format(getString(R.string.match_verify_facebook_msg), accountName),
                "",
                getString(R.string.let_going),
                true, new AlertListener() {
                    @Override
                    public void onLeftClick(Dialog alertDialog) {

                    }

                    @Override
                    public void onRightClick(Dialog alertDialog) {
                        try {
                            clickLoginFacebook();
                            mAlertDialog.dismissAllowingStateLoss();
                        } catch (Exception ex) {
                        }

                    }

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        removePreviousDialog("alert_dialog");
                    }
                });

        mAlertDialog.showOnlyOneButton(true);
        mAlertDialog.show(mFragmentManager, "alert_dialog");
    }

    /**
     * Steps back one button state: continue goes to get started, the Facebook retry goes to
     * continue, and only from get started does back close the screen.
     */
    @Override
    public void onBackPressed() {
        if (continueLayout.getVisibility() == View.VISIBLE) {
            showStartedText();
        } else if (facebookLayout.getVisibility() == View.VISIBLE) {
            showContinueText();
        } else {
            finish();
        }
    }

}
