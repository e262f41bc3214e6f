/*
 * Lets the user ask the server for a one-time code for a mobile number and then submit it. Both
 * buttons share onClick, which reads the trimmed number first and stops with a toast when it is
 * empty. A successful request shows the code field. A verified answer writes the number and the
 * registered flag into UserSession before this screen closes. Each call shows the shared progress
 * dialog before sending and hides it in its handler's onFinish, and both send the profile id held
 * by UserSession.
 */
package co.bririnix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.base.BaseActivity;
import co.bririnix.activities.base.CoachMarkActivity;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.models.OTPVerificationResponseModel;
import co.bririnix.utils.MyToast;
import co.bririnix.utils.intent.LaunchIntent;
import co.bririnix.utils.text.StringUtil;

import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Verifies the mobile number with a code sent by the server. On success the number is kept, the
 * device counts as registered, and MainActivity opens with the extras this screen was given, or the
 * coach marks during sign-up.
 */
public class LoginOTPActivity extends BaseActivity implements View.OnClickListener {

    private EditText mMobileEdit;
    private EditText mCodeEdit;
    /**
     * Made visible once a code request succeeds.
     */
    private View mCodeLayout;
    private MyToast myToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_otp);
        // The sign-up photo step leaves its progress dialog showing when it opens this screen.
        DialogUtils.hideProgressLoading();
        myToast = new MyToast();

        mMobileEdit = (EditText) findViewById(R.id.otp_mobile);
        mCodeEdit = (EditText) findViewById(R.id.otp_code);
        mCodeLayout = findViewById(R.id.otp_code_layout);
        findViewById(R.id.otp_request).setOnClickListener(this);
        findViewById(R.id.otp_verify).setOnClickListener(this);

        String mobile = UserSession.getSession().getUserMobileNumber();
        // An empty value and the literal text "null" are both treated as no number, so the field
        // is left blank for either.
        if (!StringUtil.isEmpty(mobile) && !"null".equals(mobile)) {
            mMobileEdit.setText(mobile);
        }
    }

    @Override
    public void onClick(View v) {
        // The number check runs before the switch, so neither a request nor a verify is sent with
        // an empty number; the code itself is not checked here and may be sent empty.
        String mobile = mMobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            myToast.show(this, R.string.otp_mobile_empty);
            return;
        }
        switch (v.getId()) {
            case R.id.otp_request:
                requestOTP(mobile);
                break;
            case R.id.otp_verify:
                verifyOTP(mobile, mCodeEdit.getText().toString().trim());
                break;
        }
    }

    private void requestOTP(String mobile) {
        DialogUtils.showProgressLoading(this);
        // getCountry gives the device's region code, for example "US" for the en_US locale, and an
        // empty string when the locale has no region.
        LolaRestClient.requestOTP(mobile, Locale.getDefault().getCountry(), UserSession.getSession().getProfileId(),
                new CheckableAsyncHttpResponseHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // When isStop is true nothing on screen is changed; onFinish runs
                        // separately and still hides the progress dialog.
                        if (isStop()) {
                            return;
                        }
                        mCodeLayout.setVisibility(View.VISIBLE);
                        myToast.show(LoginOTPActivity.this, R.string.otp_sent);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.hideProgressLoading();
                    }
                });
    }

    private void verifyOTP(final String mobile, String code) {
        DialogUtils.showProgressLoading(this);
        LolaRestClient.verifyOTP(mobile, code, UserSession.getSession().getProfileId(),
                new CheckableAsyncHttpResponseHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (isStop()) {
                            return;
                        }
                        OTPVerificationResponseModel result = JSONConvert.parseOTPVerification(response);
                        // A null result or one that is not verified falls through to the message
                        // branches: the server's reason when it has one, otherwise the generic
                        // otp_fail text.
                        if (result != null && result.isVerified()) {
                            String verifiedMobile = result.getUserMobileNumber();
                            // The number returned by the server is preferred; the typed number is
                            // stored only when the answer carries none.
                            UserSession.getSession().setUserMobileNumber(
                                    StringUtil.isEmpty(verifiedMobile) ? mobile : verifiedMobile);
                            // Both session values are written before the next screen is started.
                            UserSession.getSession().setRegisteredDevice(true);
                            if (UserSession.getSession().isSignUp()) {
                                // A new account sees the coach marks, which fetch its data (sync 5)
                                // and open MainActivity.
                                LaunchIntent.start(LoginOTPActivity.this, CoachMarkActivity.class);
                            } else {
                                // NEW_TASK with CLEAR_TOP brings an existing MainActivity forward
                                // and closes any screens above it; the extras this screen was
                                // started with are passed on unchanged.
                                LaunchIntent.start(LoginOTPActivity.this, MainActivity.class,
                                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                        getIntent().getExtras());
                            }
                            // Called in both branches, so Back does not return to code entry.
                            finish();
                        } else if (result != null && !StringUtil.isEmpty(result.getReason())) {
                            myToast.show(LoginOTPActivity.this, result.getReason());
                        } else {
                            myToast.show(LoginOTPActivity.this, R.string.otp_fail);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.hideProgressLoading();
                    }
                });
    }
}
