package co.bririnix.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.bririnix.AppApplication;
import co.bririnix.UserSession;
import co.bririnix.utils.Log;
import co.bririnix.utils.text.StringUtil;

/**
 * The utility class to define some events caused by Google Cloud Messaging.
 *
 */
@SuppressWarnings("ALL")
public class GCMUtil {


    /**
     * The broadcast message for registration result.
     */
    private static final String ACTION_BROADCAST_REGISTRATION_RESULT = "LOLA_ACTION_REGISTRATION_RESULT";
    /**
     * The broadcast message for unregistration result.
     */
    private static final String ACTION_BROADCAST_UNREGISTRATION_RESULT = "LOLA_ACTION_UNREGISTRATION_RESULT";
    public final static String ERR_PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";
    public final static String ERR_ACCOUNT_MISSING = "ACCOUNT_MISSING";
    public final static String ERR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
    public final static String ERR_INVALID_SENDER = "INVALID_SENDER";
    public final static String ERR_INVALID_PARAMETERS = "INVALID_PARAMETERS";
    public final static String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    /**
     * The intent key pointing to the type of the registration result. The value would be one of
     * {@link GCMUtil#TYPE_REGISTER} and {@link GCMUtil#TYPE_REGISTER_UNREGISTER_ERROR}.
     */
    private static final String EXTRA_REGISTRATION_TYPE = "REGISTRATION_TYPE";
    /**
     * The intent key pointing to the registration result content.
     */
    public static final String EXTRA_REGISTRATION_CONTENT = "REGISTRATION_CONTENT";
    /**
     * Boolean extra telling whether the registration or unregistration succeeded.
     */
    public static final String EXTRA_REGISTRATION_SUCCESS = "REGISTRATION_SUCCESS";
    /**
     * Registration result type for a GCM device registration.
     */

    public static final int TYPE_REGISTER = 0;
    /**
     * Registration result type for a registration or unregistration error.
     */
    public static final int TYPE_REGISTER_UNREGISTER_ERROR = 2;
    /**
     * Max retry time for GCM service.
     */
    public static final int MAX_ATTEMPTS = 5;
    /**
     * Configuration for backoff
     */
    public static final int BACKOFF_MILLI_SECONDS = 500;
    /**
     * The broadcast message for receiving a message.
     */
    private static final String ACTION_BROADCAST_MESSAGE = "LOLA_ACTION_DISPLAY_MESSAGE";

    /**
     * Invoke this method when receiving a registration result.
     *
     * @param context The context
     * @param type    The registration result type, one of the types defined in {@link GCMUtil}.
     * @param success The result of the operation.
     */
    public static void broadcastRegistrationResult(Context context, int type, boolean success, String message) {
        // One intent carries the type, success flag and content. It goes straight to the
        // application only when the application is in the foreground, and it is always broadcast
        // afterward.
        Intent registrationResult = new Intent(ACTION_BROADCAST_REGISTRATION_RESULT);
        registrationResult.putExtra(EXTRA_REGISTRATION_TYPE, type);
        registrationResult.putExtra(EXTRA_REGISTRATION_SUCCESS, success);
        registrationResult.putExtra(EXTRA_REGISTRATION_CONTENT, message);
        Log.d(GCMUtil.class, "action broadcast registration result");

        // With no application instance, the direct hand-off is skipped, but the broadcast below
        // still goes out.
        if (AppApplication.get() != null) {
            if (!AppApplication.get().isApplicationInBackground()) {
                //the app is in foreground now
                AppApplication.get().processRegistrationResult(context, registrationResult);
            }
        }
        context.sendBroadcast(registrationResult);
    }

    /**
     * Clears the application's GCM state first, when an instance exists. It then announces
     * unregistration with an intent that has no extras.
     */
    public static void broadcastUnRegistratoinResult(Context context) {
        Intent registrationResult = new Intent(ACTION_BROADCAST_UNREGISTRATION_RESULT);
        if (AppApplication.get() != null) {
            AppApplication.get().unregisterGCM();
        }

        context.sendBroadcast(registrationResult);
    }

    /**
     * Copies every key of the received payload into the broadcast intent.
     */
    private static void broadcastMessage(Context context, Bundle bundle) {
        Intent mIntent = new Intent(ACTION_BROADCAST_MESSAGE);
        mIntent.putExtras(bundle);
        context.sendBroadcast(mIntent);
    }

