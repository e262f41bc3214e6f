/*
 * Shown after a crash: it unregisters the device on the server, posts the crash stack trace, and
 * shows a dialog whose button clears the session and returns to SplashScreenActivity. Both
 * requests read the session's credentials when they are issued in onCreate, and their callbacks
 * clear the session later. A successful unregister also restarts the splash screen on its own. The
 * back button does nothing, so the user leaves only through the button or that redirect.
 */
package co.bririnix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.base.BaseActivity;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.crash.CrashHandler;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.utils.Log;
import co.bririnix.utils.intent.LaunchIntent;
import co.bririnix.utils.preference.PreferenceUtil;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class CrashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crash);

        // Both requests are issued here, before any callback clears UserSession, so each still
        // reads valid credentials.
        unregisterDevice(this);
        // The trace comes from the "error" extra of the intent that launched this activity.
        sendErrorInfo(getIntent().getExtras().getString("error"));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog takes 80% of the screen width, so a 1080 px screen gives 864 px; its height
        // wraps its content.
        int width = (int) (0.8 * displayMetrics.widthPixels);
        RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.findViewById(R.id.layout_dialog).setLayoutParams(dialogParams);

        this.findViewById(R.id.btn_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSession.getSession().clear();
                LaunchIntent.start(CrashActivity.this, SplashScreenActivity.class);
                CrashActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Disable back button
    }

    /**
     * Posts the trace with the session's auth token. Success and failure only log the response
     * body, and onFinish clears the session whatever the outcome.
     */
    private void sendErrorInfo(String stacktrace){
        LolaRestClient.postCrashData(UserSession.getSession().getAuthenticate(),
                stacktrace, new CheckableAsyncHttpResponseHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);

                        Log.i(CrashHandler.class, responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody,
                            Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);

                        Log.i(CrashHandler.class, responseBody);
                    }

                    @Override
                    public void onFinish() {
                        UserSession.getSession().clear();
                    }
                });
    }

    /**
     * Sends the auth token, the profile id and the stored push registration token. Only success is
     * handled: it logs the reply, clears the session, hides any progress dialog and relaunches the
     * splash screen with NEW_TASK and CLEAR_TOP.
     */
    private void unregisterDevice(final Context context){
        LolaRestClient.unregisterDevice(UserSession.getSession().getAuthenticate(), UserSession
                .getSession().getProfileId(), PreferenceUtil.getInstance(context)
                .getRegisterToken(), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d(CheckableAsyncHttpResponseHandler.class, response.toString());

                UserSession.getSession().clear();

                DialogUtils.hideProgressLoading();

                LaunchIntent.start(context, SplashScreenActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });
    }
}
