/*
 * Collects first name, email, gender and date of birth, prefilled from the sign-up profile
 * AppApplication holds, and sends them to create the profile. onCreate fills the fields and the
 * spinner from that model. onClick validates every field, writes the values into the same model
 * and builds the JSON body. createProfile posts the body and sorts the answer into success or one
 * of three error toasts. onProfileCreated stores the returned ids in UserSession and opens the
 * photo step. mProfile is shared by all these steps and is the profile that ends up in the
 * session.
 */
package co.bririnix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.base.BaseActivity;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.models.ProfileModel;
import co.bririnix.models.SignUpModel;
import co.bririnix.utils.MyToast;
import co.bririnix.utils.intent.LaunchIntent;
import co.bririnix.utils.preference.PreferenceUtil;
import co.bririnix.utils.text.StringUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up step for a new Facebook user: name, email, gender and date of birth, prefilled from the
 * login. The created profile's id and auth value are kept, then the photo step opens.
 */
public class SignUpCreateUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText mFirstNameEdit;
    private EditText mEmailEdit;
    private Spinner mGenderSpinner;
    private EditText mDayEdit;
    private EditText mMonthEdit;
    private EditText mYearEdit;
    /**
     * Server values for gender, matched by index to the labels shown in the spinner.
     */
    private String[] mGenderValues;
    /**
     * Profile being built, starting from AppApplication's sign-up model or a blank one.
     */
    private ProfileModel mProfile;
    private MyToast myToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_create_user_info);
        // LoginActivity leaves its progress dialog showing when it opens this screen.
        DialogUtils.hideProgressLoading();
        AppApplication.get().trackUserEvent("route:signup:profile");
        myToast = new MyToast();

        mFirstNameEdit = (EditText) findViewById(R.id.signup_first_name);
        mEmailEdit = (EditText) findViewById(R.id.signup_email);
        mGenderSpinner = (Spinner) findViewById(R.id.signup_gender);
        mDayEdit = (EditText) findViewById(R.id.signup_dob_day);
        mMonthEdit = (EditText) findViewById(R.id.signup_dob_month);
        mYearEdit = (EditText) findViewById(R.id.signup_dob_year);
        findViewById(R.id.signup_continue).setOnClickListener(this);

        // Index 0 of the gender arrays is the "choose" entry.
        mGenderValues = getResources().getStringArray(R.array.array_gender_value);
        // The label and value arrays must have the same length and order, because the spinner
        // position is used directly as an index into mGenderValues.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.array_gender));
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGenderSpinner.setAdapter(genderAdapter);

        mProfile = AppApplication.get().getProfileSignUpModel();
        // Without a sign-up model the screen starts from an empty profile, so every field starts
        // blank.
        if (mProfile == null) {
            mProfile = new ProfileModel();
        }
        mFirstNameEdit.setText(mProfile.getUserFirstName());
        mEmailEdit.setText(mProfile.getUserEmailAddress());
        mDayEdit.setText(mProfile.getDateOfBirthDD());
        mMonthEdit.setText(mProfile.getDateOfBirthMM());
        mYearEdit.setText(mProfile.getDateOfBirthYY());
        // Starts at 1 so the choose entry is never matched; when no value matches, the spinner
        // keeps its first entry, and if values repeated, the last match would win.
        for (int i = 1; i < mGenderValues.length; i++) {
            if (mGenderValues[i].equals(mProfile.getGender())) {
                mGenderSpinner.setSelection(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String firstName = mFirstNameEdit.getText().toString().trim();
        String email = mEmailEdit.getText().toString().trim();
        // Position 0 is the choose entry and -1 means nothing is selected, so the check below
        // treats any position of 0 or less as no gender picked.
        int gender = mGenderSpinner.getSelectedItemPosition();
        String day = mDayEdit.getText().toString().trim();
        String month = mMonthEdit.getText().toString().trim();
        String year = mYearEdit.getText().toString().trim();
        // The date parts are only checked for being non-empty; no range or format check happens
        // here.
        if (TextUtils.isEmpty(firstName) || !StringUtil.isEmail(email) || gender <= 0
                || TextUtils.isEmpty(day) || TextUtils.isEmpty(month) || TextUtils.isEmpty(year)) {
            myToast.show(this, R.string.signup_fill_all);
            return;
        }
        // The model is updated before the request is sent, so it holds these values even if
        // creation fails.
        mProfile.setUserFirstName(firstName);
        mProfile.setUserEmailAddress(email);
        mProfile.setGender(mGenderValues[gender]);
        mProfile.setDateOfBirthDD(day);
        mProfile.setDateOfBirthMM(month);
        mProfile.setDateOfBirthYY(year);

        // Keys match the model's field names, and with string values put does not fail, so the
        // body carries all six fields.
        JSONObject body = new JSONObject();
        try {
            body.put("userFirstName", firstName);
            body.put("userEmailAddress", email);
            body.put("gender", mGenderValues[gender]);
            body.put("dateOfBirthDD", day);
            body.put("dateOfBirthMM", month);
            body.put("dateOfBirthYY", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createProfile(body.toString());
    }

    private void createProfile(String body) {
        UserSession session = UserSession.getSession();
        // A new account has no auth value yet: its Facebook token stands for it until the profile exists.
        String token = StringUtil.isEmpty(session.getAuthenticate())
                ? PreferenceUtil.getInstance(this).getAccessToken() : session.getAuthenticate();
        // The profile id and the token chosen above go with the request; onFinish hides the
        // progress dialog whether the call succeeds or fails.
        LolaRestClient.createProfileUser(this, session.getProfileId(), token, body,
                new CheckableAsyncHttpResponseHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // A stopped screen or an empty body ends the handler without a toast.
                        if (isStop() || response == null) {
                            return;
                        }
                        // Checks run in order: success, then a single message, then the message
                        // list joined one per line, then a generic server error. For example,
                        // messages ["a", "b"] with no single message shows "a" and "b" on two
                        // lines.
                        SignUpModel signUpModel = JSONConvert.parseUpdateProfileData(response.toString());
                        if (signUpModel != null && signUpModel.isSuccess()) {
                            onProfileCreated(signUpModel.getMessages());
                        } else if (signUpModel != null && !StringUtil.isEmpty(signUpModel.getMessage())) {
                            myToast.show(SignUpCreateUserInfoActivity.this, signUpModel.getMessage());
                        } else if (signUpModel != null && signUpModel.getMessages() != null) {
                            myToast.show(SignUpCreateUserInfoActivity.this, TextUtils.join("\n", signUpModel.getMessages()));
                        } else {
                            myToast.show(SignUpCreateUserInfoActivity.this, R.string.message_server_error);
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
     * messages holds the profile id, the auto-created profile image id and the auth value.
     */
    private void onProfileCreated(String[] messages) {
        UserSession session = UserSession.getSession();
        // messages is read by index, so a success answer needs at least three entries; index 1,
        // the image id, is not used here. An empty id or auth value leaves the session's current
        // value in place.
        if (!StringUtil.isEmpty(messages[0])) {
            session.setProfileId(messages[0]);
            mProfile.setId(messages[0]);
        }
        if (!StringUtil.isEmpty(messages[2])) {
            session.setAuthenticate(messages[2]);
        }
        // The email and the whole profile are stored after the id is set, so the stored profile
        // already carries its new id.
        session.setUserEmailAddress(mProfile.getUserEmailAddress());
        session.setUserProfile(mProfile);
        // The login screen is still under this one, so the photo step starts a new task.
        LaunchIntent.start(this, SignUpEditPhotoActivity.class,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }
}
