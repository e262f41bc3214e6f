package co.bririnix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import co.bririnix.activities.MainActivity;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONUtil;
import co.bririnix.configs.Key;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.dialogs.GPSDialogFragment;
import co.bririnix.dialogs.SelectCityDialogFragment;
import co.bririnix.gcm.CommonUtilities;
import co.bririnix.gcm.GCMUtil;
import co.bririnix.iap.IabException;
import co.bririnix.iap.IabHelper;
import co.bririnix.iap.IabResult;
import co.bririnix.iap.Purchase;
import co.bririnix.models.ProfileModel;
import co.bririnix.models.SparkModel;
import co.bririnix.models.SubSparkModel;
import co.bririnix.models.UploadModel;
import co.bririnix.services.SynchronizeDataService;
import co.bririnix.utils.Log;
import co.bririnix.utils.locations.PositionUtils;
import co.bririnix.utils.preference.PreferenceUtil;
import co.bririnix.utils.text.StringUtil;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The application: a static handle for code without a context, tracking of the visible activity
 * and of the app going to the background, starts of the sync service, location, push
 * registration and push notifications.
 */
public class AppApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String NOTIFICATION_CHANNEL_ID = "bririnix_messages";
    private static final String GPS_DIALOG_TAG = "gps_lost";
    private static final String CITY_DIALOG_TAG = "select_city";

    private static AppApplication instance;

    public IntercomPushClient intercomPushClient;

    private final List<ApplicationLifecycleCallbacks> mLifecycleCallbacks = new ArrayList<>();
    private Handler mHandler;
    private Activity mCurrentActivity;
    private int mStartedActivities = 0;
    private boolean mPaused = false;
    private ProfileModel mProfileSignUpModel;
    private IabHelper mIabHelper;

    /**
     * Told when the whole app leaves the screen and when it comes back.
     */
    public interface ApplicationLifecycleCallbacks {
        void onApplicationPause();

        void onApplicationResume();
    }

    /**
     * Analytics trackers. There is no analytics service behind them: events only go to the log.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    public static AppApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mHandler = new Handler();
        intercomPushClient = new IntercomPushClient();
        registerActivityLifecycleCallbacks(this);
        setupBilling();
    }

    /*********************************************************************
     * ACTIVITY LIFECYCLE
     ******************************************************************************/

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public boolean getPaused() {
        return mPaused;
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    /**
     * True while no activity of the app is started.
     */
    public boolean isApplicationInBackground() {
        return mStartedActivities == 0;
    }

    public void addApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callbacks) {
        if (!mLifecycleCallbacks.contains(callbacks)) {
            mLifecycleCallbacks.add(callbacks);
        }
    }

    public void removeApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callbacks) {
        mLifecycleCallbacks.remove(callbacks);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Coming back from the background is told after the activity's own onResume, because
     * MainActivity adds itself there.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedActivities++ == 0 && mPaused) {
            mPaused = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ApplicationLifecycleCallbacks callbacks : new ArrayList<>(mLifecycleCallbacks)) {
                        callbacks.onApplicationResume();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A copy is iterated because MainActivity removes itself in onApplicationPause.
        if (--mStartedActivities == 0 && !activity.isChangingConfigurations()) {
            mPaused = true;
            for (ApplicationLifecycleCallbacks callbacks : new ArrayList<>(mLifecycleCallbacks)) {
                callbacks.onApplicationPause();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /*********************************************************************
     * SYNCHRONIZE DATA SERVICE
     ******************************************************************************/

    public void callSynchronizeDataService(int action) {
        startService(new Intent(this, SynchronizeDataService.class).putExtra("action", action));
    }

    public void callSynchronizeDataService(int action, String dateProposalId) {
        startService(new Intent(this, SynchronizeDataService.class).putExtra("action", action)
                .putExtra("dateproposal_id", dateProposalId));
    }

    public void callSynchronizeDataServiceForSearchDistanceDateActivity(int action, String groupName, String distance) {
        startService(new Intent(this, SynchronizeDataService.class).putExtra("action", action)
                .putExtra("dateactivitygroup_name", groupName)
                .putExtra("search_distance", distance));
    }

    public void callSynchronizeDataServiceForSearchNearAndDistanceDateActivity(int action, String near, String distance) {
        startService(new Intent(this, SynchronizeDataService.class).putExtra("action", action)
                .putExtra("dateactivitygroup_near", near)
                .putExtra("search_distance", distance));
    }

    /**
     * Applies a block or unblock push (action 48). A push meant for another profile is ignored.
     */
    public void callUpdateBlockStatus(String profileMatchId, boolean blocked, String notifiedProfileId) {
        if (!StringUtil.isEmpty(notifiedProfileId)
                && !notifiedProfileId.equals(UserSession.getSession().getProfileId())) {
            return;
        }
        startService(new Intent(this, SynchronizeDataService.class).putExtra("action", 48)
                .putExtra("ProfileMatchID", profileMatchId)
                .putExtra("isblocked", blocked));
    }

    /*********************************************************************
     * ANALYTICS
     ******************************************************************************/

    public void getTracker(TrackerName trackerName) {
        Log.d(AppApplication.class, "tracker: " + trackerName);
    }

    public void trackUserEvent(String event) {
        Log.d(AppApplication.class, "track: " + event);
    }

    /*********************************************************************
     * SIGN UP AND REASONS
     ******************************************************************************/

    public ProfileModel getProfileSignUpModel() {
        return mProfileSignUpModel;
    }

    public void setProfileSignUpModel(ProfileModel profileSignUpModel) {
        mProfileSignUpModel = profileSignUpModel;
    }

    /**
     * The label of a stored rejection key, or "" when the key is unknown.
     */
    public String getRejectReason(Context context, String reasonKey) {
        return getLabel(context, reasonKey, R.array.array_rejection_reasons_key, R.array.array_rejection_reasons);
    }

    public String getCancelReason(Context context, String reasonKey) {
        return getLabel(context, reasonKey, R.array.array_cancel_reasons_key, R.array.array_cancel_reasons);
    }

    private String getLabel(Context context, String key, int keysId, int labelsId) {
        String[] keys = context.getResources().getStringArray(keysId);
        String[] labels = context.getResources().getStringArray(labelsId);
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                return labels[i];
            }
        }
        return "";
    }

    /*********************************************************************
     * BILLING
     ******************************************************************************/

    /**
     * Until Google Play answers that billing is supported, nothing is queried, bought or consumed
     * (UserSession.isHelperSetup).
     */
    private void setupBilling() {
        mIabHelper = new IabHelper(this, Key.PublicKey);
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                UserSession.isHelperSetup = result.isSuccess();
                if (result.isFailure()) {
                    Log.e(AppApplication.class, "billing setup: " + result.getMessage());
                }
            }
        });
    }

    public IabHelper getIabHelper() {
        return mIabHelper;
    }

    /**
     * Looks at what the user owns on Google Play. The item the server asked to consume (push
     * consumePurchasables) is consumed. Any other owned purchase is sent again: an in-app item
     * still owned was never acknowledged (it would have been consumed), and an owned subscription
     * makes the server confirm premium ("error.exist"). Spark packs are told apart by the spark
     * offer, which callers load first.
     */
    public static void queryProduct() {
        if (!UserSession.isHelperSetup) {
            return;
        }
        AppApplication application = get();
        UserSession session = UserSession.getSession();
        String forceConsumeStoreId = session.isForceConsume() ? session.getForceConsumeStoreId() : null;
        session.setForceConsume(false);
        try {
            for (Purchase purchase : application.mIabHelper.queryInventory().getAllPurchases()) {
                if (IabHelper.ITEM_TYPE_INAPP.equals(purchase.getItemType())
                        && purchase.getSku().equals(forceConsumeStoreId)) {
                    application.mIabHelper.consume(purchase);
                } else {
                    application.uploadPurchase(purchase, null);
                }
            }
        } catch (IabException e) {
            Log.e(AppApplication.class, "queryProduct: " + e.getMessage());
        }
    }

    /**
     * Sends a verified purchase to the server: a spark pack to spark/paid (action 40), anything
     * else to store/paid (action 49). It is consumed once the server has it (result 42).
     */
    public void uploadPurchase(Purchase purchase, String purchasableId) {
        UploadModel upload = new UploadModel();
        upload.setPurchase(purchase);
        upload.setPurchasableID(purchasableId);
        Intent intent = new Intent(this, SynchronizeDataService.class)
                .putExtra(Key.EXTRA_SKUINFO, new Gson().toJson(upload))
                .putExtra(Key.SKU_ID, purchase.getSku())
                .putExtra(Key.SKU_ORDER_ID, purchase.getOrderId());
        if (isSparkStoreId(purchase.getSku())) {
            intent.putExtra("action", 40);
        } else {
            intent.putExtra("action", 49).putExtra(Key.EXTRA_IS_SUBSCRIPTION,
                    IabHelper.ITEM_TYPE_SUBS.equals(purchase.getItemType()));
        }
        startService(intent);
    }

    private static boolean isSparkStoreId(String storeId) {
        SparkModel spark = UserSession.getSession().getSparkModel();
        if (spark != null) {
            for (SubSparkModel subSpark : spark.getSubSparkModelList()) {
                if (storeId.equals(subSpark.getStoreId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses up the owned in-app item with this order id once the server has it. Subscriptions are
     * never consumed.
     */
    public void consumeFunction(String orderId) {
        if (!UserSession.isHelperSetup || StringUtil.isEmpty(orderId)) {
            return;
        }
        try {
            for (Purchase purchase : mIabHelper.queryInventory().getAllPurchases()) {
                if (IabHelper.ITEM_TYPE_INAPP.equals(purchase.getItemType()) && orderId.equals(purchase.getOrderId())) {
                    mIabHelper.consume(purchase);
                }
            }
        } catch (IabException e) {
            Log.e(AppApplication.class, "consume " + orderId + ": " + e.getMessage());
        }
    }

    /*********************************************************************
     * LOCATION
     ******************************************************************************/

    /**
     * For a profile without a location: sends the device's last fix, or else asks the visible
     * screen to pick a city, unless the user already picked one. Returns whether the profile has
     * or gets a location.
     */
    public boolean isEnableLocationWhenLocationIsNull() {
        ProfileModel profile = UserSession.getSession().getUserProfile();
        if (profile == null || (profile.getLatitude() != 0 && profile.getLongitude() != 0)) {
            return true;
        }
        if (isEnableLocationWhenRequestDateActivity()) {
            return true;
        }
        if (!UserSession.getSession().getIsSelectedCity() && mCurrentActivity instanceof FragmentActivity) {
            showGPSDialog((FragmentActivity) mCurrentActivity);
        }
        return false;
    }

    /**
     * Sends the device's last fix, if any, so that date activities are searched around it.
     */
    public boolean isEnableLocationWhenRequestDateActivity() {
        Location location = PositionUtils.getLastKnownLoc(this);
        if (location == null) {
            return false;
        }
        checkOrUpdateLocation(location.getLongitude(), location.getLatitude(), "", false);
        return true;
    }

    /**
     * Run after each profile fetch. Returns whether notifications are on and the profile has a
     * location.
     */
    public boolean isEnableNotificationAndGPS() {
        boolean location = isEnableLocationWhenLocationIsNull();
        return NotificationManagerCompat.from(this).areNotificationsEnabled() && location;
    }

    /**
     * The city picked in SelectCityDialogFragment when no preferences screen is open.
     */
    public void setLocation(Double longitude, Double latitude, String cityName) {
        checkOrUpdateLocation(longitude, latitude, cityName, true);
    }

    /**
     * The user's answer to the server's "askForChange": with wantToChange the new place is also
     * kept in the session and shown in cityTv.
     */
    public void updateLocation(final double longitude, final double latitude, String countryCode, final String cityName,
                               final boolean wantToChange, final TextView cityTv) {
        UserSession session = UserSession.getSession();
        LolaRestClient.updateLocation(this, session.getAuthenticate(), session.getProfileId(), longitude, latitude,
                countryCode, cityName, wantToChange, new CheckableAsyncHttpResponseHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (isStop() || !wantToChange) {
                            return;
                        }
                        setProfileLocation(longitude, latitude, cityName);
                        if (!StringUtil.isEmpty(cityName)) {
                            cityTv.setText(cityName);
                        }
                    }
                });
    }

    /**
     * Sends a position (humanSelect tells a picked city from a device fix) and keeps it when the
     * server answers location.hasChanged.
     */
    private void checkOrUpdateLocation(final double longitude, final double latitude, final String cityName,
                                       final boolean humanSelect) {
        UserSession session = UserSession.getSession();
        LolaRestClient.checkOrUpdateLocation(session.getAuthenticate(), session.getProfileId(), longitude, latitude,
                cityName, humanSelect, new CheckableAsyncHttpResponseHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (isStop() || response == null) {
                            return;
                        }
                        if (humanSelect) {
                            UserSession.getSession().setIsSelectedCity(true);
                        }
                        JSONObject location = response.optJSONObject("location");
                        if (location != null && JSONUtil.getBoolean(location, "hasChanged")) {
                            setProfileLocation(longitude, latitude, JSONUtil.getString(location, "cityName"));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // SelectCityDialogFragment shows the progress before setLocation.
                        if (humanSelect) {
                            DialogUtils.hideProgressLoading();
                        }
                    }
                });
    }

    private void setProfileLocation(double longitude, double latitude, String cityName) {
        ProfileModel profile = UserSession.getSession().getUserProfile();
        if (profile == null) {
            return;
        }
        profile.setLongitude(longitude);
        profile.setLatitude(latitude);
        if (!StringUtil.isEmpty(cityName) && !"null".equals(cityName)) {
            profile.setCityGeoname(cityName);
        }
        UserSession.getSession().saveUserProfileCache();
    }

    /**
     * The GPS prompt stays up until a city is picked: SelectCityDialogFragment removes it by its
     * "gps_lost" tag.
     */
    private void showGPSDialog(final FragmentActivity activity) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(GPS_DIALOG_TAG) != null || fragmentManager.isStateSaved()) {
            return;
        }
        GPSDialogFragment.newInstance(activity, new GPSDialogFragment.AlertListener() {
            @Override
            public void onRightClick(Dialog dialog) {
                if (fragmentManager.findFragmentByTag(CITY_DIALOG_TAG) == null) {
                    SelectCityDialogFragment.newInstance(activity, null).show(fragmentManager, CITY_DIALOG_TAG);
                }
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        }).show(fragmentManager, GPS_DIALOG_TAG);
    }

    /*********************************************************************
     * GCM
     ******************************************************************************/

    public void registerGCM() {
        if (!GCMRegistrar.isRegisteredOnServer(this)) {
            GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
        }
    }

    /**
     * Forgets the server registration, so the next registerGCM registers the device again. Marking
     * it first also makes GCMIntentService ignore the unregister callback, so no loop starts.
     */
    public void unregisterGCM() {
        GCMRegistrar.setRegisteredOnServer(this, false);
    }

    /**
     * Tells the server to stop pushing to this token. The session is read now, because callers
     * clear it right after.
     */
    public void unregisterOldDevice(String registerToken, final boolean registerAgain) {
        UserSession session = UserSession.getSession();
        LolaRestClient.unregisterDevice(session.getAuthenticate(), session.getProfileId(), registerToken,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (registerAgain) {
                            registerGCM();
                        }
                    }
                });
    }

    /**
     * A new GCM registration id is kept and sent to the server.
     */
    public void processRegistrationResult(Context context, Intent intent) {
        final String registrationId = intent.getStringExtra(GCMUtil.EXTRA_REGISTRATION_CONTENT);
        if (intent.getIntExtra("REGISTRATION_TYPE", -1) != GCMUtil.TYPE_REGISTER
                || !intent.getBooleanExtra(GCMUtil.EXTRA_REGISTRATION_SUCCESS, false)) {
            Log.e(AppApplication.class, "GCM registration failed: " + registrationId);
            return;
        }
        PreferenceUtil.getInstance(this).setRegisterToken(registrationId);
        UserSession session = UserSession.getSession();
        LolaRestClient.registerDevice(session.getAuthenticate(), session.getProfileId(), registrationId,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        GCMRegistrar.setRegisteredOnServer(AppApplication.this, true);
                    }
                });
    }

    /**
     * A push that arrives while a screen is showing refreshes the data it is about. On the main
     * screen it is then shown as its notification would be when tapped: the alert and the screen
     * it names.
     */
    public void processMessageResult(Context context, Intent intent) {
        String messageType = intent.getStringExtra("messageType");
        if ("administratorMessage".equals(messageType) || "chat:message".equals(messageType)
                || "dp:message".equals(messageType)) {
            callSynchronizeDataService(21);
        } else if ("profileMatch:new".equals(messageType)) {
            callSynchronizeDataService(18);
        } else if (messageType != null && messageType.startsWith("dp")) {
            callSynchronizeDataService(25, intent.getStringExtra("dateProposalId"));
        }
        if (mCurrentActivity instanceof MainActivity && !StringUtil.isEmpty(intent.getStringExtra("message"))) {
            startActivity(messageIntent(this, intent.getExtras()));
        }
    }

    /*********************************************************************
     * NOTIFICATIONS
     ******************************************************************************/

    /**
     * Posts a push as a notification that opens MainActivity with the push under the extra names
     * MainActivity reads. A null title shows the app name.
     */
    public static void generateNotification(Context context, Bundle bundle, String title) {
        postNotification(context, bundle, title, (int) System.currentTimeMillis());
    }

    /**
     * One notification per chat partner: a newer message replaces the older one.
     */
    public static void generateNotificationFromChat(Bundle bundle) {
        postNotification(get(), bundle, null, ("chat" + bundle.getString("opposingProfileId")).hashCode());
    }

    /**
     * One notification per date proposal.
     */
    public static void generateNotificationFromDateBook(Bundle bundle) {
        postNotification(get(), bundle, null, ("dp" + bundle.getString("dateProposalId")).hashCode());
    }

    /**
     * MainActivity with a push under the extra names it reads.
     */
    private static Intent messageIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message_type", bundle.getString("messageType"));
        intent.putExtra("message_push", bundle.getString("message"));
        intent.putExtra("profileMatchId", bundle.getString("profileMatchId"));
        intent.putExtra("from_profile_id", bundle.getString("opposingProfileId"));
        intent.putExtra("opposing_profileId", bundle.getString("opposingProfileId"));
        intent.putExtra("qaType", bundle.getString("qaType"));
        intent.putExtra("dateproposal_id", bundle.getString("dateProposalId"));
        return intent;
    }

    private static void postNotification(Context context, Bundle bundle, String title, int notificationId) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, messageIntent(context, bundle),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.core_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        String message = bundle.getString("message");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title != null ? title : context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }
}
