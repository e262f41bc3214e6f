/*
 * Edits the signed-in user's profile. In onCreate it loads option arrays and the interest list
 * from the session. It then builds text fields, spinners and an interest grid, and fills them from
 * the session profile. Spinner listeners and text watchers record choices and clear red error
 * backgrounds as the user edits. A click on the activity's header text button, wired only when the
 * "firstOpen" argument is true, reads the fields and sends them as JSON through
 * LolaRestClient.updateProfileUser; a successful reply with a result copies them into the session
 * profile and moves to the profile screen, while a rejected reply goes through showError and
 * showErrorField. The lifecycle order onCreate, onCreateView, onActivityCreated provides the order
 * the code needs: arrays before adapters, and views before updateView fills them.
 */
package co.bririnix.fragment.myprofile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.InterestEditAdapter;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.AlertDialogFragment;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseProfileEditFragment;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.InterestModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.models.ResponseModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.hardware.KeyboardUtil;
import co.bririnix.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the header button, the mobile tips icon, the date-of-birth
 * text and the idea generator, and dispatches by view id in onClick.
 */
public class MyProfileEditInfoFragment extends BaseProfileEditFragment implements View.OnClickListener {
    protected static AppApplication mApplication;

    /**
     * Form values. validateFields, the spinner listeners and updateProfileUser fill them. Both the
     * JSON body and updateGlobalProfileUserModel read them, so they must hold the latest form
     * state before a save.
     */
    private String mOccupation;
    private String mAddress;
    private String mEmail;
    private String mEthnicity;
    private String mGender;
    private String mEducation;
    /**
     * Height, religion and mobile start null. updateProfileUser turns any value StringUtil.isEmpty
     * reports empty into an empty string before sending.
     */
    private String mHeight = null;
    private String mReligion = null;
    private String mMobile = null;
    private String mAboutMe;
    private String mDateIdea;
    private String mSchool;

    private EditText mOccupationText;
    private EditText mEmailText;
    private EditText mAddressText;
    private Spinner mEthnicitySpinner;
    private Spinner mGenderSpinner;
    private Spinner mEducationSpinner;
    private Spinner mHeightSpinner;
    private Spinner mReligionSpinner;
    private EditText mMobileText;
    private EditText mAboutMeText;
    private EditText mDateIdeaText;
    private EditText mSchoolText;
    private ImageView tipsMobile;

    /**
     * Paired arrays: each ...Array holds spinner labels, and the ...ArrayValue at the same index
     * holds the value sent to and matched against the server, so each pair must keep equal length
     * and order.
     */
    private String[] mEthnicityArray;
    private String[] mEthnicityArrayValue;
    private String[] mGenderArray;
    private String[] mGenderArrayValue;
    private String[] mEducationArray;
    private String[] mEducationArrayValue;
    private String[] mReligionArray;
    private String[] mReligionArrayValue;

    private String[] mHeightArray;
    private String[] mHeightArrayValue;

    private CustomTextView mDOBText;
    /**
     * Static, so the last parsed date of birth is shared by every instance of this fragment; only
     * updateView sets it.
     */
    private static Calendar mDobCalendar;

    private GridView interestsGv;

    /**
     * Holds the InterestModel objects taken from the session interest map. The grid adapter
     * renders them, and grid taps flip their isSelected flags.
     */
    private List<InterestModel> interestList;

    private InterestEditAdapter interestEditAdapter;

    /**
     * Comma-joined interest keys. initModels reads them from the saved profile, updateProfileUser
     * rebuilds them from the selection flags, and updateGlobalProfileUserModel stores them back.
     */
    private String selectedInterests = null;

    /**
     * Source of the sample index in generateIdea.
     */
    private Random mRandom = new Random();

    private TextView aboutMeLimitTxt;
    private TextView dateIdeaLimitTxt;

    // hide the keyboard when a spinner is touched
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch unconsumed, so the spinner still opens its list
            // after the keyboard closes.
            KeyboardUtil.hideSoftKeyboard(getActivity());
            return false;
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTrack("route:profileEdit:profile");

        // initModels runs here, before onCreateView, because initViews hands the label arrays and
        // interestList to adapters.
        initModels();

