/*
 * Lets the user edit match preferences (age range, distance, ethnicity, height range, education
 * range, religion), the app language, the stored location and the account's active state, and
 * offers logout and a support email. onCreate loads the option arrays, onCreateView builds one
 * spinner per setting whose listener copies the chosen value into a field, and onResume fills
 * missing preferences in the session profile with defaults and moves each spinner to the stored
 * value. Saving sorts the ranges, sends only the fields that differ from the session profile
 * through LolaRestClient, and on success writes every field back into the profile. The UserSession
 * profile is the shared state read and written by nearly every method here.
 */
package co.bririnix.fragment.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.LoginActivity;
import co.bririnix.activities.SplashScreenActivity;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.apis.parse.JSONUtil;
import co.bririnix.dialogs.AlertDialogFragment;
import co.bririnix.dialogs.DeactiveDialogFragment;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.dialogs.SelectCityDialogFragment;
import co.bririnix.fragment.base.BaseProfileEditFragment;
import co.bririnix.fragment.myprofile.MyProfileEditInfoFragment;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.ProfileModel;
import co.bririnix.models.ResponseModel;
import co.bririnix.services.SynchronizeDataService;
import co.bririnix.utils.DataCleanManager;
import co.bririnix.utils.Log;
import co.bririnix.utils.intent.LaunchIntent;
import co.bririnix.utils.preference.PreferenceUtil;
import co.bririnix.utils.text.StringUtil;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;

import java.text.DecimalFormat;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick serves both the buttons in this layout
 * and, once registered, the activity's header button; the base class supplies mMainActivity,
 * myToast, mAlertDialog and the dialog and spinner helpers used below.
 */
public class PreferencesFragment extends BaseProfileEditFragment implements View.OnClickListener {

    /**
     * Tag under which the city picker is shown; showSelectCityDialog removes any dialog under this
     * tag first, so repeated taps replace the picker rather than stacking copies.
     */
    private static final String CITY_DIALOG_TAG = "selectCity";

    private LinearLayout mPreferencesFragment;
    /**
     * Filled by getListAge with 60 strings from "21" to "80" and used by both age spinners, so an
     * age's label and the value sent to the server are the same string.
     */
    private String[] mAges;
    private String[] mAgesUpper;
    /**
     * The "...Selected" fields hold server values, not the labels the spinners show; they start
     * empty, are set from the profile in updateProfileUserView and afterwards by the spinner
     * listeners.
     */
    private String mAgeLowerSelected = "";
    private String mAgeUpperSelected = "";

    private Spinner mAgeLowerSpinner;
    /**
     * Display labels for the ethnicity spinner; mEthnicitiesValue holds the matching server values
     * at the same indices, so a spinner position indexes both arrays. Distance, language,
     * education and religion use the same label and value pairing.
     */
    private String[] mEthnicities;
    private String[] mEthnicitiesValue;
    private String mEthnicitySelected = "";

    private Spinner mEthnicitySpinner;

    private String[] mDistances;
    private String[] mDistancesValue;
    private String mDistanceSelected = "";

    private Spinner mDistanceSpinner;

    private Spinner mAgeUpperSpinner;
    private AlertDialogFragment deactiveDialog;
    /**
     * Label of the deactivate button; it shows the reactivate text while the profile is inactive
     * and is switched back to the deactivate text after a successful reactivation.
     */
    private CustomTextView activeAccount;
    private String[] mLanguages;
    private String[] mLanguagesValue;
    private Spinner mLanguagesSpinner;
    private String mLanguageSelected = "";

    /**
     * Both arrays have 91 entries made by initHeight: labels such as "175" plus the centimetre
     * suffix, and the bare numbers "140" to "230" used as values.
     */
    private String[] mHeight;
    private String[] mHeightValue;
    private Spinner mHeightLowerSpinner;
    private Spinner mHeightUpperSpinner;

    private String[] mEducation;
    private String[] mEducationValue;
    private Spinner mEducationUpperSpinner;
    private Spinner mEducationLowerSpinner;

    private String[] mReligion;
    private String[] mReligionsValue;
    private Spinner mReligionSpinner;

    /**
     * Height values are centimetre strings taken from mHeightValue; education and religion values
     * come from mEducationValue and mReligionsValue. sortMatchPreference may swap each min/max
     * pair before they are sent.
     */
    private String mHeightSelectedMax = "", mHeightSelectedMin = "", mEducationSelectedMin = "", mEducationSelectedMax = "", mReligionSelected = "";

    // skips the first language selection fired while the spinner is set up
    private int mCheckLanguage = 0;
    /**
     * Copied from the profile in onCreate; confirmDeactive reads it to decide whether the button
     * deactivates the account or reactivates it directly.
     */
    private boolean isActive = false;
    /**
     * City name read from the profile in updateProfileUserView; updateGlobalProfileUserModel
     * writes this same value back into the profile after a successful save.
     */
    private String cityGeoname;
    private CustomTextView mCitynameTv;

    // Non Premium User
    private LinearLayout mNonPremiumHeight;
    /**
     * Rows shown only to non-premium users; initViews makes exactly one of each
     * premium/non-premium pair visible.
     */
    private LinearLayout mNonPremiumEducation;
    private LinearLayout mNonPremiumReligion;
    // Premium User
    private LinearLayout mPremiumHeight;
    /**
     * Rows shown only to premium users, the counterparts of the three layouts above.
     */
    private LinearLayout mPremiumEducation;
    private LinearLayout mPremiumReligion;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; any
     * input arrives through getArguments.
     */
    public PreferencesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTrack("route:profileEdit:matchingPreferences");
        // Takes the active flag from the session profile once, when the fragment is created; later
        // changes to the profile reach isActive only through confirmDeactive's reactivation
        // callback.
        if (UserSession.getSession().getUserProfile().isActive()) {
            isActive = true;
        } else {
            isActive = false;
        }

