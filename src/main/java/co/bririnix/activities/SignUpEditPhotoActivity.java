/*
 * Sign-up step that hosts EditProfilePhotoFragment in sign-up mode. The Done button marks the
 * session as signing up, shows a progress indicator, opens LoginOTPActivity and closes this step.
 * While the screen is resumed, a local broadcast receiver listens for
 * "intent_action_handle_result". Action 10 opens MainActivity, registers the profile id with
 * Intercom and finishes; action 6 shows an error toast. Both hide the progress indicator. The
 * receiver is registered in onResume and removed in onPause, so broadcasts sent while the screen
 * is paused are missed. Back presses are swallowed.
 */
package co.bririnix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.base.BaseFragmentActivity;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.myprofile.EditProfilePhotoFragment;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.utils.MyToast;
import co.bririnix.utils.intent.LaunchIntent;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

public class SignUpEditPhotoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private CustomTextView btnDone;
    private MyToast myToast;
    /**
     * A single final instance, so the unregister call in onPause removes the same object that
     * onResume registered.
     */
    private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_eidt_photo);
        AppApplication.get().trackUserEvent("route:signup:profileImage");
        initFragment();
        initViews();
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        EditProfilePhotoFragment editProfilePhotoFragment = new EditProfilePhotoFragment();

        Bundle bundle = new Bundle();
        // Read by the fragment, which decides how sign-up mode changes its behavior.
        bundle.putBoolean("isSignUp", true);
        editProfilePhotoFragment.setArguments(bundle);
        // Adds the fragment into the R.id.edit_photo container. commit schedules the transaction
        // rather than running it at once.
        fragmentTransaction.add(R.id.edit_photo, editProfilePhotoFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initViews() {
        btnDone = (CustomTextView) findViewById(R.id.bottom_layout);
        btnDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_layout:
                // The flag is set before LoginOTPActivity starts, so the next screen sees it.
                UserSession.getSession().setSignUp(true);
                DialogUtils.showProgressLoading(this);
                LaunchIntent.start(this, LoginOTPActivity.class);
                // Finishing after the launch keeps this step out of the back stack.
                finish();
                break;
        }
    }

    private void registerDateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_handle_result");
        // LocalBroadcastManager delivers only broadcasts sent within this app process.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mDataReceiver, intentFilter);
    }

    private class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getInt returns 0 when "action" is absent, which falls through to default and
                // does nothing.
                int action = bundle.getInt("action");
                switch (action) {
                    // profile update succeeded
                    case 10:
                        Bundle newBundle = new Bundle();
                        newBundle.putInt("action", 5);
                        // NEW_TASK is needed because the start uses the application context, not
                        // an activity. CLEAR_TOP removes activities above an existing
                        // MainActivity. The action 5 extra is read by MainActivity.
                        LaunchIntent.start(getApplicationContext(), MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP, newBundle);

                        DialogUtils.hideProgressLoading();
                        // The profile id comes from the session and becomes the Intercom user id.
                        String profileID = UserSession.getSession().getProfileId();
                        // register as identified user
                        Registration registration = Registration.create().withUserId(profileID);
                        Intercom.client().registerIdentifiedUser(registration);
                        finish();
                        break;
                    // error action
                    case 6:
                        // myToast is created in onResume before the receiver is registered, so it
                        // is set whenever this runs.
                        myToast.show(SignUpEditPhotoActivity.this, R.string.message_error_cant_extract_server_response);
                        DialogUtils.hideProgressLoading();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void unregisterDataReceiver() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mDataReceiver);
    }

    @Override
    public void onBackPressed() {
        // disable back button
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreated on every resume, ahead of registering the receiver that uses it.
        myToast = new MyToast();
        registerDateReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver is never registered twice.
        unregisterDataReceiver();
    }

    @Override
    protected void initModels(Bundle savedInstanceState) {

    }
}