        // The fragment registers itself on the header button only on a first open.
        // registerOnClickListener does nothing while mMainActivity is null.
        if (getArguments() != null) {
            boolean isFirstOpen = getArguments().getBoolean("firstOpen");
            if (isFirstOpen) {
                registerOnClickListener();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_my_profile_edit_info_new, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the views only after onCreateView has built them, since updateView sets texts and
        // spinner positions on those views.
        updateView();
    }

    /**
     * Makes this fragment the header text button's click target, so its taps reach onClick.
     */
    public void registerOnClickListener() {
        if (mMainActivity != null)
            mMainActivity.getmBaseTextHeaderBtn().setOnClickListener(this);
    }

    /**
     * Clears the header button's listener, so its taps no longer reach this fragment.
     */
    public void unregisterOnClickListener() {
        if (mMainActivity != null)
            mMainActivity.getmBaseTextHeaderBtn().setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads label and value arrays and builds the interest list. It needs only resources and the
     * session, so it can run in onCreate before any view exists.
     */
    protected void initModels() {
        mEthnicityArray = getResources().getStringArray(R.array.array_ethnicity);
        mEthnicityArrayValue = getResources().getStringArray(R.array.array_ethnicity_value);

        mGenderArray = getResources().getStringArray(R.array.array_gender);
        mGenderArrayValue = getResources().getStringArray(R.array.array_gender_value);

        mEducationArray = getResources().getStringArray(R.array.array_education);
        mEducationArrayValue = getResources().getStringArray(R.array.array_education_value);

        mReligionArray = getResources().getStringArray(R.array.religion);
        mReligionArrayValue = getResources().getStringArray(R.array.religion_value);

        // make height array: index 0 is the placeholder, then 140 to 230 cm
        mHeightArray = new String[92];
        mHeightArrayValue = new String[92];
        String unit = getString(R.string.cm);
        mHeightArray[0] = getString(R.string.signup_profile_placeholder_heightInCm);
        // Worked example: i = 1 gives the label "140" plus the cm unit and the value "140"; i = 91
        // gives 230. The value slot at index 0 stays null, matching the placeholder label.
        for (int i = 1; i <= 91; i++) {
            mHeightArray[i] = String.valueOf(139 + i) + unit;
            mHeightArrayValue[i] = String.valueOf(139 + i);
        }

        // interest list
        selectedInterests = UserSession.getSession().getUserProfile().getInterests();

        Map<String, InterestModel> map = UserSession.getSession().getInterestMap();
        Set<String> set = map.keySet();
        interestList = new ArrayList<InterestModel>();

        // Starts empty, so a missing or empty saved string leaves every interest unselected. A
        // saved "a,c" splits into the two keys "a" and "c".
        String[] savedInterestKeys = {};
        if (selectedInterests != null && !selectedInterests.equals("")) {
            savedInterestKeys = selectedInterests.split(",");
        }

        // The list follows the key set's iteration order. Grid positions index straight into
        // interestList, so the click listener finds the tapped model by position.
        for (String key : set) {
            InterestModel interest = map.get(key);
            interest.isSelected = false;
            if (savedInterestKeys != null && savedInterestKeys.length > 0) {
                for (String x : savedInterestKeys) {
                    if (x.equals(key)) {
                        // Flags are cleared above, so only keys in the saved list end up
                        // selected.
                        interest.isSelected = true;
                    }
                }
            }

            interestList.add(interest);
        }
    }

    /**
     * Finds every view and attaches listeners and adapters. It must run after initModels, because
     * the adapters take the arrays and interestList built there.
     */
    protected void initViews(View rootView) {
        mEmailText = (EditText) rootView.findViewById(R.id.email_text);
        mAddressText = (EditText) rootView.findViewById(R.id.address_text);
        mMobileText = (EditText) rootView.findViewById(R.id.mobile_text);
        mAboutMeText = (EditText) rootView.findViewById(R.id.about_me_edit);
        mDateIdeaText = (EditText) rootView.findViewById(R.id.date_edit_text);
        mOccupationText = (EditText) rootView.findViewById(R.id.occupation_text);
        mSchoolText = (EditText) rootView.findViewById(R.id.school_text);

        mDOBText = (CustomTextView) rootView.findViewById(R.id.dob_text);

        mEthnicitySpinner = (Spinner) rootView.findViewById(R.id.city_spinner);
        mGenderSpinner = (Spinner) rootView.findViewById(R.id.gender_spinner);
        mEducationSpinner = (Spinner) rootView.findViewById(R.id.college_spinner);
        mReligionSpinner = (Spinner) rootView.findViewById(R.id.religion_spinner);
        mHeightSpinner = (Spinner) rootView.findViewById(R.id.height_spinner);

        interestsGv = (GridView) rootView.findViewById(R.id.interest_grid);

        aboutMeLimitTxt = (TextView) rootView.findViewById(R.id.about_me_limited_text);
        dateIdeaLimitTxt = (TextView) rootView.findViewById(R.id.date_idea_limited_text);

        mEthnicitySpinner.setOnTouchListener(onTouchListener);
        mGenderSpinner.setOnTouchListener(onTouchListener);
        mEducationSpinner.setOnTouchListener(onTouchListener);
        mHeightSpinner.setOnTouchListener(onTouchListener);
        mReligionSpinner.setOnTouchListener(onTouchListener);

        tipsMobile = (ImageView) rootView.findViewById(R.id.mobile_tips);
        LinearLayout idPhone = (LinearLayout) rootView.findViewById(R.id.gender_layout);
        tipsMobile.setOnClickListener(this);

        mDOBText.setOnClickListener(this);

        rootView.findViewById(R.id.generate_idea_layout).setOnClickListener(this);

        // The adapter shares interestList, so flag changes made by the click listener show after
        // notifyDataSetChanged.
        interestEditAdapter = new InterestEditAdapter(mMainActivity, interestList);
        interestsGv.setAdapter(interestEditAdapter);

        mAboutMeText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows the current length against 500, for example "42/500". The counter only
                // reports the length; nothing here cuts the text.
                aboutMeLimitTxt.setText(s.length() + "/500");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mDateIdeaText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any text resets the background to white, which undoes the red highlight that
                // showErrorField sets after a rejected save.
                if (s.length() > 0) {
                    mDateIdeaText.setBackgroundResource(R.color.white);
                }

                dateIdeaLimitTxt.setText(s.length() + "/160");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        interestsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // Each tap resets the grid background and flips the tapped interest's flag.
                // updateProfileUser reads that flag when it rebuilds the interest keys.
                interestsGv.setBackgroundResource(R.drawable.rect_white);

                InterestModel data = interestList.get(pos);
                if (data.isSelected) {
                    data.isSelected = false;
                    interestEditAdapter.notifyDataSetChanged();
                } else {
                    data.isSelected = true;

                    interestEditAdapter.notifyDataSetChanged();
                }

            }
        });

