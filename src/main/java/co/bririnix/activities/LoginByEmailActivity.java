/*
 * Checks the typed email and password, logs in through LolaRestClient and, when the response
 * carries authValue, stores the login in the session, seeds the sign-up profile and starts sync
 * action 9 while the progress dialog stays up. The sync result comes back as a local broadcast
 * with action "intent_action_handle_result", which DataChangeReceiver hears only between onResume
 * and onPause. Result 10 launches MainActivity and finishes this screen, and result 6 hides the
 * progress and shows a failure toast. A failed login call hides the progress and toasts directly.
 */
package co.bririnix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.base.BaseActivity;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.models.LoginResponseModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.MyToast;
import co.bririnix.utils.intent.LaunchIntent;
import co.bririnix.utils.text.StringUtil;

import com.crashlytics.android.Crashlytics;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Login with email and password for an existing account (LoginActivity's hidden path). After the
 * login the data is fetched (sync 9) and MainActivity opens, as for a Facebook login.
 */
public class LoginByEmailActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEmailEdit;
    private EditText mPasswordEdit;
    private MyToast myToast;
    /**
     * One receiver instance is kept so that the object unregistered in onPause is the same one
     * registered in onResume.
     */
    private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_email);
        myToast = new MyToast();
        mEmailEdit = (EditText) findViewById(R.id.email_login_email);
        mPasswordEdit = (EditText) findViewById(R.id.email_login_password);
        findViewById(R.id.email_login_button).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_handle_result");
        // Registered on the app context's LocalBroadcastManager, so the result is heard only while
        // this screen is resumed.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mDataReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mDataReceiver);
    }

    @Override
    public void onClick(View v) {
        String email = mEmailEdit.getText().toString().trim();
        // The password is not trimmed, unlike the email, so leading or trailing spaces count as
        // part of it.
        String password = mPasswordEdit.getText().toString();
        // The check runs after trimming, so an email typed as only spaces counts as empty and no
        // request is sent.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            myToast.show(this, R.string.email_login_empty);
            return;
        }
        // The progress stays up through the login call and the sync; only the failure paths below
        // hide it.
        DialogUtils.showProgressLoading(this);
        LolaRestClient.loginByEmail(email, password, new CheckableAsyncHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // When isStop reports true the response is dropped without touching the session or
                // the views.
                if (isStop()) {
                    return;
                }
                // Even a successful status without authValue is a failed login: the server's
                // displayMessage is shown when present, otherwise the generic string, e.g.
                // {"displayMessage":"Wrong password"} shows that text.
                if (response == null || !response.has("authValue")) {
                    DialogUtils.hideProgressLoading();
                    // optString gives "" for a missing key, so both a null response and an absent
                    // message fall back to email_login_fail.
                    String message = response == null ? "" : response.optString("displayMessage");
                    if (StringUtil.isEmpty(message)) {
                        myToast.show(LoginByEmailActivity.this, R.string.email_login_fail);
                    } else {
                        myToast.show(LoginByEmailActivity.this, message);
                    }
                    return;
                }
                // The parsed login goes both into the session and into a fresh ProfileModel kept
                // as the sign-up model.
                LoginResponseModel loginResponseModel = JSONConvert.parseLoginData(response);
                UserSession.getSession().setLoginData(loginResponseModel);
                ProfileModel profileModel = new ProfileModel();
                profileModel.mergeLoginData(loginResponseModel);
                AppApplication.get().setProfileSignUpModel(profileModel);
                AppApplication.get().trackUserEvent("route:login");

                Crashlytics.setUserIdentifier(loginResponseModel.getId());
                // The outcome of sync 9 reaches DataChangeReceiver, not this handler, so the
                // screen and progress stay until that broadcast.
                AppApplication.get().callSynchronizeDataService(9);
                // The previous Intercom identity is reset before the new user is registered.
                Intercom.client().reset();
                Intercom.client().registerIdentifiedUser(Registration.create().withUserId(loginResponseModel.getId()));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The progress is hidden before the isStop check, so it goes away even when the
                // toast is skipped.
                DialogUtils.hideProgressLoading();
                if (!isStop()) {
                    myToast.show(LoginByEmailActivity.this, R.string.email_login_fail);
                }
            }
        });
    }

    /**
     * The result of sync 9: 10 opens MainActivity, 6 means the data could not be fetched.
     */
    private class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            switch (bundle.getInt("action")) {
                case 10:
                    // The extras forwarded to MainActivity carry action 9 rather than the result
                    // code 10.
                    bundle.putInt("action", 9);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
                    // application context, not an activity.
                    LaunchIntent.start(getApplicationContext(), MainActivity.class,
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
                    // Posting puts setCache after this onReceive returns, on the same looper.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            UserSession.getSession().setCache();
                        }
                    });
                    finish();
                    break;
                case 6:
                    DialogUtils.hideProgressLoading();
                    myToast.show(LoginByEmailActivity.this, R.string.email_login_fail);
                    break;
                // Other action values under the same broadcast action are ignored.
                default:
                    break;
            }
        }
    }
}