        // Runs before onCreateView, because initViews builds spinner adapters from these arrays
        // and updateProfileUserView indexes into them.
        initModels();
        if (getArguments() != null) {
            // With a "firstOpen" argument set to true the header button saves these preferences;
            // without arguments, or with the flag false, the header button is left as it is.
            if (getArguments().getBoolean("firstOpen")) {
                registerOnClickListener();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root is cast to LinearLayout, so fragment_preferences must have a LinearLayout as
        // its outermost view.
        mPreferencesFragment = (LinearLayout) inflater.inflate(R.layout.fragment_preferences, container, false);
        initViews(mPreferencesFragment);
        return mPreferencesFragment;
    }

    // global next botton on top
    public void registerOnClickListener() {
        // Skipped when mMainActivity is null; onClick maps this button through its
        // R.id.baseTextBtn case to savePreferences.
        if (mMainActivity != null) {
            mMainActivity.getmBaseTextHeaderBtn().setOnClickListener(this);
        }
    }

    /**
     * Clears the header button's listener so its clicks no longer reach this fragment; nothing in
     * this class calls it.
     */
    public void unregisterOnClickListener() {
        if (mMainActivity != null) {
            mMainActivity.getmBaseTextHeaderBtn().setOnClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes every spinner and the city text from the session profile each time the
        // fragment becomes visible, so values changed elsewhere show up on return.
        updateProfileUserView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any alert left under "alert_dialog" so it is not shown again when the fragment
        // comes back.
        removePreviousDialog("alert_dialog");
    }

    /**
     * Loads each label and value array from resources; every pair must have equal length, since a
     * spinner position indexes both arrays.
     */
    protected void initModels() {
        mDistances = getResources().getStringArray(R.array.preferences_distance);
        mAges = getListAge();
        mEducation = getResources().getStringArray(R.array.array_education_preference_fragment);
        mEducationValue = getResources().getStringArray(R.array.array_education_value_premium);
        mDistancesValue = getResources().getStringArray(R.array.preferences_distance_value);
        mLanguages = getResources().getStringArray(R.array.languages);
        mLanguagesValue = getResources().getStringArray(R.array.languages_value);
        // Premium users get their own ethnicity and religion lists; age, height, distance,
        // language and education lists are the same for everyone.
        if (UserSession.getSession().isPremiumUser()) {
            mEthnicitiesValue = getResources().getStringArray(R.array.array_ethnicity_value_premium);
            mEthnicities = getResources().getStringArray(R.array.array_ethnicity_premium);
            mReligion = getResources().getStringArray(R.array.religion_premium);
            mReligionsValue = getResources().getStringArray(R.array.religion_value_premium);
        } else {
            mEthnicitiesValue = getResources().getStringArray(R.array.preferences_ethnicity_value);
            mEthnicities = getResources().getStringArray(R.array.preferences_ethnicity);
            mReligion = getResources().getStringArray(R.array.religion);
            mReligionsValue = getResources().getStringArray(R.array.religion_value);
        }
        initHeight();
    }

    private void initHeight() {
        // Builds heights 140 to 230 cm; for i = 35 the label is "175" plus the cm string and the
        // value is "175".
        mHeight = new String[91];
        mHeightValue = new String[91];
        String cm = getString(R.string.cm);
        for (int i = 0; i <= 90; i++) {
            mHeight[i] = 140 + i + cm;
            mHeightValue[i] = String.valueOf((140 + i));
        }
    }

    protected void initViews(View view) {
        // Looks up every spinner and button in the inflated layout; each spinner gets an adapter
        // and a listener that stores the chosen server value in its field.
        mAgeLowerSpinner = (Spinner) view.findViewById(R.id.preferencesSpnAgeFrom);
        mAgeUpperSpinner = (Spinner) view.findViewById(R.id.preferencesSpnAgeTo);

        mEthnicitySpinner = (Spinner) view.findViewById(R.id.preferencesSpnEthnicity);
        mDistanceSpinner = (Spinner) view.findViewById(R.id.preferencesSpnDistance);
        activeAccount = (CustomTextView) view.findViewById(R.id.settingBtnDeactive);
        mLanguagesSpinner = (Spinner) view.findViewById(R.id.preferencesSpnLanguage);

        mHeightLowerSpinner = (Spinner) view.findViewById(R.id.preferencesSpnHeightFrom);
        mHeightUpperSpinner = (Spinner) view.findViewById(R.id.preferencesSpnHeightTo);

        mEducationLowerSpinner = (Spinner) view.findViewById(R.id.preferencesSpnEducationFrom);
        mEducationUpperSpinner = (Spinner) view.findViewById(R.id.preferencesSpnEducationTo);

        mReligionSpinner = (Spinner) view.findViewById(R.id.preferencesSpnReligion);
        mLanguagesSpinner = (Spinner) view.findViewById(R.id.preferencesSpnLanguage);

        // Non Premium User
        mNonPremiumHeight = (LinearLayout) view.findViewById(R.id.layout_non_premium_height);
        mNonPremiumEducation = (LinearLayout) view.findViewById(R.id.layout_non_premium_education);
        mNonPremiumReligion = (LinearLayout) view.findViewById(R.id.layout_non_premium_religion);

        // Premium User
        mPremiumHeight = (LinearLayout) view.findViewById(R.id.layout_premium_height);
        mPremiumEducation = (LinearLayout) view.findViewById(R.id.layout_premium_education);
        mPremiumReligion = (LinearLayout) view.findViewById(R.id.layout_premium_religion);

        // Premium users see the premium rows for height, education and religion and the
        // non-premium rows are hidden; everyone else sees the reverse.
        if (UserSession.getSession().isPremiumUser()) {
            mPremiumHeight.setVisibility(View.VISIBLE);
            mPremiumEducation.setVisibility(View.VISIBLE);
            mPremiumReligion.setVisibility(View.VISIBLE);
            mNonPremiumHeight.setVisibility(View.GONE);
            mNonPremiumEducation.setVisibility(View.GONE);
            mNonPremiumReligion.setVisibility(View.GONE);
        } else {
            mPremiumHeight.setVisibility(View.GONE);
            mPremiumEducation.setVisibility(View.GONE);
            mPremiumReligion.setVisibility(View.GONE);
            mNonPremiumHeight.setVisibility(View.VISIBLE);
            mNonPremiumEducation.setVisibility(View.VISIBLE);
            mNonPremiumReligion.setVisibility(View.VISIBLE);
        }

        mCitynameTv = (CustomTextView) view.findViewById(R.id.cityname);
        // An inactive profile turns the deactivate button into a reactivate button; the label
        // changes back only in confirmDeactive's success callback.
        if (!isActive) {
            activeAccount.setText(getString(R.string.re_active_profile));
        }

        // 140 - 230
        createSpinnerAdapter(mHeightLowerSpinner, mHeight, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the numeric value, not the label; for position 35 mHeightSelectedMin
                // becomes "175".
                mHeightSelectedMin = mHeightValue[position];
                // Resets the background to the normal one, which removes the red error background
                // a failed save may have set.
                mHeightLowerSpinner.setBackgroundResource(R.drawable.spinner_bg);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        createSpinnerAdapter(mHeightUpperSpinner, mHeight, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mHeightSelectedMax = mHeightValue[position];
                mHeightUpperSpinner.setBackgroundResource(R.drawable.spinner_bg);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        createSpinnerAdapter(mAgeLowerSpinner, mAges, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Age label and value are the same string, so the label is stored directly.
                mAgeLowerSelected = mAges[position];
                mAgeLowerSpinner.setBackgroundResource(R.drawable.spinner_bg);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        createSpinnerAdapter(mAgeUpperSpinner, mAges, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mAgeUpperSelected = mAges[position];
                mAgeUpperSpinner.setBackgroundResource(R.drawable.spinner_bg);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        createSpinnerAdapter(mEthnicitySpinner, mEthnicities, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the value only when it differs from the current one; the background is
                // reset only in that case as well.
                if (!mEthnicitiesValue[position].equals(mEthnicitySelected)) {
                    mEthnicitySelected = mEthnicitiesValue[position];
                    mEthnicitySpinner.setBackgroundResource(R.drawable.spinner_bg);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        createSpinnerAdapter(mDistanceSpinner, mDistances, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is never stored: choosing it keeps the previous mDistanceSelected and
                // leaves any red error background as it is.
                if (position != 0) {
                    mDistanceSpinner.setBackgroundResource(R.drawable.spinner_bg);
                    if (!mDistancesValue[position].equals(mDistanceSelected)) {
                        mDistanceSelected = mDistancesValue[position];
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        createSpinnerAdapter(mLanguagesSpinner, mLanguages, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection event only raises the counter; every later one goes to
                // updateLanguage, which contacts the server only when the language really changes.
                if (mCheckLanguage == 0) {
                    mCheckLanguage++;
                } else {
                    updateLanguage(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        createSpinnerAdapter(mReligionSpinner, mReligion, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as ethnicity: a new value is stored and the red marker cleared,
                // reselecting the current value does nothing.
                if (!mReligionsValue[position].equals(mReligionSelected)) {
                    mReligionSelected = mReligionsValue[position];
                    mReligionSpinner.setBackgroundResource(R.drawable.spinner_bg);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        createSpinnerAdapter(mEducationLowerSpinner, mEducation, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both education spinners share mEducation labels and mEducationValue values; the
                // lower spinner writes mEducationSelectedMin and the upper one
                // mEducationSelectedMax.
                if (!mEducationValue[position].equals(mEducationSelectedMin)) {
                    mEducationSelectedMin = mEducationValue[position];
                    mEducationLowerSpinner.setBackgroundResource(R.drawable.spinner_bg);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        createSpinnerAdapter(mEducationUpperSpinner, mEducation, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!mEducationValue[position].equals(mEducationSelectedMax)) {
                    mEducationSelectedMax = mEducationValue[position];
                    mEducationUpperSpinner.setBackgroundResource(R.drawable.spinner_bg);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Feedback, deactivate, logout, report-bug and retrieve-location buttons all go to
        // onClick, which tells them apart by view id.
        view.findViewById(R.id.settingBtnFeedback).setOnClickListener(this);
        view.findViewById(R.id.settingBtnDeactive).setOnClickListener(this);
        view.findViewById(R.id.settingBtnLogout).setOnClickListener(this);
        view.findViewById(R.id.settingBtnReportBug).setOnClickListener(this);
        view.findViewById(R.id.settingBtnRetrieveLocation).setOnClickListener(this);
    }

    /**
     * Picks a Locale from the spinner position, then either asks the server to change the profile
     * language or, when the choice equals the session language, only records it.
     */
    protected void updateLanguage(int position) {
        Configuration config = getResources().getConfiguration();
        // Positions 1 to 4 map to simplified Chinese, zh_HK, in_ID and th_TH; position 0 and any
        // other position fall back to English.
        switch (position) {
            case 1: {
                Locale sim = Locale.SIMPLIFIED_CHINESE;
                config.locale = sim;
            }
            break;
            case 2: {
                Locale sim = new Locale("zh", "HK");
                config.locale = sim;
            }
            break;
            case 3: {
                Locale sim = new Locale("in", "ID"); // (Bahasa)
                config.locale = sim;
            }
            break;
            case 4: {
                Locale sim = new Locale("th", "TH");
                config.locale = sim;
            }
            break;
            default: {
                config.locale = Locale.ENGLISH;
            }
        }

        // Compares the server value at this position with the session language; for example, if
        // the session already holds mLanguagesValue[2], choosing position 2 sends nothing.
        if (!mLanguagesValue[position].equals(UserSession.getSession().getLanguage())) {
            updateLanguage(config, position);
        } else {
            mLanguageSelected = UserSession.getSession().getLanguage();
        }

    }

    /**
     * Builds 60 age strings starting at 21: index 0 is "21" and index 59 is "80".
     */
    private String[] getListAge() {
        String[] age = new String[60];
        for (int i = 0; i < age.length; i++) {
            age[i] = String.valueOf(i + 21);
        }
        return age;
    }

    /**
     * Reads the current auth token and profile id from the session and hands them to
     * updateMatchingPreference, which builds the request.
     */
    private void savePreferences() {
        String authenticate = UserSession.getSession().getAuthenticate();
        String profileId = UserSession.getSession().getProfileId();
        this.updateMatchingPreference(profileId, authenticate);
    }

    /**
     * Feedback and report-bug share one branch, so both open the same email draft with the
     * report_bug subject.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.baseTextBtn:
                this.savePreferences();
                break;
            case R.id.settingBtnDeactive:
                confirmDeactive();
                break;
            case R.id.settingBtnFeedback:
            case R.id.settingBtnReportBug:
                // ACTION_SENDTO with a mailto: URI limits the chooser to email apps; startActivity
                // throws ActivityNotFoundException if none is installed.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:support@lunchapp.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_bug));
                getActivity().startActivity(emailIntent);
                break;
            case R.id.settingBtnLogout:
                clearUserSession();
                break;
            case R.id.settingBtnRetrieveLocation:
                // The button passes -1, so selectGeocity shows the enable-location prompt when
                // providers are off; only onActivityResult passes 1.
                selectGeocity(-1);
                // set false flag select city to get the prompt to user select city next time
                UserSession.getSession().setIsSelectedCity(false);
                break;
        }
    }

    /**
     * Requires both the GPS and network providers to be enabled, then uses the last known network
     * location, falling back to GPS, and sends it to the server through registerLocation; every
     * exception is swallowed.
     */
    private void selectGeocity(int i) {
        try {
            LocationManager locationManager = (LocationManager) getActivity()
                    .getSystemService(Context.LOCATION_SERVICE);

            boolean isNetworkPrivider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean enabled = locationManager
                    .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            // Either provider being off stops here. With i == 1 the caller is onActivityResult
            // after the settings screen, so no prompt is shown again and the user is not looped
            // back into settings.
            if (!enabled || !isNetworkPrivider) {
                // If user never accept enable location alert wee need force him
                if (1 != i) {
                    showConfirmEnableGPS();
                }
                return;
            }
            // Uses only cached fixes and requests no new update; if neither provider has one, the
            // user gets the location_retrieve_fail toast.
            Location location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (location != null) {
                // Passes an empty city name, so registerLocation leaves the selected-city flag
                // unchanged.
                registerLocation(location.getLatitude(), location.getLongitude(), "");
            } else {
                myToast.show(getActivity(), getString(R.string.location_retrieve_fail));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the location-off alert under the "gps_lost" tag, removing any earlier copy first;
     * failures while building or showing it are printed and ignored.
     */
    public void showConfirmEnableGPS() {
        try {
            removePreviousDialog("gps_lost");
            mAlertDialog = AlertDialogFragment
                    .newInstance(
                            getActivity(),
                            getResources().getString(R.string.gps_lost),
                            getResources().getString(R.string.enable_gps),
                            getResources().getString(R.string.manual),
                            getResources().getString(R.string.gps_caps), true,
                            new AlertListener() {

                                @Override
                                public void onRightClick(Dialog dialog) {
                                    // The dismiss is guarded because the dialog may already be
                                    // gone; the settings screen opens either way.
                                    try {
                                        mAlertDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Intent gpsOptionsIntent = new Intent(
                                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // Request code 1 is the value onActivityResult checks to retry
                                    // with selectGeocity(1).
                                    startActivityForResult(gpsOptionsIntent, 1);
                                }

                                @Override
                                public void onLeftClick(Dialog dialog) {
                                    // The other button skips location services and lets the user
                                    // pick a city by hand.
                                    showSelectCityDialog();
                                }

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    removePreviousDialog("gps_lost");
                                }
                            }
                    );
            mAlertDialog.show(getFragmentManager(), "gps_lost");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSelectCityDialog() {
        // Removing first keeps a single picker even after repeated requests; the fragment passes
        // itself to newInstance.
        removePreviousDialog(CITY_DIALOG_TAG);
        SelectCityDialogFragment dialog = SelectCityDialogFragment.newInstance(getActivity(), this);
        dialog.show(getActivity().getSupportFragmentManager(), CITY_DIALOG_TAG);
    }

    /**
     * Sends the coordinates and an optional user-chosen city name to the server, updates the
     * profile and the city text from the returned "location" object, and may ask the user whether
     * to switch location. The progress dialog shown here is hidden in onFinish, whatever the
     * outcome.
     */
    public void registerLocation(final double latitude, final double longitude, final String userSelectedCityName) {
        String authenticate = UserSession.getSession().getAuthenticate();
        String profileId = UserSession.getSession().getProfileId();
        DialogUtils.showProgressLoading(getActivity());
        // The client takes longitude before latitude, the reverse of this method's parameter
        // order.
        LolaRestClient.checkOrUpdateLocation(authenticate, profileId,
                longitude, latitude, userSelectedCityName, true, new CheckableAsyncHttpResponseHandler(getActivity()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // isStop comes from CheckableAsyncHttpResponseHandler; when it is true the
                        // callback returns without touching the profile or views.
                        if (isStop()) {
                            return;
                        }
                        if (response != null) {
                            Log.i(getClass(), response.toString());
                            // mark that the user picked a city
                            if (!StringUtil.isEmpty(userSelectedCityName)) {
                                UserSession.getSession().setIsSelectedCity(true);
                            }

                            // Nothing else in the response is used when the session has no
                            // profile.
                            if (UserSession.getSession().getUserProfile() != null) {
                                JSONObject location = new JSONObject();
                                try {
                                    // If "location" is missing, the empty JSONObject created above
                                    // stays, so hasChanged and askForChange read from an empty
                                    // object.
                                    location = response.getJSONObject("location");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                final String cityName = JSONUtil.getString(location, "cityName");
                                // The stored coordinates change only when the server reports
                                // "hasChanged"; the profile cache is saved only in that branch.
                                if (JSONUtil.getBoolean(location, "hasChanged")) {
                                    UserSession.getSession().getUserProfile().setLatitude(latitude);
                                    UserSession.getSession().getUserProfile()
                                            .setLongitude(longitude);
                                    // The literal string "null" is treated like a missing name;
                                    // the profile's city is then cleared and the text shows
                                    // formatted coordinates, for example "1.290, 103.800" after
                                    // the lat/lng labels.
                                    if (cityName != null && !"".equals(cityName)
                                            && !"null".equals(cityName)) {
                                        UserSession.getSession().getUserProfile()
                                                .setCityGeoname(cityName);
                                        mCitynameTv.setText(cityName);
                                    } else {
                                        UserSession.getSession().getUserProfile()
                                                .setCityGeoname(null);
                                        mCitynameTv.setText(getLocationString(latitude, longitude));
                                    }
                                    // Save user profile to cache
                                    UserSession.getSession().saveUserProfileCache();
                                }
                                // countryCode and cityName are final so the dialog callbacks below
                                // can use them after this method returns.
                                final String countryCode = JSONUtil.getString(location, "countryCode");
                                // When the server sets "askForChange", its "displayMessage" is
                                // shown; the right button calls updateLocation with true and the
                                // left with false, passing the same coordinates, country and city.
                                if (JSONUtil.getBoolean(location, "askForChange")) {
                                    showAlertDialog("",
                                            JSONUtil.getString(response, "displayMessage"),
                                            getString(R.string.no), getString(R.string.yes),
                                            new AlertListener() {

                                                @Override
                                                public void onRightClick(Dialog dialog) {
                                                    try {
                                                        // Dismiss failures are ignored so updateLocation
                                                        // still runs.
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                    AppApplication.get().updateLocation(longitude, latitude,
                                                            countryCode, cityName, true, mCitynameTv);
                                                }

                                                @Override
                                                public void onLeftClick(Dialog dialog) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                    AppApplication.get().updateLocation(longitude, latitude,
                                                            countryCode, cityName, false, mCitynameTv);
                                                }

                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    removePreviousDialog("alert_dialog");
                                                }
                                            });
                                }
                                // Hides progress as soon as the location is handled; onFinish
                                // hides it again for the paths that return earlier.
                                DialogUtils.hideProgressLoading();
                            }

                        }
                    }

                    // Failure returns early when stopped; otherwise onFinish only hides the
                    // progress dialog and nothing is shown to the user.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (isStop()) {
                            return;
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
     * Puts each range in order before sending. Height values are all three-digit strings (140 to
     * 230), so string order matches numeric order: min "175" and max "160" compare greater than
     * zero and are swapped. Empty or null values skip the swap.
     */
    private void sortMatchPreference() {
        // sorting upper and lower height
        if (mHeightSelectedMin != null && !mHeightSelectedMin.equals("")
                && mHeightSelectedMax != null && !mHeightSelectedMax.equals("")
                && mHeightSelectedMin.compareTo(mHeightSelectedMax) > 0) {
            String temp = mHeightSelectedMin;
            mHeightSelectedMin = mHeightSelectedMax;
            mHeightSelectedMax = temp;
        }

        // sorting upper and lower education
        if (mEducationSelectedMax != null && !mEducationSelectedMax.equals("")
                && mEducationSelectedMin != null && !mEducationSelectedMin.equals("")) {

            // Finds each education value's index in mEducationValue, stopping once both are found.
            // The array is treated as highest level first: initProfileUserView puts the upper
            // default at index 0 and the lower at the last index.
            int maxIndex = -1;
            int minIndex = -1;

            for (int i = 0; i < mEducationValue.length; i++) {
                if (mEducationSelectedMax.equals(mEducationValue[i])) {
                    maxIndex = i;
                }

                if (mEducationSelectedMin.equals(mEducationValue[i])) {
                    minIndex = i;
                }

                if (minIndex >= 0 && maxIndex >= 0) {
                    break;
                }
            }

            // A larger index for the max means a lower level, so the two are swapped. Example: max
            // at index 3, min at index 1 leads to a swap. If only the max is found, minIndex stays
            // -1 and the values are swapped too.
            if (maxIndex > minIndex) {
                String temp = mEducationSelectedMin;
                mEducationSelectedMin = mEducationSelectedMax;
                mEducationSelectedMax = temp;
            }
        }
    }

    /**
     * Builds a JSON body holding only the preferences that differ from the session profile, sends
     * it with updateProfileUser, and on success copies every field back into the profile.
     * Education, height and religion are always sent when the profile has no stored value for
     * them.
     */
    private void updateMatchingPreference(String profileId, String authenticate) {

        JSONObject requestJson = new JSONObject();
        // Normalises a null ethnicity to "" so the equals calls below can run on it.
        if (StringUtil.isEmpty(mEthnicitySelected)) {
            mEthnicitySelected = "";
        }

        // Ordering must happen before the comparisons, so that the swapped values are the ones
        // compared and sent.
        sortMatchPreference();

        try {
            // Age and distance are compared only by value; a value equal to the profile's leaves
            // the key out of the request.
            if (!UserSession.getSession().getUserProfile().getLookingForAgeLower()
                    .equals(mAgeLowerSelected)) {
                requestJson.put("lookingForAgeLower", mAgeLowerSelected);
            }
            if (!UserSession.getSession().getUserProfile().getLookingForAgeUpper()
                    .equals(mAgeUpperSelected)) {
                requestJson.put("lookingForAgeUpper", mAgeUpperSelected);
            }

            if (!mDistanceSelected.equals(UserSession.getSession().getUserProfile()
                    .getLookingForMaximumDistanceInKm())) {
                requestJson.put("lookingForMaximumDistanceInKm", mDistanceSelected);
            }

            if (!UserSession.getSession().getUserProfile().getEthnicityPreference()
                    .equals(mEthnicitySelected)) {
                requestJson.put("ethnicityPreference", mEthnicitySelected);
            }

            // A null profile value always sends the selection, even an empty one; otherwise it is
            // sent only when different.
            if (UserSession.getSession().getUserProfile().getLookingForEducationLevelLower() == null) {
                requestJson.put("lookingForEducationLevelLower", mEducationSelectedMin);
            } else if (!UserSession.getSession().getUserProfile()
                    .getLookingForEducationLevelLower().equals(mEducationSelectedMin)) {
                requestJson.put("lookingForEducationLevelLower", mEducationSelectedMin);
            }

            if (UserSession.getSession().getUserProfile().getLookingForEducationLevelUpper() == null) {
                requestJson.put("lookingForEducationLevelUpper", mEducationSelectedMax);
            } else if (!UserSession.getSession().getUserProfile()
                    .getLookingForEducationLevelUpper().equals(mEducationSelectedMax)) {
                requestJson.put("lookingForEducationLevelUpper", mEducationSelectedMax);
            }

            if (UserSession.getSession().getUserProfile().getLookingForHeightUpperInCm() == null) {
                requestJson.put("lookingForHeightUpperInCm", mHeightSelectedMax);
            } else if (!UserSession.getSession().getUserProfile().getLookingForHeightUpperInCm()
                    .equals(mHeightSelectedMax)) {
                requestJson.put("lookingForHeightUpperInCm", mHeightSelectedMax);
            }

            if (UserSession.getSession().getUserProfile().getLookingForHeightLowerInCm() == null) {
                requestJson.put("lookingForHeightLowerInCm", mHeightSelectedMin);
            } else if (!UserSession.getSession().getUserProfile().getLookingForHeightLowerInCm()
                    .equals(mHeightSelectedMin)) {
                requestJson.put("lookingForHeightLowerInCm", mHeightSelectedMin);
            }

            if (UserSession.getSession().getUserProfile().getLookingForReligion() == null) {
                requestJson.put("lookingForReligion", mReligionSelected);
            } else if (!UserSession.getSession().getUserProfile().getLookingForReligion()
                    .equals(mReligionSelected)) {
                requestJson.put("lookingForReligion", mReligionSelected);
            }

        } catch (Exception e1) {
            Crashlytics.logException(e1);
            e1.printStackTrace();
        }

        // The body is logged before the call so each update request can be traced.
        String user_json_data = requestJson.toString();
        Log.d(PreferencesFragment.class, "user_json_data: " + user_json_data);
        if (requestJson.toString().isEmpty()) {
            finishFragment();
        } else {
            // The matching-preferences save runs on the same profile update endpoint as the
            // language change in updateLanguage(Configuration, int).
            LolaRestClient.updateProfileUser(getActivity(), profileId, authenticate, requestJson.toString(),
                    new CheckableAsyncHttpResponseHandler(getActivity()) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (isStop()) {
                                return;
                            }
                            if (response != null) {
                                Log.d(PreferencesFragment.class, response.toString());
                                // parseUpdateProfile yields the profile id on success and null on
                                // a rejected update; a null id starts the error matching below on
                                // the raw response text.
                                String userProfileId = JSONConvert.parseUpdateProfile(response);
                                if (userProfileId == null) {
                                    // Field names are tested in order (ethnicity, distance, nric)
                                    // and only the first match is reported, so a response naming
                                    // both ethnicity and distance shows just the ethnicity error
                                    // and marks that spinner red.
                                    if (response.toString().contains("ethnicityPreference")) {
                                        myToast.show(getActivity(),
                                                R.string.ethnicity_required_onsettingpage);
                                        mEthnicitySpinner.setBackgroundResource(R.drawable.spinner_bg_red);
                                    } else if (response.toString().contains(
                                            "lookingForMaximumDistanceInKm")) {
                                        myToast.show(getActivity(),
                                                R.string.distance_required_onsettingpage);
                                        mDistanceSpinner.setBackgroundResource(R.drawable.spinner_bg_red);
                                    } else if (response.toString().contains("nric")) {
                                        // The nric message is a format string; the first of
                                        // "required", "invalid" or "alreadyUsed" found in the
                                        // response fills its placeholder, and with none of them
                                        // the message is shown unformatted.
                                        String message = getString(R.string.nric_required_onsettingpage);
                                        if (response.toString().contains("required")) {
                                            message = String.format(message,
                                                    getString(R.string.required_p));
                                        } else if (response.toString().contains("invalid")) {
                                            message = String.format(message,
                                                    getString(R.string.invalid_p));
                                        } else if (response.toString().contains("alreadyUsed")) {
                                            message = String.format(message,
                                                    getString(R.string.already_used_p));
                                        }
                                        myToast.showLongTime(getActivity(), message);
                                        // Opens the profile details page in place of this one,
                                        // with its update button wired, so the user can fix the
                                        // nric there.
                                        mMainActivity
                                                .switchContent(detailPageWithUpdateButton(),
                                                        "TAG_BACK_TEXT"
                                                                + mMainActivity
                                                                .getString(R.string.my_profile_edit_info));
                                    } else {
                                        myToast.show(getActivity(), R.string.message_server_error);
                                    }
                                } else {
                                    // Writes the selections into the session profile and cache
                                    // before leaving, so the next screen reads the saved
                                    // preferences.
                                    updateGlobalProfileUserModel();
                                    UserSession.getSession().setProfileId(userProfileId);
                                    finishFragment();
                                    mMainActivity.switchHomeScreenAndShowModalsIfNecessary();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            if (isStop()) {
                                return;
                            }
                            if (errorResponse != null) {
                                Log.d(PreferencesFragment.class, errorResponse.toString());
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

    /**
     * Returns the index of the first entry equal to value; an empty value or one that is not found
     * returns 0. Example: "25" in mAges returns 4 and "999" returns 0, so callers fall back to the
     * first option.
     */
    @Override
    protected int getPositionInArray(String value, String[] arrays) {
        if (StringUtil.isEmpty(value)) {
            return 0;
        }

        int pos = 0;
        for (int i = 0, l = arrays.length; i < l; i++) {
            if (value.equals(arrays[i])) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Copies every selection, not only the ones just sent, into the session profile and saves the
     * profile cache.
     */
    private void updateGlobalProfileUserModel() {
        UserSession.getSession().getUserProfile().setEthnicityPreference(mEthnicitySelected);
        UserSession.getSession().getUserProfile().setLookingForAgeLower(mAgeLowerSelected);
        UserSession.getSession().getUserProfile().setLookingForAgeUpper(mAgeUpperSelected);
        UserSession.getSession().getUserProfile().setLookingForMaximumDistanceInKm(mDistanceSelected);
        UserSession.getSession().getUserProfile().setLookingForEducationLevelLower(mEducationSelectedMin);
        UserSession.getSession().getUserProfile().setLookingForEducationLevelUpper(mEducationSelectedMax);
        UserSession.getSession().getUserProfile().setLookingForReligion(mReligionSelected);
        UserSession.getSession().getUserProfile().setLookingForHeightUpperInCm(mHeightSelectedMax);
        UserSession.getSession().getUserProfile().setLookingForHeightLowerInCm(mHeightSelectedMin);
        UserSession.getSession().getUserProfile().setCityGeoname(cityGeoname);
        // Save user profile to cache
        UserSession.getSession().saveUserProfileCache();
    }

    /**
     * Fills empty preferences in the session profile itself, so the spinners always have a value
     * to show; these defaults are not saved to the cache here.
     */
    private void initProfileUserView() {
        ProfileModel profile = UserSession.getSession().getUserProfile();
        if (profile == null) {
            return;
        }
        // The widest age range is the default: lower "21" and upper "80".
        if (profile.getLookingForAgeLower() == null || profile.getLookingForAgeLower().equals("")) {
            profile.setLookingForAgeLower(mAges[0]);
        }
        if (profile.getLookingForAgeUpper() == null || profile.getLookingForAgeUpper().equals("")) {
            profile.setLookingForAgeUpper(mAges[mAges.length - 1]);
        }

        // The upper education default is index 0 and the lower is the last index, matching the
        // highest-first order that sortMatchPreference relies on.
        if (profile.getLookingForEducationLevelUpper() == null || profile.getLookingForEducationLevelUpper().equals("")) {
            profile.setLookingForEducationLevelUpper(mEducationValue[0]);
        }

        if (profile.getLookingForEducationLevelLower() == null || profile.getLookingForEducationLevelLower().equals("")) {
            profile.setLookingForEducationLevelLower(mEducationValue[mEducationValue.length - 1]);
        }

        // Height defaults depend on gender: for "Female" the range runs from her own height up to
        // 230; for any other value it runs from 140 up to the user's own height. Example: a "Male"
        // profile at 175 gets 140 to 175.
        if (profile.getLookingForHeightLowerInCm() == null || profile.getLookingForHeightLowerInCm().equals("")) {
            profile.setLookingForHeightLowerInCm(profile.getGender().equals("Female") ? profile.getHeightInCm() : mHeightValue[0]);
        }

        if (profile.getLookingForHeightUpperInCm() == null || profile.getLookingForHeightUpperInCm().equals("")) {
            profile.setLookingForHeightUpperInCm(profile.getGender().equals("Female") ? mHeightValue[mHeightValue.length - 1] : profile.getHeightInCm());
        }

        if (profile.getLookingForReligion() == null || profile.getLookingForReligion().equals("")) {
            profile.setLookingForReligion(mReligionsValue[0]);
        }

        if (profile.getEthnicityPreference() == null || profile.getEthnicityPreference().equals("")) {
            profile.setEthnicityPreference(mEthnicitiesValue[0]);
        }

    }

    /**
     * Called from onResume: sets defaults, finds each stored value's index, copies the matching
     * value into the selection fields and moves every spinner to its index, then shows the city
     * name or coordinates.
     */
    private void updateProfileUserView() {
        initProfileUserView();
        ProfileModel profile = UserSession.getSession().getUserProfile();
        if (profile == null) {
            return;
        }
        // Stored values missing from an array resolve to index 0, so the fields below always get a
        // value taken from the arrays.
        int ageLowerPos = getPositionInArray(profile.getLookingForAgeLower(), mAges);
        int ageUpperPos = getPositionInArray(profile.getLookingForAgeUpper(), mAges);
        int ethnicityPos = getPositionInArray(profile.getEthnicityPreference(), mEthnicitiesValue);
        int distancePos = getPositionInArray(profile.getLookingForMaximumDistanceInKm(), mDistancesValue);
        int heightLowerPost = getPositionInArray(profile.getLookingForHeightLowerInCm(), mHeightValue);
        int heightUpperPost = getPositionInArray(profile.getLookingForHeightUpperInCm(), mHeightValue);
        int positionRegion = getPositionInArray(profile.getLookingForReligion(), mReligionsValue);

        int educationLowerPost = getPositionInArray(profile.getLookingForEducationLevelLower(), mEducationValue);
        int educationUpperPost = getPositionInArray(profile.getLookingForEducationLevelUpper(), mEducationValue);

        // The fields are taken from the arrays, not the raw profile, so a stored height such as
        // "300" becomes "140" through index 0.
        mHeightSelectedMin = mHeightValue[heightLowerPost];
        mHeightSelectedMax = mHeightValue[heightUpperPost];

        mReligionSelected = mReligionsValue[positionRegion];

        mEducationSelectedMin = mEducationValue[educationLowerPost];
        mEducationSelectedMax = mEducationValue[educationUpperPost];

        // Height, Education, Region
        setPositionSelectedSpinner(mHeightLowerSpinner, heightLowerPost);
        setPositionSelectedSpinner(mHeightUpperSpinner, heightUpperPost);

        setPositionSelectedSpinner(mReligionSpinner, positionRegion);

        setPositionSelectedSpinner(mEducationLowerSpinner, educationLowerPost);
        setPositionSelectedSpinner(mEducationUpperSpinner, educationUpperPost);

        cityGeoname = profile.getCityGeoname();
        double latitude = profile.getLatitude();
        double longitude = profile.getLongitude();
        // Coordinates of exactly 0,0 are treated as an unknown location.
        if (longitude == 0 && latitude == 0) {
            mCitynameTv.setText(getString(R.string.setting_unable_locate));
        } else {
            // if never get geocity then show the coordinates
            if (cityGeoname == null || "".equals(cityGeoname) || "null".equals(cityGeoname)) {
                // A missing, empty or literal "null" city name shows the formatted coordinates
                // instead.
                mCitynameTv.setText(getLocationString(latitude, longitude));
            } else {
                mCitynameTv.setText(cityGeoname);
            }
        }

        // Age, ethnicity and distance fields are set from the same indices the spinners are moved
        // to below.
        mAgeUpperSelected = mAges[ageUpperPos];
        mAgeLowerSelected = mAges[ageLowerPos];
        mEthnicitySelected = mEthnicitiesValue[ethnicityPos];
        mDistanceSelected = mDistancesValue[distancePos];

        // Language is stored as a server value and located in mLanguagesValue; an unknown language
        // selects position 0.
        int languagePos = getPositionInArray(profile.getLanguage(), mLanguagesValue);
        Log.e(getClass(), profile.getLanguage() + " " + languagePos);
        mLanguageSelected = profile.getLanguage();
        setPositionSelectedSpinner(mLanguagesSpinner, languagePos);
        setPositionSelectedSpinner(mAgeLowerSpinner, ageLowerPos);
        setPositionSelectedSpinner(mAgeUpperSpinner, ageUpperPos);
        setPositionSelectedSpinner(mDistanceSpinner, distancePos);
        setPositionSelectedSpinner(mEthnicitySpinner, ethnicityPos);
        setPositionSelectedSpinner(mLanguagesSpinner, languagePos);
    }

    /**
     * Formats both coordinates after their labels with exactly three decimals and no forced
     * integer digit: 1.29027 becomes "1.290", 103.8 becomes "103.800" and 0.5 becomes ".500".
     */
    private String getLocationString(double latitude, double longitude) {
        StringBuffer sb = new StringBuffer();
        DecimalFormat df = new DecimalFormat("#.000");
        sb.append(getString(R.string.lat)).append(df.format(latitude)).append(", ");
        sb.append(getString(R.string.lng)).append(df.format(longitude));
        return sb.toString();
    }

    /**
     * An active profile gets a dialog asking for a reason before deactivation; an inactive profile
     * is reactivated straight away with a progress dialog the user cannot dismiss.
     */
    private void confirmDeactive() {
        if (isActive) {
            DeactiveDialogFragment.newInstance(mMainActivity, new DeactiveDialogFragment.AlertListener() {

                @Override
                public void onRightClick(Dialog dialog, String reason) {
                    // An empty reason keeps the dialog open and shows a toast; only a non-empty
                    // reason reaches the server.
                    if (StringUtil.isEmpty(reason)) {
                        myToast.show(getActivity(), R.string.t_deactivate_reson);
                    } else {
                        dialog.dismiss();
                        deactiveAccountAlongAPI(reason);
                    }
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    PreferencesFragment.this.removePreviousDialog("alert_dialog");
                }

            }, isActive).show(getChildFragmentManager(), "alert_dialog");

        } else {
            // The non-dismissable progress dialog stays up until onFinish hides it, whatever the
            // outcome.
            DialogUtils.showCannotDismissProgressLoading(getActivity());
            String authenticate = UserSession.getSession().getAuthenticate();
            String profileId = UserSession.getSession().getProfileId();
            LolaRestClient.reActiveProfile(authenticate,
                    profileId, new CheckableAsyncHttpResponseHandler(getActivity()) {
                @Override
                public void onFinish() {
                    DialogUtils.hideProgressLoading();
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // A response without "success" set to true leaves the account state unchanged,
                    // but its "displayMessage" is still shown.
                    if (response != null) {
                        // As after deactivating: the profile is active again, so the button
                        // deactivates from now on and the home cards are fetched again.
                        if (JSONUtil.getBoolean(response, "success")) {
                            UserSession.getSession().getUserProfile().setActive(true);
                            isActive = true;
                            activeAccount.setText(R.string.deactivate_account);
                            AppApplication.get().callSynchronizeDataService(3);
                        }
                        try {
                            // getString throws when "displayMessage" is absent; the empty catch
                            // below then skips the dialog.
                            String message = response.getString("displayMessage");
                            Log.e(getClass(), message);
                            if (message != null && !message.isEmpty()) {
                                showAlertDialog(
                                        "",
                                        message,
                                        "",
                                        getString(R.string.gotit),
                                        new AlertListener() {
                                            @Override
                                            public void onRightClick(Dialog dialog) {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onLeftClick(Dialog dialog) {

                                            }

                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                removePreviousDialog("alert_dialog");
                                            }
                                        },
                                        true);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            }
            );
        }
    }

    /**
     * Replaces any dialog under "alert_dialog" with the new one and shows it through the child
     * fragment manager, the same tag that onPause and the callers' onDismiss remove.
     */
    @Override
    protected void showAlertDialog(String title, String message, String nameLeftBtn,
                                   String nameRightBtn, AlertListener alertListener, boolean cancelable) {
        removePreviousDialog("alert_dialog");
        mAlertDialog = null;
        mAlertDialog = AlertDialogFragment.newInstance(getActivity(), title, message, nameLeftBtn,
                nameRightBtn, alertListener);
        // Sets the dialog to its single-button mode; the callers here pass an empty left label and
        // keep only the right one.
        mAlertDialog.showOnlyOneButton(true);
        mAlertDialog.show(getChildFragmentManager(), "alert_dialog");
    }

    /**
     * Sends the reason as {"deactivateReason": reason}. On a true "success" the profile is marked
     * inactive, a sync is requested and the fragment closes.
     */
    private void deactiveAccountAlongAPI(String reason) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("deactivateReason", reason);
        } catch (Exception e) {
        }
        DialogUtils.showCannotDismissProgressLoading(getActivity());
        LolaRestClient.deActiveProfile(getActivity(), UserSession.getSession().getAuthenticate(),
                UserSession.getSession().getProfileId(), requestJson.toString(), new CheckableAsyncHttpResponseHandler(getActivity()) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        DialogUtils.hideProgressLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        DialogUtils.hideProgressLoading();
                        if (response != null) {
                            try {
                                // getBoolean throws when "success" is missing, and the empty catch
                                // then skips the deactivation steps.
                                if (response.getBoolean("success")) {
                                    // Set user profile to deactive mode
                                    UserSession.getSession().getUserProfile().setActive(false);
                                    // Disable profile
                                    AppApplication.get().callSynchronizeDataService(3);
                                    PreferencesFragment.this.finishFragment();
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Runs after every successful response, whatever its "success" flag, and
                        // also when the response is null.
                        AppApplication.get().callSynchronizeDataService(29);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.hideProgressLoading();
                    }
                });
    }

    /**
     * Logs out: unregisters the device token, clears the session, logs out of Facebook, cleans
     * application data, then opens the login screen in a fresh task and finishes this activity.
     */
    private void clearUserSession() {
        DialogUtils.showProgressLoading(getActivity());
        PreferenceUtil preference = PreferenceUtil.getInstance(getActivity());
        // The register token is read before the session is cleared and application data cleaned,
        // since those steps come after it.
        AppApplication.get().unregisterOldDevice(preference.getRegisterToken(), false);
        UserSession.getSession().clear();
        LoginManager.getInstance().logOut();
        DataCleanManager.cleanApplicationData(AppApplication.get());
        // CLEAR_TOP with NEW_TASK starts the login activity as the root of a new task.
        LaunchIntent.start(getActivity(), LoginActivity.class,
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().finish();
        // Resets the cleared session's language to "en" as the last step, after the login screen
        // has been started.
        UserSession.getSession().setLanguage("en");
    }

    /**
     * Only request code 1, from the location settings screen, is handled; selectGeocity(1) retries
     * without prompting again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            selectGeocity(1);
        }

    }

    /**
     * Sends {"language": value} for the profile; when the update succeeds with a non-empty result
     * it applies the new configuration, clears language-dependent session data and restarts from
     * the splash screen.
     */
    private void updateLanguage(final Configuration config, final int position) {
        JSONObject object = new JSONObject();
        try {
            // A JSONException here is printed and the request still goes out, possibly with an
            // empty body.
            object.put("language", mLanguagesValue[position]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LolaRestClient.updateProfileUser(getActivity(), UserSession.getSession().getUserProfile()
                .getId(), UserSession.getSession().getAuthenticate(), object.toString(), new CheckableAsyncHttpResponseHandler(
                getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Progress is hidden before the isStop check so the loading dialog never outlives
                // a stopped fragment.
                DialogUtils.hideProgressLoading();
                if (isStop()) {
                    return;
                }
                if (response != null) {
                    Log.i(MyProfileEditInfoFragment.class, response.toString());
                    ResponseModel updateProfile = JSONConvert.parseEditProfile(response);
                    // mLanguageSelected updates on any success, but the app restarts only when the
                    // result string is non-empty.
                    if (updateProfile.isSuccess()) {
                        mLanguageSelected = mLanguagesValue[position];
                        String result = updateProfile.getResult();
                        // Applies the locale chosen in updateLanguage(int) to this fragment's
                        // resources before clearing the cached data.
                        if (result != null && result.length() > 0) {
                            getResources().updateConfiguration(config,
                                    getResources().getDisplayMetrics());
                            // Clears every update timestamp and cached list (questions, interests,
                            // conversations, purchases, matches), so the data is fetched again in
                            // the new language.
                            UserSession.getSession().setUpdateOnQuestions(null);
                            UserSession.getSession().setUpdateOnInterests(null);
                            UserSession.getSession().getUserProfile().setUpdatedOnForUo(null);
                            UserSession.getSession().setUpdateOnQAConversations(null);
                            UserSession.getSession().getQAConversations().clear();
                            UserSession.getSession().setUpdateOnChatConversations(null);
                            UserSession.getSession().getChatConversations().clear();
                            UserSession.getSession().setStoreSales("");
                            UserSession.getSession().getPurchaseHistory().clear();
                            UserSession.getSession().setHistoryUpdateOn(null);
                            // Clear potential match saved cache
                            UserSession.getSession().getPotentialMatchesList().clear();

                            SynchronizeDataService.clearTimeSign();

                            // The new language is stored before the question and interest maps are
                            // emptied and setCache runs, so the saved cache carries the new
                            // language.
                            UserSession.getSession().setLanguage(mLanguageSelected);
                            UserSession.getSession().getQuestionGroup().clear();
                            UserSession.getSession().getQuestionMap().clear();
                            UserSession.getSession().getInterestMap().clear();

                            UserSession.getSession().clearQuestionCache();
                            UserSession.getSession().setCache();

                            // restart our applications
                            AppApplication.get().callSynchronizeDataService(12);
                            // pop the whole back stack (inclusive)
                            getChildFragmentManager().popBackStack(null, 1);
                            // Finishing the activity before starting the splash screen leaves no
                            // screen still showing the old language.
                            getActivity().finish();
                            Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // Uses the same nric message matching as the preference save, including
                        // the switch to the profile details page.
                        if (response.toString().contains("nric")) {
                            String message = getString(R.string.nric_required_onsettingpage);
                            if (response.toString().contains("required")) {
                                message = String.format(message,
                                        getString(R.string.required_p));
                            } else if (response.toString().contains("invalid")) {
                                message = String.format(message,
                                        getString(R.string.invalid_p));
                            } else if (response.toString().contains("alreadyUsed")) {
                                message = String.format(message,
                                        getString(R.string.already_used_p));
                            }
                            myToast.showLongTime(getActivity(), message);
                            mMainActivity
                                    .switchContent(detailPageWithUpdateButton(),
                                            "TAG_BACK_TEXT"
                                                    + mMainActivity
                                                    .getString(R.string.my_profile_edit_info));
                        } else {
                            myToast.show(getActivity(), R.string.message_server_error);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                // Failures only hide progress and log the error body and status code; the spinner
                // keeps its new position and mLanguageSelected is unchanged.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                DialogUtils.hideProgressLoading();
                if (isStop()) {
                    return;
                }
                if (errorResponse != null) {
                    Log.d(MyProfileEditInfoFragment.class, errorResponse.toString());
                }
                Log.d(MyProfileEditInfoFragment.class, "statusCode: " + statusCode);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * The details page on its own: "firstOpen" wires the header's update button to it, as
     * EditProfileFragment does for the page it opens on.
     */
    private MyProfileEditInfoFragment detailPageWithUpdateButton() {
        MyProfileEditInfoFragment fragment = new MyProfileEditInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("firstOpen", true);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Builds a toast from a ResponseModel: a non-empty message is shown as it is; otherwise each
     * entry in getMessages adds one line to a combined message shown for a long time.
     */
    private void showError(ResponseModel result) {
        String message = result.getMessage();
        String[] errors = result.getMessages();
        if (message != null && message.length() > 0) {
            myToast.show(getActivity(), message);
        } else {
            int length = errors.length;
            String name;
            StringBuilder messages = new StringBuilder();
            for (int i = 0; i < length; i++) {
                // The pattern "[|]" matches a literal pipe, which a bare "|" in a regex would not.
                // Entries are read as flag|name|errorKey.
                String[] arr = errors[i].split("[|]");
                if (arr != null) {
                    // Entries whose first part is not "true" add nothing to the message; only
                    // "true" entries are turned into text.
                    if (!Boolean.parseBoolean(arr[0])) {
                        name = arr[1];
                        mMainActivity.getResources().getIdentifier(name.replace(".", "_"),
                                "string", mMainActivity.getPackageName());
                    } else {

                        name = arr[1];
                        String errorKey = arr[2];
                        // The resource lookup uses errorKey as received, with dots turned into
                        // underscores and before its first letter is lowercased; 0 means no such
                        // string.
                        int labelId = mMainActivity
                                .getResources()
                                .getIdentifier(errorKey.replace(".", "_"), "string",
                                        mMainActivity.getPackageName());

                        if (messages.toString().length() > 0) {
                            messages.append("\n");
                        }
                        // Capitalises the first letter of name and lowercases that of errorKey;
                        // equalsIgnoreCase below means the capitalisation does not change which
                        // field names match.
                        name = name.replaceFirst(name.substring(0, 1), name.substring(0, 1)
                                .toUpperCase());
                        errorKey = errorKey.replaceFirst(errorKey.substring(0, 1), errorKey
                                .substring(0, 1).toLowerCase());

                        // Known field names are replaced with their localized placeholder labels;
                        // for example "city" becomes the city placeholder string before
                        // formatting.
                        if (name.equalsIgnoreCase("nric")) {
                            name = getString(R.string.signup_profile_placeholder_nric);
                        }

                        if (name.equalsIgnoreCase("userEmailAddress")) {
                            name = getString(R.string.signup_profile_placeholder_email);
                        }

                        if (name.equalsIgnoreCase("city")) {
                            name = getString(R.string.signup_profile_placeholder_city);
                        }

                        if (name.equalsIgnoreCase("userFirstName")) {
                            name = getString(R.string.signup_profile_placeholder_firstname);
                        }

                        if (name.equalsIgnoreCase("userLastName")) {
                            name = getString(R.string.signup_profile_placeholder_lastname);
                        }
                        if (name.equalsIgnoreCase("heightInCm")) {
                            name = getString(R.string.signup_profile_placeholder_heightInCm1);
                        }
                        if (name.equalsIgnoreCase("userThirdPartyId")) {
                        }

                        if (name.equalsIgnoreCase("occupation")) {
                            name = getString(R.string.signup_profile_placeholder_occupation);
                        }
                        if (name.equalsIgnoreCase("ethnicity")) {
                            name = getString(R.string.signup_profile_placeholder_ethnicity);
                        }

                        if (name.equalsIgnoreCase("gender")) {
                            name = getString(R.string.signup_profile_placeholder_gender);
                        }

                        if (name.equalsIgnoreCase("mobileNumber")) {
                            name = getString(R.string.signup_profile_placeholder_mobile);
                        }

                        if (name.equalsIgnoreCase("religion")) {
                            name = getString(R.string.signup_profile_placeholder_religion);
                        }

                        // A found resource is used as the format with the field name; otherwise
                        // errorKey is mapped by substring to a generic invalid, required or
                        // already-used text, or used as the format itself.
                        if (labelId != 0) {
                            messages.append(String.format(getString(labelId), name));
                        } else {
                            if (errorKey.contains(getString(R.string.error_key_invalid))) {
                                errorKey = getString(R.string.error_invalid);
                            }

                            if (errorKey.contains(getString(R.string.error_key_required))) {
                                errorKey = getString(R.string.error_required);
                            }

                            if (errorKey.contains(getString(R.string.error_key_requireds))) {
                                errorKey = getString(R.string.error_requireds);
                            }

                            if (errorKey.contains(getString(R.string.error_key_already_used))) {
                                errorKey = getString(R.string.error_already_used);
                            }

                            messages.append(String.format(errorKey, name));
                        }

                    }
                }
            }
            myToast.showLongTime(getActivity(), messages.toString());
        }
    }


    /**
     * Sends the given JSON as a profile update for the session's profile id and auth token, with
     * the caller's handler receiving the response.
     */
    private void updateUserProfile(String json_data, CheckableAsyncHttpResponseHandler JsonHttpRespone) {
        LolaRestClient.updateProfileUser(getActivity(),
                UserSession.getSession().getUserProfile().getId(),
                UserSession.getSession().getAuthenticate(),
                json_data,
                JsonHttpRespone);
    }



}