        createSpinnerAdapter(mEthnicitySpinner, mEthnicityArray, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                    long id) {
                // Position 0 is the placeholder and is recorded as an empty string. Any other
                // position maps to the value at the same index; for example, position 2 records
                // mEthnicityArrayValue[2].
                mEthnicity = pos == 0 ? "" : mEthnicityArrayValue[pos];

                if (pos > 0) {
                    mEthnicitySpinner.setBackgroundResource(R.drawable.spinner_bg);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        createSpinnerAdapter(mGenderSpinner, mGenderArray, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                    long id) {
                // Follows the same placeholder rule as ethnicity: position 0 records "" and other
                // positions record their value.
                mGender = pos == 0 ? "" : mGenderArrayValue[pos];

                if (pos > 0) {
                    mGenderSpinner.setBackgroundResource(R.drawable.spinner_bg);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        mOccupationText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mOccupationText.setBackgroundResource(R.color.white);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        createSpinnerAdapter(mHeightSpinner, mHeightArray, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                    long id) {
                // Position 0 gives an empty height. Position 31 gives "170", the value stored for
                // 139 + 31.
                if (pos == 0) {
                    mHeight = "";
                } else {
                    mHeight = mHeightArrayValue[pos];
                }

                if (pos > 0) {
                    mHeightSpinner.setBackgroundResource(R.drawable.spinner_bg);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        createSpinnerAdapter(mReligionSpinner, mReligionArray, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                    long id) {

                // This listener keeps the value at whatever index is chosen, index 0 included, and
                // resets the background on every selection.
                mReligionSpinner.setBackgroundResource(R.drawable.spinner_bg);
                mReligion = mReligionArrayValue[pos];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        createSpinnerAdapter(mEducationSpinner, mEducationArray, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                    long id) {

                // Only resets the background. mEducation is read from the spinner's current
                // position in validateFields.
                if (pos != 0) {
                    mEducationSpinner.setBackgroundResource(R.drawable.spinner_bg);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the text fields and the education and religion spinners into the form values, trimming
     * text. Ethnicity, gender and height are not read here; they come from the spinner listeners.
     * The result is true in every case, so updateProfileUser always continues.
     */
    private boolean validateFields() {

        mAddress = mAddressText.getText().toString().trim();
        // When StringUtil.isSingapore accepts the typed address, both the stored value and the
        // text box are replaced with the R.string.singapore text.
        if (StringUtil.isSingapore(mAddress)) {
            mAddress = getString(R.string.singapore);
            mAddressText.setText(R.string.singapore);
        }
        mEmail = mEmailText.getText().toString().trim();

        mOccupation = mOccupationText.getText().toString().trim();
        mSchool = mSchoolText.getText().toString().trim();
        // Indexes the value array by the selected position, so the spinner labels and the value
        // array must have the same length.
        mEducation = mEducationArrayValue[mEducationSpinner.getSelectedItemPosition()];

        mReligion = mReligionArrayValue[mReligionSpinner.getSelectedItemPosition()];
        mMobile = mMobileText.getText().toString().trim();

        mAboutMe = mAboutMeText.getText().toString().trim();

        mDateIdea = mDateIdeaText.getText().toString().trim();

        boolean validateS = true;

        return validateS;
    }

    /**
     * Fills the date idea box with a random sample after a 500 ms delay and then moves focus to
     * it.
     */
    private void generateIdea() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The fragment may have been detached during the delay; without this check,
                // getActivity() would be null below.
                if (getActivity() == null) {
                    return;
                }
                String[] exampleIdeas = getActivity().getResources().getStringArray(
                        R.array.myprofile_edit_idea);
                // nextInt(10) yields 0 to 9, so only the first ten entries of myprofile_edit_idea
                // are ever picked, and the array needs at least ten.
                int expId = mRandom.nextInt(10);
                if (expId >= 0 && expId < 11) {

                    mDateIdeaText.setText(exampleIdeas[expId]);
                }

                mDateIdeaText.requestFocus(View.FOCUS_RIGHT);
            }
        }, 500);

    }

    /**
     * Copies the session profile into the views, then registers the address and email watchers.
     * The watchers are added after the texts are set, so filling those texts does not run them.
     */
    private void updateView() {
        ProfileModel profileUserModel = UserSession.getSession().getUserProfile();
        if (null != profileUserModel) {
            String address = profileUserModel.getCity();
            mAddressText.setText(address);

            // Each spinner position comes from looking up the stored value in its value array. The
            // selection listeners from initViews record the value for the chosen position.
            int posEthnicity = getPositionInArray(profileUserModel.getEthnicity(), mEthnicityArrayValue);
            setPositionSelectedSpinner(mEthnicitySpinner, posEthnicity);

            int posGender = getPositionInArray(profileUserModel.getGender(), mGenderArrayValue);
            setPositionSelectedSpinner(mGenderSpinner, posGender);

            int posEducation = getPositionInArray(profileUserModel.getEducationLevel(), mEducationArrayValue);
            setPositionSelectedSpinner(mEducationSpinner, posEducation);

            Calendar tmep = Calendar.getInstance();

            int year;
            try {
                // Each date part falls back to today's part when it is missing or not a number.
                // The stored month is one-based and Calendar months are zero-based, hence the
                // minus one: "03" becomes 2, which is March.
                year = Integer.parseInt(profileUserModel.getDateOfBirthYY());
            } catch (NumberFormatException e) {
                year = tmep.get(Calendar.YEAR);
            }

            int month;
            try {
                month = Integer.parseInt(profileUserModel.getDateOfBirthMM()) - 1;
            } catch (NumberFormatException e) {
                month = tmep.get(Calendar.MONTH);
            }

            int day;
            try {
                day = Integer.parseInt(profileUserModel.getDateOfBirthDD());
            } catch (NumberFormatException e) {
                day = tmep.get(Calendar.DAY_OF_MONTH);
            }

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);

            // The date is shown only when the year differs from the current year. The fallback
            // case, where no year parsed, leaves the text empty, and a stored year equal to the
            // current one is also left unshown.
            if (year != tmep.get(Calendar.YEAR)) {
                mDobCalendar = cal;
                mDOBText.setText(StringUtil.convertCalendarToString(cal, "dd MMM yyyy"));
            }
            mOccupationText.setText(profileUserModel.getOccupation());
            mSchoolText.setText(profileUserModel.getSchool());
            int posHeight = getPositionInArray(profileUserModel.getHeightInCm(), mHeightArrayValue);
            setPositionSelectedSpinner(mHeightSpinner, posHeight);

            int posReligion = getPositionInArray(profileUserModel.getReligion(), mReligionArrayValue);
            setPositionSelectedSpinner(mReligionSpinner, posReligion);

            if (!StringUtil.isEmpty(profileUserModel.getMobileNumber())) {
                mMobileText.setText(profileUserModel.getMobileNumber());

            }
            if (!StringUtil.isEmpty(profileUserModel.getUserEmailAddress())) {
                mEmailText.setText(profileUserModel.getUserEmailAddress());
            }

            if (!StringUtil.isEmpty(profileUserModel.getAboutMe())) {
                mAboutMeText.setText(profileUserModel.getAboutMe());

                // Sets the counter from the stored text, for example 120 characters gives
                // "120/500".
                aboutMeLimitTxt.setText(profileUserModel.getAboutMe().length() + "/500");
            }

            if (!StringUtil.isEmpty(profileUserModel.getDateIdea())) {
                mDateIdeaText.setText(profileUserModel.getDateIdea());

                dateIdeaLimitTxt.setText(profileUserModel.getDateIdea().length() + "/160");
            }

        }

        mAddressText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mAddressText.setBackgroundResource(R.color.white);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEmailText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mEmailText.setBackgroundResource(R.color.white);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Copies the values sent in the last request into the session profile. It is called only after
     * the server reports success with a result, so a rejected save leaves the session unchanged.
     */
    private void updateGlobalProfileUserModel() {
        UserSession.getSession().getUserProfile().setEducationLevel(mEducation);
        UserSession.getSession().getUserProfile().setOccupation(mOccupation);
        UserSession.getSession().getUserProfile().setCity(mAddress);
        UserSession.getSession().getUserProfile().setUserEmailAddress(mEmail);
        UserSession.getSession().getUserProfile().setReligion(mReligion);
        UserSession.getSession().getUserProfile().setMobileNumber(mMobile);

        UserSession.getSession().getUserProfile().setHeightInCm(mHeight);
        UserSession.getSession().getUserProfile().setEthnicity(mEthnicity);
        UserSession.getSession().getUserProfile().setGender(mGender);
        UserSession.getSession().getUserProfile().setAboutMe(mAboutMe);
        UserSession.getSession().getUserProfile().setInterests(selectedInterests);
        UserSession.getSession().getUserProfile().setDateIdea(mDateIdea);
        UserSession.getSession().getUserProfile().setSchool(mSchool);

    }

    /**
     * Shows a one-button alert under the "tips" tag. Its dismiss callback calls
     * removePreviousDialog with the same tag.
     */
    private void showTips(String message) {
        AlertDialogFragment alert = new AlertDialogFragment();
        alert = AlertDialogFragment.newInstance(getActivity(), "", message, "", getResources().getString(R.string.gotit) + "!", true, new AlertListener() {

            @Override
            public void onRightClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onLeftClick(Dialog dialog) {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                removePreviousDialog("tips");
            }
        });
        alert.showOnlyOneButton(true);
        alert.show(getActivity().getSupportFragmentManager(), "tips");
    }

    /**
     * Save path: gather the fields, replace empty values with "", rebuild the interest keys, send
     * the JSON and handle the reply.
     */
    private void updateProfileUser() {

        if (!validateFields()) {
            return;
        }

        if (StringUtil.isEmpty(mAddress)) {
            mAddress = "";
        }

        if (StringUtil.isEmpty(mEmail)) {
            mEmail = "";
        }

        if (StringUtil.isEmpty(mOccupation)) {
            mOccupation = "";
        }

        if (StringUtil.isEmpty(mSchool)) {
            mSchool = "";
        }

        if (StringUtil.isEmpty(mEthnicity)) {
            mEthnicity = "";
        }

        if (StringUtil.isEmpty(mGender)) {
            mGender = "";
        }

        if (StringUtil.isEmpty(mEducation)) {
            mEducation = "";
        }

        if (StringUtil.isEmpty(mHeight)) {
            mHeight = "";
        }

        if (StringUtil.isEmpty(mReligion)) {
            mReligion = "";
        }

        if (StringUtil.isEmpty(mMobile)) {
            mMobile = "";
        }

        if (StringUtil.isEmpty(mAboutMe)) {
            mAboutMe = "";
        }

        // The profile id and authentication value from the session go with the request.
        String profileId = UserSession.getSession().getProfileId();
        String auth = UserSession.getSession().getAuthenticate();

        // get selected interest
        selectedInterests = "";
        Map<String, InterestModel> map = UserSession.getSession().getInterestMap();

        // Walks the session interest map, whose InterestModel objects are the ones the grid
        // toggles when getInterestMap returns the same map. With "a" and "c" selected, the loop
        // builds "a,c,", and the trim below leaves "a,c". With none selected, the string stays
        // empty.
        for (String key : map.keySet()) {
            InterestModel interestModel = map.get(key);
            if (interestModel.isSelected) {
                selectedInterests += key + ",";
            }
        }
        if (selectedInterests.length() > 0) {
            selectedInterests = selectedInterests.substring(0, selectedInterests.length() - 1);
        }

        // These keys use the same field names that showErrorField and showError match against when
        // the server reports errors.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userEmailAddress", mEmail);
            jsonObject.put("city", mAddress);
            jsonObject.put("ethnicity", mEthnicity);
            jsonObject.put("gender", mGender);
            jsonObject.put("occupation", mOccupation);
            jsonObject.put("school", mSchool);
            jsonObject.put("educationLevel", mEducation);
            jsonObject.put("heightInCm", mHeight);
            jsonObject.put("religion", mReligion);
            jsonObject.put("mobileNumber", mMobile);
            jsonObject.put("aboutMe", mAboutMe);
            jsonObject.put("interests", selectedInterests);
            jsonObject.put("dateIdea", mDateIdea);

            Log.e(getClass(), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If no key made it into the object, the fragment closes without sending a request.
        if (jsonObject.length() == 0) {

            finishFragment();
            return;
        }

        // The reply arrives after the request completes, and the fragment may have stopped by
        // then, so each callback checks isStop before touching the views.
        LolaRestClient.updateProfileUser(getActivity(), profileId, auth, jsonObject.toString(),

        new CheckableAsyncHttpResponseHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                DialogUtils.hideProgressLoading();

                if (isStop()) {
                    return;
                }

                if (response != null) {
                    Log.e(MyProfileEditInfoFragment.class, response.toString());

                    // Parsing json
                    ResponseModel respondModel = JSONConvert.parseEditProfile(response);

                    // Only a success with a non-empty result changes state. The result becomes the
                    // session profile id, the form values go into the session profile, and the
                    // fragment closes.
                    if (respondModel.isSuccess()) {

                        String edit = respondModel.getResult();

                        if (null != edit && edit.length() > 0) {
                            updateGlobalProfileUserModel();

                            UserSession.getSession().setProfileId(edit);

                            finishFragment();

                            // put fragment of a profile to the stack
                            if (getActivity().getSupportFragmentManager().findFragmentByTag(
                                    "TYPE_MY_PROFILE" + getString(R.string.myprofile)) == null) {
                                // MyProfileFragment is added only when no fragment with that tag
                                // exists, so repeated saves do not stack duplicate profile
                                // screens.
                                mMainActivity.switchContent(new MyProfileFragment(),
                                        "TYPE_MY_PROFILE" + getString(R.string.myprofile));
                            }

                        }

                    } else {
                        // A rejected save goes to showError, which highlights the fields and shows
                        // one toast.
                        showError(respondModel);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures are only logged. The form keeps its values, so the user can tap save
                // again.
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
                DialogUtils.hideProgressLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base text button starts a save, the mobile tips icon opens the tip dialog, and the
        // generate-idea layout fills a sample date idea.
        switch (v.getId()) {

        case R.id.baseTextBtn:
            updateProfileUser();

            break;

        case R.id.mobile_tips:
            String mobile_text = getResources().getString(R.string.mobile_tips);
            showTips(mobile_text);

            break;

        case R.id.generate_idea_layout:
            generateIdea();

            break;
        }

    }

    /**
     * A plain message wins and is shown alone. Otherwise each entry of getMessages is read as
     * flag|field|key, for example "true|city|error.invalid". The field is highlighted, and the key
     * becomes a line of text, either from a string resource named after the key or from a format
     * text filled with the field's display name.
     */
    private void showError(ResponseModel respondModel) {

        String errorFreeString = respondModel.getMessage();
        String[] errorArray = respondModel.getMessages();

        if (errorFreeString != null && errorFreeString.length() > 0) {
            myToast.show(getActivity(), errorFreeString);

            return;
        }

        StringBuilder stringBuilder = new StringBuilder();

        boolean hasRequiredField = false;

        for (String error : errorArray) {
            // Splits on a literal pipe; the character class stops the regex from treating "|" as
            // alternation. The code then reads parse[0] to parse[2], so each entry must have three
            // parts.
            String[] parse = error.split("[|]");

            if (parse != null) {

                // Boolean.parseBoolean gives true only for "true", in any letter case; any other
                // flag counts as no error.
                boolean hasError = Boolean.parseBoolean(parse[0]);

                // An entry with a false flag is checked only for the error.facebookNotSingle key.
                // When found, that error gets its own toast and the method ends.
                if (!hasError) {

                    String errorAccount = "error.facebookNotSingle";

                    if (error.contains(errorAccount)) {
                        myToast.showLongTime(getActivity(), R.string.error_facebookNotSingle);
                        return;
                    }
                }

                if (hasError) {

                    String fieldPart1 = parse[1];
                    String fieldPart2 = parse[2];
                    String fieldNameStr = fieldPart1;
                    String errorKey = fieldPart2;

                    String displayField;
                    String displayError = "";

                    // Highlighting uses the raw field name, before its first letter is capitalised
                    // below.
                    showErrorField(fieldNameStr, errorKey);

                    String firstOfField = fieldNameStr.substring(0, 1);

                    // For example, "city" becomes "City". The later comparisons use
                    // equalsIgnoreCase, so the capitalisation does not change which label is
                    // chosen.
                    fieldNameStr = fieldNameStr.replaceFirst(firstOfField, firstOfField.toUpperCase());

                    // Parse key to get error str
                    String firstOfKeyError = errorKey.substring(0, 1);

                    // Lower-cases the key's first letter, so "Error.invalid" becomes
                    // "error.invalid" before the contains checks.
                    errorKey = errorKey.replaceFirst(firstOfKeyError, firstOfKeyError.toLowerCase());

                    displayError = errorKey;

                    // Replace key to get field name
                    String keyField = fieldNameStr;
                    displayField = fieldNameStr;

                    // Maps known server field names to the form's placeholder labels. Names not
                    // listed keep their capitalised form as the display name.
                    if (keyField.equalsIgnoreCase("nric")) {
                        displayField = getString(R.string.signup_profile_placeholder_nric);
                    }
                    if (displayField.equalsIgnoreCase("userEmailAddress")) {
                        displayField = getString(R.string.signup_profile_placeholder_email);
                    }
                    if (displayField.equalsIgnoreCase("city")) {
                        displayField = getString(R.string.signup_profile_placeholder_city);
                    }
                    if (displayField.equalsIgnoreCase("userFirstName")) {
                        displayField = getString(R.string.signup_profile_placeholder_firstname);
                    }
                    if (displayField.equalsIgnoreCase("userLastName")) {
                        displayField = getString(R.string.signup_profile_placeholder_lastname);
                    }
                    if (displayField.equalsIgnoreCase("heightInCm")) {
                        displayField = getString(R.string.signup_profile_placeholder_heightInCm1);
                    }
                    if (displayField.equalsIgnoreCase("occupation")) {
                        displayField = getString(R.string.signup_profile_placeholder_occupation);
                    }
                    if (displayField.equalsIgnoreCase("ethnicity")) {
                        displayField = getString(R.string.signup_profile_placeholder_ethnicity);
                    }
                    if (displayField.equalsIgnoreCase("gender")) {
                        displayField = getString(R.string.signup_profile_placeholder_gender);
                    }
                    if (displayField.equalsIgnoreCase("mobileNumber")) {
                        displayField = getString(R.string.signup_profile_placeholder_mobile);
                    }
                    if (displayField.equalsIgnoreCase("religion")) {
                        displayField = getString(R.string.signup_profile_placeholder_religion);
                    }

                    // Replace error key to get error string
                    String errorKeyRequired = getString(R.string.error_key_required);
                    String errorKeyRequireds = getString(R.string.error_key_requireds);

                    // Required-field errors add no line of their own; they only switch the final
                    // toast to the empty_info_found heading.
                    if (errorKey.contains(errorKeyRequired) || errorKey.contains(errorKeyRequireds)) {

                        hasRequiredField = true;
                        continue;
                    }

                    String errorKeyInvalid = getString(R.string.error_key_invalid);
                    String errorKeyAlreadyUsed = getString(R.string.error_key_already_used);
                    String errorKeyIncomplete = getString(R.string.error_key_incomplete);
                    String errorKeyMustChoose = getString(R.string.error_key_must_choose);

                    String errorAccount = "error.facebookNotSingle";

                    // Later matches overwrite earlier ones, so when a key contains several
                    // markers, the last matching check decides the text.
                    if (displayError.contains(errorKeyInvalid)) {

                        displayError = getString(R.string.error_invalid);
                    }
                    if (displayError.contains(errorKeyAlreadyUsed)) {

                        displayError = getString(R.string.error_already_used);
                    }
                    if (displayError.contains(errorKeyIncomplete)) {

                        displayError = getString(R.string.error_dateIdea_incomplete);
                    }
                    if (displayError.contains(errorKeyMustChoose)) {

                        displayError = getString(R.string.error_interests_must_choose);
                    }
                    if (displayError.contains(errorAccount)) {

                        displayError = getString(R.string.error_facebookNotSingle);
                    }

                    // The newline goes into displayError, so it separates entries built by
                    // String.format. Resource texts get their own newline where they are appended.
                    if (!"".equals(stringBuilder.toString())) {
                        displayError = "\n" + displayError;
                    }

                    // Builds a resource name from the original key with dots turned into
                    // underscores, so "error.invalid" looks up R.string.error_invalid.
                    // getIdentifier returns 0 when no such string exists.
                    String mStr = fieldPart2;
                    mStr = mStr.replace(".", "_");

                    int id = getResources().getIdentifier(mStr, "string", getActivity().getPackageName());
                    if (id != 0) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append("\n");
                        }
                        stringBuilder.append(getString(id));
                    } else {
                        // Without a matching resource, the chosen text is used as a format string,
                        // with the display field name as its one argument.
                        stringBuilder.append(String.format(displayError, displayField));
                    }
                }
            }
        }

        // With a required-field error, the heading comes first and any other lines follow it.
        // Without one, an empty builder falls back to the generic error_occurred text.
        if (hasRequiredField) {

            if (!StringUtil.isEmpty(stringBuilder.toString().trim())) {

                myToast.showLongTime(getActivity(), getString(R.string.empty_info_found) + "\n" + stringBuilder.toString());
            } else {
                myToast.showLongTime(getActivity(), getString(R.string.empty_info_found));
            }
        } else {
            if (StringUtil.isEmpty(stringBuilder.toString().trim())) {
                myToast.showLongTime(getActivity(), R.string.error_occurred);
            } else {
                myToast.showLongTime(getActivity(), stringBuilder.toString());
            }
        }
    }

    /**
     * Turns the named field's background red. The watchers on address, email, occupation and date
     * idea reset it to white once text is typed, and spinner selections restore spinner_bg. A name
     * not listed here leaves every view unchanged.
     */
    private void showErrorField(String fieldNameStr, String errorKey) {

        if (fieldNameStr.equals("userEmailAddress")) {
            mEmailText.setBackgroundResource(R.drawable.rect_red);

        } else if (fieldNameStr.equals("city")) {
            mAddressText.setBackgroundResource(R.drawable.rect_red);
        } else if (fieldNameStr.equals("occupation")) {
            mOccupationText.setBackgroundResource(R.drawable.rect_red);
        } else if (fieldNameStr.equals("educationLevel")) {
            mEducationSpinner.setBackgroundResource(R.drawable.spinner_bg_red);
        } else if (fieldNameStr.equals("religion")) {
            mReligionSpinner.setBackgroundResource(R.drawable.spinner_bg_red);
        } else if (fieldNameStr.equals("ethnicity")) {
            mEthnicitySpinner.setBackgroundResource(R.drawable.spinner_bg_red);
        } else if (fieldNameStr.equals("gender")) {
            mGenderSpinner.setBackgroundResource(R.drawable.spinner_bg_red);
        } else if (fieldNameStr.equals("heightInCm")) {
            mHeightSpinner.setBackgroundResource(R.drawable.spinner_bg_red);
        } else if (fieldNameStr.equals("mobileNumber")) {
            mMobileText.setBackgroundResource(R.drawable.rect_red);
        } else if ("dateIdea".equals(fieldNameStr)) {
            mDateIdeaText.setBackgroundResource(R.drawable.rect_red);
        }

    }

}
