/*
 * Base class for fragments hosted in MainActivity. It keeps the activity's shared header bar,
 * bottom navigator, alert dialogs and network requests in step with the fragment lifecycle.
 * onCreate merges any saved state into the arguments, caches the host activity, fragment manager
 * and a handler, and asks for a data sync if the user session is incomplete. onCreateView then
 * sets up the header from the prefix of the fragment's tag. onPause and onSaveInstanceState cancel
 * pending requests. The remaining helpers cover spinners, array lookups, broadcast receivers, the
 * app-store review prompt and a three-line profile summary that subclasses show in their own text
 * views.
 */
package co.bririnix.fragment.base;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.MainActivity;
import co.bririnix.adapters.MySpinnerAdapter;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.dialogs.AlertDialogFragment;
import co.bririnix.dialogs.AppstoreDialogFragment;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.MyToast;
import co.bririnix.utils.hardware.KeyboardUtil;
import co.bririnix.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Subclasses must implement initViews and initModels, but nothing in this class calls them, so
 * each subclass has to invoke them itself.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * These values are tag prefixes that initTitleBar matches with startsWith; whatever follows
     * the prefix in the tag is usually shown as the header title. TAG_FREE_CHAT's value is
     * "TAG_CHAT_MATCHES", so callers must build tags from the constant and not from its name.
     */
    public static final String TYPE_MY_PROFILE = "TYPE_MY_PROFILE";
    public static final String TAG_FOR_FRAGMENT_MENU_BOTTOM = "TAG_MENU_BOTTOM";
    public static final String TAG_BACK_TEXT = "TAG_BACK_TEXT";
    public static final String TAG_BACK_TEXT_TEXT = "TAG_BACK_TEXT_TEXT";
    public static final String TAG_BACK_LOGO_SPARK = "TAG_BACK_LOGO_SPARK";
    public static final String TAG_FREE_CHAT = "TAG_CHAT_MATCHES";
    public static final String TAG_CHAT_ASSISTANT = "TAG_CHAT_ASSISTANT";
    public static final String TAG_QA_QUESTION = "TAG_QA_QUESTION";
    /**
     * Every alert helper shows its dialog under this one tag and removes the previous one first,
     * so at most one alert from this fragment is found under it at a time.
     */
    protected static final String ALERT_DIALOG_TAG = "alert_dialog";
    protected FragmentManager mFragmentManager;
    protected Handler mHandler;
    protected MainActivity mMainActivity;
    protected AlertDialogFragment mAlertDialog;
    /**
     * These three views are read only by displayUserInformation, so a subclass must assign all of
     * them before calling it.
     */
    protected TextView profileInfoTv;
    protected TextView profileInfoTv_2;
    protected TextView profileInfoTv_3;

    /**
     * Static, so a single value is shared by every instance of every subclass for the life of the
     * process.
     */
    protected static String currentPickId = "";

    protected MyToast myToast;

    protected abstract void initViews(View rootView);

    protected abstract void initModels();

    /**
     * Forwards the given name to the application-wide event tracker.
     */
    protected void setTrack(String methodName) {
        AppApplication.get().trackUserEvent(methodName);
    }

    /**
     * Life cycle of fragment. Restores arguments and checks the user session
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This pairs with onSaveInstanceState, which copies the arguments into outState, so the
        // arguments survive recreation; saved keys overwrite argument keys of the same name, and
        // the saved state is dropped if the fragment has no arguments.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (getArguments() != null) {
                getArguments().putAll(savedInstanceState);
            }
        }

        // Check attach with Main activty
        if (getActivity() instanceof MainActivity) {
            mMainActivity = (MainActivity) getActivity();
        }

        myToast = new MyToast();
        // This is the manager that holds this fragment, not its child manager, so the dialogs
        // shown through it sit beside this fragment.
        mFragmentManager = getFragmentManager();
        // Bound to the looper of the thread running onCreate, which is the main thread.
        mHandler = new Handler();

        // Check UserSession exists or not
        checkUserSession();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is set before any subclass view exists, so subclasses that override this must
        // call super to get the header applied.
        initTitleBar();

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copying the arguments here is what lets onCreate restore them from savedInstanceState.
        if (getArguments() != null) {
            outState.putAll(getArguments());
        }
        super.onSaveInstanceState(outState);

        // Cancel all current requests
        LolaRestClient.cancelRequest(getActivity());
    }

    /**
     * Init header bar
     */
    protected void initTitleBar() {

        // Get bundle extra
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getInt("TYPE_CHAT");
        }

        // A fragment added without a tag skips all of the following, leaving the header and
        // navigator as the previous fragment left them.
        String tag = getTag();

        if (tag != null) {
            // Hide navigation bar
            mMainActivity.getNavigatorTab().setVisibility(View.GONE);

            Log.e(getClass(), "tag:" + tag);
            // The branches are tried in order and the first prefix match wins, so a prefix that
            // begins another prefix must come after it.
            if (tag.startsWith(TAG_FOR_FRAGMENT_MENU_BOTTOM)) {
                // show profile button
                showLeftProfileIcon();

                // show center logo
                showCenterLogo();

                // show right spark
                showRightSparkLayout();

                mMainActivity.getNavigatorTab().setVisibility(View.VISIBLE);
            }

            else if (tag.startsWith(TAG_CHAT_ASSISTANT)) {

                // replace removes every occurrence of the prefix, not only the leading one; for
                // example "TAG_CHAT_ASSISTANTHelp" gives the title "Help".
                String title = tag.replace(TAG_CHAT_ASSISTANT, "");
                // show back button
                showLeftBackIcon();

                // show title
                showCenterText(title, "");

                // show faq icon
                showRightFaqLayout();
            } else if (tag.startsWith(TAG_FREE_CHAT)) {

                // Free chat gets the title from the tag and, as subtitle, the view_profile string
                // in upper case.
                String title = tag.replace(TAG_FREE_CHAT, "");
                // show back button
                showLeftBackIcon();

                // show title
                showCenterText(title, getString(R.string.view_profile).toUpperCase());

                // hide spark icon
                hideRightLayout();
            }

            // open profile of user
            else if (tag.startsWith(TYPE_MY_PROFILE)) {

                String profileID = tag.replace(TYPE_MY_PROFILE, "");
                // show back button
                showLeftBackIcon();

                // show title
                ProfileModel model = UserSession.getSession().getUserProfile();
                // The title comes from the session profile, not from the tag; with no profile it
                // is an empty string, which makes showCenterText hide the title view.
                showCenterText(model != null ? model.getUserObjectName() : "", "");

                // hide spark icon
                hideRightLayout();
            } else if (tag.startsWith(TAG_QA_QUESTION)) {
                String title = tag.replace(TAG_QA_QUESTION, "");
                // show back button
                showLeftBackIcon();

                // show title
                showCenterText(title, "");

                // hide spark icon
                hideRightLayout();
            }

            // back button, center text and right text button
            else if (tag.startsWith(TAG_BACK_TEXT_TEXT)) {
                String title = tag.replace(TAG_BACK_TEXT_TEXT, "");
                // show back button
                showLeftBackIcon();

                // show title
                showCenterText(title, "");

                // show right layout
                showRightText();
            }
            // back button and center text
            else if (tag.startsWith(TAG_BACK_TEXT)) {
                // TAG_BACK_TEXT is a prefix of TAG_BACK_TEXT_TEXT, so this branch must stay after
                // that one; otherwise "TAG_BACK_TEXT_TEXTSettings" would match here and show
                // "_TEXTSettings".
                String title = tag.replace(TAG_BACK_TEXT, "");

                // show back button
                showLeftBackIcon();

                // show title
                showCenterText(title, "");

                // hide right layout
                hideRightLayout();

            }

            // back button, center logo and spark
            else if (tag.startsWith(TAG_BACK_LOGO_SPARK)) {
                String type1 = tag.replace(TAG_BACK_LOGO_SPARK, "");

                // show back button
                showLeftBackIcon();

                // show center logo
                showCenterLogo();

                // show right spark
                showRightSparkLayout();
            }

            // default just back button & logo
            else {
                // show back button
                showLeftBackIcon();

                // show center logo
                showCenterLogo();

                // hide right layout
                hideRightLayout();

            }
        }

    }

    /**
     * Show left button as profile icon
     */
    private void showLeftProfileIcon() {
        // The left-side helpers set the profile icon and the back icon as opposites, so exactly
        // one of them is visible.
        mMainActivity.getmBaseIconHeaderProfile().setVisibility(View.VISIBLE);
        mMainActivity.getmBaseIconHeaderBack().setVisibility(View.GONE);

    }

    /**
     * Show left button as back button
     */
    private void showLeftBackIcon() {
        mMainActivity.getmBaseIconHeaderProfile().setVisibility(View.GONE);
        mMainActivity.getmBaseIconHeaderBack().setVisibility(View.VISIBLE);
    }

    /**
     * Show logo at center of header
     */
    private void showCenterLogo() {
        mMainActivity.getmBaseLogo().setVisibility(View.VISIBLE);
        mMainActivity.getmBaseTextHeader().setVisibility(View.GONE);
        mMainActivity.getmBaseSubtitleHeader().setVisibility(View.GONE);
    }

    /**
     * Show center text
     *
     * @param tile
     */
    protected void showCenterText(String tile, String subtitle) {
        // The logo is always hidden here. An empty title or subtitle hides its view rather than
        // showing blank text, so passing "" collapses that line.
        mMainActivity.getmBaseLogo().setVisibility(View.GONE);
        if (!StringUtil.isEmpty(tile)) {
            mMainActivity.getmBaseTextHeader().setText(tile);
            mMainActivity.getmBaseTextHeader().setVisibility(View.VISIBLE);
        } else {
            mMainActivity.getmBaseTextHeader().setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(subtitle)) {
            mMainActivity.getmBaseSubtitleHeader().setText(subtitle);
            mMainActivity.getmBaseSubtitleHeader().setVisibility(View.VISIBLE);
        } else {
            mMainActivity.getmBaseSubtitleHeader().setVisibility(View.GONE);
        }

    }

    /**
     * Show spark icon
     */
    private void showRightSparkLayout() {
        // Each right-side helper sets all three right views, so the result does not depend on what
        // the previous fragment left visible.
        mMainActivity.getSparkLayout().setVisibility(View.VISIBLE);
        mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.GONE);
        mMainActivity.getFaqLayout().setVisibility(View.GONE);

    }

    /**
     * Show right text button
     */
    private void showRightText() {
        mMainActivity.getSparkLayout().setVisibility(View.GONE);
        mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.VISIBLE);
        mMainActivity.getFaqLayout().setVisibility(View.GONE);

    }

    /**
     * Show faq icon
     */
    private void showRightFaqLayout() {
        mMainActivity.getSparkLayout().setVisibility(View.GONE);
        mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.GONE);
        mMainActivity.getFaqLayout().setVisibility(View.VISIBLE);

    }

    /**
     * Hide right layout
     */
    private void hideRightLayout() {
        mMainActivity.getSparkLayout().setVisibility(View.GONE);
        mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.GONE);
        mMainActivity.getFaqLayout().setVisibility(View.GONE);

    }

    @Override
    public void onPause() {
        // Also cancels requests on pause, so a request started before the user leaves never
        // reaches its callbacks here.
        super.onPause();

        // Hide soft keyboard
        KeyboardUtil.hideSoftKeyboard(getActivity());

        // Cancel all current requests
        LolaRestClient.cancelRequest(getActivity());

    }

    /**
     * Remove previous dialog if exists
     *
     * @param dialogTag
     */
    protected void removePreviousDialog(String dialogTag) {
        // Uses commitAllowingStateLoss so removal still works after state is saved; any exception,
        // such as one from a detached manager, is only logged.
        try {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            Fragment frag = mFragmentManager.findFragmentByTag(dialogTag);
            if (frag != null) {
                ft.remove(frag);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e(BaseFragment.class, e.getMessage());
        }
    }

    /**
     * Show alert dialog with only ok button
     *
     * @param msg
     */
    protected void showAlertDialog(String msg) {
        // Title is the app name and both buttons read "ok". Right click dismisses the dialog, and
        // on dismiss the tagged fragment is removed again so the next alert starts clean.
        removePreviousDialog(ALERT_DIALOG_TAG);
        mAlertDialog = null;
        mAlertDialog = AlertDialogFragment.newInstance(getActivity(), getString(R.string.app_name), msg, getString(R.string.ok), getString(R.string.ok), new AlertListener() {

            @Override
            public void onRightClick(Dialog dialog) {

                // The field is read at click time, so this dismisses whichever alert the field
                // holds at that moment.
                mAlertDialog.dismissAllowingStateLoss();

            }

            @Override
            public void onLeftClick(Dialog dialog) {

            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                removePreviousDialog(ALERT_DIALOG_TAG);

            }
        });

        // One-button mode; the same label is passed for both buttons, so the visible one reads
        // "ok" either way.
        mAlertDialog.showOnlyOneButton(true);
        mAlertDialog.show(mFragmentManager, ALERT_DIALOG_TAG);

    }

    /**
     * Show alert dialog with only ok button
     *
     * @param msg
     */
    protected void showAlertDialog(String msg, AlertListener mAlertListener) {
        // Same as the one-argument form, except that the caller's listener decides what the button
        // and dismissal do; this method does nothing on click itself.
        removePreviousDialog(ALERT_DIALOG_TAG);
        mAlertDialog = null;
        mAlertDialog = AlertDialogFragment.newInstance(getActivity(), getString(R.string.app_name), msg, getString(R.string.ok), getString(R.string.ok),
                mAlertListener);

        mAlertDialog.showOnlyOneButton(true);
        mAlertDialog.show(mFragmentManager, ALERT_DIALOG_TAG);

    }

    /**
     * Show alert dialog with only ok button
     *
     * @param title
     * @param msg
     * @param btnLeft
     */
    protected void showAlertDialog(String title, String msg, String btnLeft) {
        // The caller's title and button label replace the app name and "ok"; dismissal behaves as
        // in the one-argument form.
        removePreviousDialog(ALERT_DIALOG_TAG);
        mAlertDialog = null;
        mAlertDialog = AlertDialogFragment.newInstance(getActivity(), title, msg, btnLeft, btnLeft, new AlertListener() {

            @Override
            public void onRightClick(Dialog dialog) {

                mAlertDialog.dismissAllowingStateLoss();

            }

            @Override
            public void onLeftClick(Dialog dialog) {

            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                removePreviousDialog(ALERT_DIALOG_TAG);

            }
        });

        mAlertDialog.showOnlyOneButton(true);
        mAlertDialog.show(mFragmentManager, ALERT_DIALOG_TAG);

    }

    /**
     * Unlike the plain alerts, pressing the button also closes this fragment through
     * finishFragment, after dismissing the dialog.
     */
    protected void showReportResultDialog(String title, String msg, String btnLeft) {
        removePreviousDialog(ALERT_DIALOG_TAG);
        mAlertDialog = null;
        mAlertDialog = AlertDialogFragment.newInstance(getActivity(), title, msg, btnLeft, btnLeft, new AlertListener() {

            @Override
            public void onRightClick(Dialog dialog) {
                mAlertDialog.dismissAllowingStateLoss();
                finishFragment();

            }

            @Override
            public void onLeftClick(Dialog dialog) {

            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                removePreviousDialog(ALERT_DIALOG_TAG);
            }
        });

        mAlertDialog.showOnlyOneButton(true);
        mAlertDialog.show(mFragmentManager, ALERT_DIALOG_TAG);
    }

    /**
     * Show alert dialog with only ok button
     *
     * @param title
     * @param msg
     * @param btnLeft
     */
    protected void showAlertDialog(String title, String msg, String btnLeft, AlertListener mAlertListener) {
        // One-button alert with a custom title and label, whose click and dismiss handling is left
        // entirely to the caller's listener.
        removePreviousDialog(ALERT_DIALOG_TAG);
        mAlertDialog = null;
        mAlertDialog = AlertDialogFragment.newInstance(getActivity(), title, msg, btnLeft, btnLeft, mAlertListener);

        mAlertDialog.showOnlyOneButton(true);
        mAlertDialog.show(mFragmentManager, ALERT_DIALOG_TAG);

    }

    /**
     * Show alert dialog with two buttons
     *
     * @param title
     * @param msg
     * @param btnLeft
     * @param btnRight
     * @param mAlertListener
     */
    protected void showAlertDialog(String title, String msg, String btnLeft, String btnRight, AlertListener mAlertListener) {
        // showOnlyOneButton is not called here, and each button gets its own label.
        removePreviousDialog(ALERT_DIALOG_TAG);
        mAlertDialog = null;
        mAlertDialog = AlertDialogFragment.newInstance(getActivity(), title, msg, btnLeft, btnRight, mAlertListener);

        mAlertDialog.show(mFragmentManager, ALERT_DIALOG_TAG);

    }

    /**
     * Show alert dialog with two buttons or one button
     *
     * @param title
     * @param msg
     * @param btnLeft
     * @param btnRight
     * @param mAlertListener
     */
    protected void showAlertDialog(String title, String msg, String btnLeft, String btnRight, boolean isOneButton, AlertListener mAlertListener) {
        // The one-or-two-button choice goes to newInstance as a flag, not through
        // showOnlyOneButton.
        removePreviousDialog(ALERT_DIALOG_TAG);
        mAlertDialog = null;
        mAlertDialog = AlertDialogFragment.newInstance(getActivity(), title, msg, btnLeft, btnRight, isOneButton, mAlertListener);

        mAlertDialog.show(mFragmentManager, ALERT_DIALOG_TAG);

    }

    /**
     * Finish current fragment
     */
    protected void finishFragment() {
        // popBackStack is queued, not run at once; removeCurrentFragment keeps MainActivity's own
        // fragment list in step. Any exception is only logged, so a failed pop leaves both as they
        // were.
        try {
            mFragmentManager.popBackStack();
            // Remove last item in back stack list
            mMainActivity.removeCurrentFragment();
        } catch (Exception e) {
            Log.e(BaseFragment.class, e.getMessage());
        }
    }

    /**
     * Returns the index of the first equal entry, or 0 when typed is empty or not found, so a miss
     * looks the same as a match at index 0. Example: "b" in {"a","b"} gives 1, "z" gives 0.
     */
    protected int getPositionInArray(String typed, String[] listdata) {
        int position = 0;
        if (StringUtil.isEmpty(typed))
            return position;
        int index = 0;
        for (String string : listdata) {
            if (typed.equals(string))
                return index;
            else {
                index++;
            }
        }
        return position;
    }

    /**
     * Items use spinner_item and the open list uses spinner_dropdown_item; the listener is
     * attached after the adapter.
     */
    protected void createSpinnerAdapter(Spinner spinner, String[] listData, AdapterView.OnItemSelectedListener listener) {
        // Creating adapter for spinner
        MySpinnerAdapter dataAdapter = new MySpinnerAdapter(getActivity(), R.layout.spinner_item, listData);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(listener);

    }

    /**
     * Passing true animates the change; a change of selection can trigger the listener set in
     * createSpinnerAdapter.
     */
    protected void setPositionSelectedSpinner(Spinner spinner, int index) {
        spinner.setSelection(index, true);
    }

    /*********************************************************************
     * SESSION USER
     ******************************************************************************/
    private void checkUserSession() {
        // The session counts as incomplete when either the profile or the authentication is
        // missing. During sign-up nothing is fetched; otherwise a sync is requested with the
        // argument 3, only when hosted in MainActivity.
        Log.d(BaseFragment.class, "Check usersession");

        // If session is missing. Load profile again
        UserSession store = UserSession.getSession();
        if (store.getUserProfile() == null || store.getAuthenticate() == null) {

            Log.d(BaseFragment.class, "Missing UserSession");
            // Check sign up case or not
            if (store.isSignUp()) {
                Log.d(BaseFragment.class, "On sign up flow, not call fetch profile");

            } else {

                // call sync service if mMainActivity is not null
                if (mMainActivity != null) {
                    AppApplication.get().callSynchronizeDataService(3);
                }
            }
        } else {
            Log.d(BaseFragment.class, "UserSession exist");
        }
    }


    /* Methods to register/unregister broadcast receiver */
    /**
     * Register data changed receiver.
     */
    protected void registerDataReceiver(BroadcastReceiver receiver) {
        // The action string has to match the one the sender uses. The receiver is registered on
        // the application context's LocalBroadcastManager, so it must be unregistered with
        // unregisterDataReceiver using the same instance, while getActivity is still non-null.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_data_change");

        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(receiver, intentFilter);
    }

    /**
     * Un-register data changed receiver.
     */
    protected void unregisterDataReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(receiver);
    }

    /**
     * Create method for change background of view
     *
     * @param currentView
     */
    protected void SetBackground(View currentView, Drawable draw) {
        // API levels below 16 lack setBackground, so they use the older setBackgroundDrawable; any
        // exception is logged and the background is left as it was.
        final int version = Build.VERSION.SDK_INT;
        try {

            if (version < 16)
                currentView.setBackgroundDrawable(draw);
            else
                currentView.setBackground(draw);
        } catch (Exception e) {
            Log.e(getClass(), e.getMessage());
        }
    }

    /**
     * Get string with language
     *
     * @param valueInput
     * @param listKeys
     * @param listContents
     * @return
     */
    protected String getStringByLanguage(String valueInput, String[] listKeys, String[] listContents) {
        // Scans listKeys for the first exact match and returns the entry at the same index in
        // listContents. A null input is treated as "", and no match gives "". Example: keys
        // {"a","b"}, contents {"A","B"}, input "b" gives "B". listContents must be at least as
        // long as the index found.
        int totalSize = listKeys.length;
        boolean isExists = false;
        int position = 0;
        if (valueInput == null) {
            valueInput = "";
        }

        for (int i = 0; i < totalSize; i++) {
            // Check the selection contain in key's list
            if (valueInput.equals(listKeys[i])) {
                isExists = true;
                position = i;

                break;
            }

        }

        // If exists in keys
        if (isExists) {
            return listContents[position];
        }

        return "";
    }

    /**
     * Prompt appstore review
     */
    public void promptAppstoreDialog(final String matchId, String msgContent) {
        // Left button records "NotNow". Right button records "Ok" and opens the store page by
        // https URL, falling back to the market: URI only if no activity handles the first. Both
        // buttons hide the keyboard and dismiss.
        AppstoreDialogFragment instance = AppstoreDialogFragment.newInstance(mMainActivity, msgContent, new AlertListener() {

            @Override
            public void onLeftClick(Dialog dialog) {

                KeyboardUtil.hideSoftKeyboard(getActivity());
                dialog.dismiss();

                postPromptReview(matchId, "NotNow");

            }

            @Override
            public void onRightClick(Dialog dialog) {
                KeyboardUtil.hideSoftKeyboard(getActivity());
                postPromptReview(matchId, "Ok");
                String myViewPackage = mMainActivity.getPackageName();
                try {
                    mMainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + myViewPackage)));
                } catch (ActivityNotFoundException anfe) {
                    mMainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myViewPackage)));
                }
                dialog.dismiss();

            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();

            }
        });
        instance.show(mFragmentManager, "promptAppstore");

    }

    public void postPromptReview(final String matchId, final String promptResult) {
        UserSession userSession = UserSession.getSession();
        // The result is posted with the session's auth and profile id. Success and failure do
        // nothing beyond the base handler and an isStop check. onFinish always hides the shared
        // progress loader.
        LolaRestClient.postPromptReview(matchId, promptResult, userSession.getAuthenticate(), userSession.getProfileId(),
                new CheckableAsyncHttpResponseHandler(getActivity()) {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (isStop())
                    return;
                
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);
                if (isStop())
                    return;
                
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtils.hideProgressLoading();
            }
        });
    }

    /**
     * If the session has no profile, getUserProfileCache is called and the session is read again.
     * Matches keep the order of the profile's id list, ids missing from the session map are
     * skipped, and the list is empty when there is still no profile.
     */
    protected List<ProfileMatchModel> getMatchesWhichHaveNoDateProposal() {
        Map<String, ProfileMatchModel> profileMatches = UserSession.getSession().getProfileMatches();
        List<ProfileMatchModel> noDateProposalMatches = new ArrayList<ProfileMatchModel>();
        ProfileModel profile = UserSession.getSession().getUserProfile();
        if(profile==null){
            UserSession.getSession().getUserProfileCache();
            profile = UserSession.getSession().getUserProfile();
        }
        
        if (profile != null) {
            List<String> matchIds = profile.getProfileMatchIdsNoDateProposal();
            for (String next : matchIds) {
                if(profileMatches.get(next) != null){
                    noDateProposalMatches.add(profileMatches.get(next));
                }

            }

        }
        return noDateProposalMatches;
    }

    /**
     * The first view shows the occupation. The second shows age, ethnicity and height in cm, plus
     * religion for premium users. The third shows the education level, followed by ", school" when
     * a school is set.
     */
    protected void displayUserInformation(ProfileModel profile) {
        String[] listViewKeys = getResources().getStringArray(R.array.array_ethnicity);
        String[] listViewValues = getResources().getStringArray(R.array.array_ethnicity_value);
        String[] listEduKeyOption = getResources().getStringArray(R.array.array_education);
        String[] listEduValueOption = getResources().getStringArray(R.array.array_education_value);

        // Create columns info
        StringBuffer columnsInfo = new StringBuffer(profile.getAge());
        columnsInfo.append(", ");
        // Append with ethnicity
        String ethnicityValue = getStringByLanguage(profile.getEthnicity(), listViewValues, listViewKeys);
        columnsInfo.append(ethnicityValue);
        columnsInfo.append(", ");
        columnsInfo.append(profile.getHeightInCm());
        columnsInfo.append(getString(R.string.cm));
        // premium
        if (UserSession.getSession().isPremiumUser()) {

            columnsInfo.append(", ");
            // Append with religion
            String[] religionValues = getResources().getStringArray(R.array.religion_value);
            String[] religionKeys = getResources().getStringArray(R.array.religion);
            String religion = getStringByLanguage(profile.getReligion(), religionValues, religionKeys);
            columnsInfo.append(religion);

        }
        // The education level is looked up the same way, so an unknown level leaves this line
        // empty or starting with ", " when a school is set.
        StringBuffer educationInfo = new StringBuffer(getStringByLanguage(profile.getEducationLevel(), listEduValueOption, listEduKeyOption));
        if (!StringUtil.isEmpty(profile.getSchool())) {
            educationInfo.append(", ");
            educationInfo.append(profile.getSchool());
        }

        // Append to text views
        profileInfoTv.setText(profile.getOccupation());
        profileInfoTv_2.setText(columnsInfo.toString());
        profileInfoTv_3.setText(educationInfo.toString());
    }
}