    /**
     * Process a receiving GCM message. Broadcast to the message receiver and generate the
     * notification when necessary.
     *
     * @param context The Context.
     * @param bundle  The received GCM message contained in a bundle object.
     */
    public static void processGcmMessage(Context context, Bundle bundle) {
        Log.i(GCMUtil.class, "processing GCM message");
        // Precondition: the bundle must carry a non-null messageType, because it is dereferenced
        // here and again below. Any type containing "dp:" sets the session flag, independent of
        // the dispatch that follows.
        if (bundle.getString("messageType").contains("dp:")) {
            Log.e(GCMUtil.class, "<DB> Receive DP GCM");
            UserSession.getSession().setIsDpMessage(true);
        }

        // Decrements the created-question count on a disapproval. The count never goes below zero,
        // because it must be positive first.
        if (bundle.get("messageType").equals("qa:notApproved")
                && UserSession.getSession().getUserCreatedQuestions() > 0) {
            UserSession.getSession().setUserCreatedQuestions(UserSession.getSession().getUserCreatedQuestions() - 1);
        }

        // The four types in this chain are handled whether or not an activity is visible, and none
        // of them builds a notification. Every type still reaches broadcastMessage at the end.
        if ("consumePurchasables".equals(bundle.getString("messageType"))) {
            /********* Force consume *************/
            UserSession.getSession().setForceConsumeStoreId(bundle.getString("storeId"));
            UserSession.getSession().setForceConsume(true);
            // Syncs only when the message targets the current profile, so the session's profile id
            // must be non-null here. Which sync code is used depends on whether a spark model is
            // loaded.
            if (UserSession.getSession().getProfileId().equals(bundle.getString("profileId"))) {
                //refresh the user profile if it is for the user
                if (UserSession.getSession().getSparkModel() != null) {
                    AppApplication.get().callSynchronizeDataService(54);
                } else {
                    AppApplication.get().callSynchronizeDataService(50);
                }
            }

        } else if ("opposingProfile:deactivate".equals(bundle.get("messageType"))) {
            AppApplication.get().callSynchronizeDataService(29);

        } else if ("profileMatch:blocked".equals(bundle.getString("messageType"))) {
            /*
             * The other user blocked the user.
             */
            UserSession.getSession().setIsDpMessage(true);
            // Block and unblock both set the dp flag and forward the match id, the new block state
            // and the notified profile id.
            AppApplication.get().callUpdateBlockStatus(bundle.getString("profileMatchId"), true,
                    bundle.getString("notifiedProfileId"));

        } else if ("profileMatch:unblocked".equals(bundle.getString("messageType"))) {

            /*
             * The other user unblocked the user.
             */
            UserSession.getSession().setIsDpMessage(true);
            AppApplication.get().callUpdateBlockStatus(bundle.getString("profileMatchId"), false,
                    bundle.getString("notifiedProfileId"));

        } else if (AppApplication.get() == null || AppApplication.get().getCurrentActivity() == null) {
            //No activity is showing, so generate a notification instead
            Log.d(GCMUtil.class, "app is in background");
            String message = bundle.getString("message");
            String messageType = bundle.getString("messageType");

            /*********** GCM message for admin chat *****************/
            if (("administratorMessage".equals(messageType) && !StringUtil.isEmpty(bundle.getString("opposingProfileId"))) ||
                    "chat:message".equals(messageType) ||
                    "dp:message".equals(messageType)) {
                // Syncs first only when the application reports it is paused. The chat
                // notification is built either way.
                if (AppApplication.get().getPaused()) {
                    AppApplication.get().callSynchronizeDataService(21);
                }
                AppApplication.generateNotificationFromChat(bundle);

            } else if ("profileMatch:new".equals(messageType)) {
                /*********** GCM message for a new spark ****************/
                if (AppApplication.get().getPaused()) {
                    AppApplication.get().callSynchronizeDataService(18);
                }
                // A new-match notification is shown only when the payload has message text.
                if (!StringUtil.isEmpty(message)) {
                    AppApplication.generateNotification(AppApplication.get(), bundle, null);
                }

            } else if (!StringUtil.isEmpty(messageType) && messageType.startsWith("dp")) {
                /*********** GCM message for dp*****************/
                String dpId = bundle.getString("dateProposalId");
                // Syncs only when the application is paused and a dateProposalId is present. The
                // notification is generated regardless.
                if (AppApplication.get().getPaused() && !StringUtil.isEmpty(dpId)) {
                    AppApplication.get().callSynchronizeDataService(25, dpId);
                }
                AppApplication.generateNotificationFromDateBook(bundle);

            } else if (!StringUtil.isEmpty(message)) {
                /*********** Other messages *****************/
                AppApplication.generateNotification(AppApplication.get(), bundle, null);
            }

        } else {
            //If the app is open and the current activity is not null, broadcast out this message
            Log.e(GCMUtil.class, "app is in foreground");

            // Foreground path: the payload goes straight to the application. The same payload is
            // also broadcast below.
            Intent mIntent = new Intent(ACTION_BROADCAST_MESSAGE);
            mIntent.putExtras(bundle);
            AppApplication.get().processMessageResult(context, mIntent);
        }
        // Runs for every message type and app state, after all the handling above.
        broadcastMessage(context, bundle);
    }
}
