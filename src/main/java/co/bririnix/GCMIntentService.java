/*
 * Receives GCM registration callbacks and messages, and retries a failed registration on a timer
 * whose delay doubles each time. The static fields mRegistered, mAttempts, mBackOff and mTimer
 * hold the retry state across service instances. onRegistered resets that state, onError and
 * onRecoverableError advance it, and MyTimerTask calls GCMRegistrar.register again, whose outcome
 * comes back through these same callbacks. Incoming messages go to the Intercom client when it
 * recognises them, and to GCMUtil otherwise.
 */
package co.bririnix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import co.bririnix.gcm.GCMUtil;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Timer;
import java.util.TimerTask;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";

	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/** wait time for retry */
	static private long mBackOff = GCMUtil.BACKOFF_MILLI_SECONDS;
	/**
	 * Static, so the count is shared by every instance of this service, as are mBackOff,
	 * mRegistered and mTimer.
	 */
	static private int mAttempts = 0;
	/**
	 * Set by onRegistered and cleared by onUnregistered; while it is true, errors schedule no
	 * retry.
	 */
	static private boolean mRegistered = false;
	/**
	 * Holds the one pending retry; stopTimer cancels it before a new Timer replaces it, so retries
	 * never stack.
	 */
	static private Timer mTimer = null;

	public GCMIntentService() {
		super(GCM_SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		mRegistered = true;
		mAttempts = 0;
		mBackOff = GCMUtil.BACKOFF_MILLI_SECONDS;
		// Cancels any retry still pending, since registration has already succeeded.
		stopTimer();
		GCMUtil.broadcastRegistrationResult(context, GCMUtil.TYPE_REGISTER,
				true, registrationId);
	}

	@Override
	protected void onUnregistered(final Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		mRegistered = false;
		stopTimer();
		// The unregister result is broadcast only when the server side still records the device as
		// registered.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GCMUtil.broadcastUnRegistratoinResult(context);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		AppApplication app = (AppApplication) getApplication();

		Bundle extras = intent.getExtras();
		// Empty or missing extras are dropped without being handled.
		if (extras != null && !extras.isEmpty()) {// has effect of
			// unparcelling Bundle
			if (app.intercomPushClient.isIntercomPush(extras)) {
				app.intercomPushClient.handlePush(getApplication(), extras);
			} else {
				GCMUtil.processGcmMessage(context, extras);
			}
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.i(TAG, "service onStartCommand");
		// Asks the system to restart the service and redeliver the last intent if the process is
		// killed.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		// Each failure while unregistered counts one attempt, and reaching MAX_ATTEMPTS broadcasts
		// the error and resets the count and delay; otherwise a retry is scheduled. With a base
		// delay B, the retries wait B, 2B, 4B and so on.
		if (!mRegistered) {
			mAttempts++;
			if (mAttempts >= GCMUtil.MAX_ATTEMPTS) {
				GCMUtil.broadcastRegistrationResult(context,
						GCMUtil.TYPE_REGISTER_UNREGISTER_ERROR, false, errorId);
				mAttempts = 0;
				mBackOff = GCMUtil.BACKOFF_MILLI_SECONDS;
				return;
			}
			stopTimer();
			mTimer = new Timer(TAG);
			mTimer.schedule(new MyTimerTask(context), mBackOff);
			mBackOff *= 2;
		}
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		if (!mRegistered) {
			mAttempts++;
			if (mAttempts >= GCMUtil.MAX_ATTEMPTS) {
				GCMUtil.broadcastRegistrationResult(context,
						GCMUtil.TYPE_REGISTER_UNREGISTER_ERROR, false, errorId);
				mAttempts = 0;
				mBackOff = GCMUtil.BACKOFF_MILLI_SECONDS;
				// Returning false tells the base class not to run its own retry, which leaves
				// retries to the timer here.
				return false;
			}
			stopTimer();
			mTimer = new Timer(TAG);
			mTimer.schedule(new MyTimerTask(context), mBackOff);
			mBackOff *= 2;
		}
		return false;
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private class MyTimerTask extends TimerTask {

		private final Context ctx;

		private MyTimerTask(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public void run() {
			Log.d(TAG, "MyTimerTask: Registration retrying...");
			// Clears mTimer before registering, so a callback arriving from this attempt finds no
			// pending timer.
			stopTimer();
			GCMRegistrar.register(ctx, GCM_SENDER_ID);
		}
	}

}
