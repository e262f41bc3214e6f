/*
 * Lets the user pick a country, state and city from three cascading spinners, then submits that
 * city's coordinates. The city data is a nested map from country to state to city, ending in a map
 * read with the keys "latitude" and "longitude". It comes from the UserSession cache, or from a
 * server request when the cache is empty, and the parsed result is stored back in the session.
 * Choosing a country rebuilds the state list and choosing a state rebuilds the city list, each
 * list led by a placeholder label. Confirming passes the coordinates to the PreferencesFragment
 * given to newInstance, or else to the application object, then closes this dialog and any
 * fragment tagged "gps_lost".
 */
package co.bririnix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.MySpinnerAdapter;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.fragment.preferences.PreferencesFragment;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectCityDialogFragment extends DialogFragment {

    private Context mContext;
    private LayoutInflater mInflater;

    private CustomTextView mRightText;

    private Spinner mCountrySpinner;
    private Spinner mStateSpinner;
    private Spinner mCitySpinner;

    private Map<String, Map<String, Map<String, Map<String, Double>>>> cityMap;
    private PreferencesFragment preferencesFragment;

    /**
     * These start empty so the spinners show nothing until initModels supplies data; index 0 of
     * each filled array is a placeholder label.
     */
    private String[] countryArray = new String[]{};
    private String[] stateArray = new String[]{};
    private String[] cityArray = new String[]{};

    /**
     * Set by the spinner listeners to the label at the chosen position, which may be the
     * placeholder itself.
     */
    private String countrySelected;
    private String stateSelected;
    private String citySelected;

    @Override
    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }


    public static SelectCityDialogFragment newInstance(Context context,
                                                       PreferencesFragment preferencesFragment) {
        SelectCityDialogFragment selectCityDialogFragment = new SelectCityDialogFragment();

        selectCityDialogFragment.setContext(context);
        selectCityDialogFragment.setCancelable(true);

        // When this is null, confirming falls back to AppApplication instead of the preferences
        // screen.
        selectCityDialogFragment.preferencesFragment = preferencesFragment;

        return selectCityDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, it has lost the fields newInstance set, so it closes.
        if (mContext == null) dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            getDialog().getWindow().setLayout(
                    (int) (metrics.widthPixels * 0.8),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialogTheme);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInflater = LayoutInflater.from(getContext());
        View view = mInflater.inflate(R.layout.dialog_select_city, null);

        // Views are looked up before initModels because initModels may build the country spinner
        // immediately when cached data exists.
        initViews(view);

        initModels();

        mRightText = (CustomTextView) view.findViewById(R.id.right_text);

        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three levels must resolve; a placeholder label such as the city one at index
                // 0 that is not a key in cityMap yields null, so the user gets a toast instead.
                if(cityMap.get(countrySelected) != null && cityMap.get(countrySelected).get(stateSelected) != null
                        && cityMap.get(countrySelected).get(stateSelected).get(citySelected) != null) {
                    Double longitude = cityMap.get(countrySelected).get(stateSelected).get(citySelected).get("longitude");
                    Double latitude = cityMap.get(countrySelected).get(stateSelected).get(citySelected).get("latitude");
                    // Argument order differs between the two targets: registerLocation takes
                    // latitude first, while setLocation takes longitude first.
                    if (preferencesFragment != null) {
                        preferencesFragment.registerLocation(latitude, longitude, citySelected);
                    } else {
                        DialogUtils.showProgressLoading(mContext);
                        AppApplication.get().setLocation(longitude, latitude, citySelected);
                    }

                    dialog.dismiss();

                    // Runs after dismiss so the location-lost dialog is removed as well; if no
                    // fragment has that tag, nothing happens.
                    removePreviousDialog("gps_lost");
                }
                else {
                    Toast.makeText(mContext, mContext.getString(R.string.please_select_city), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Searches two places for a fragment with the given tag: first this fragment's manager, then,
     * if nothing is found there, the child manager of the fragment tagged "TAG_BACK_TEXT" followed
     * by the my_profile_edit string. The first match is removed with commitAllowingStateLoss,
     * which commits even after the host has saved its state. Any exception from the lookup or
     * commit is caught and dropped.
     */
    protected void removePreviousDialog(String tag) {

        try {

            Fragment dialog = getFragmentManager().findFragmentByTag(tag);
            if (dialog != null) {

                FragmentTransaction backTransaction = getFragmentManager().beginTransaction();
                backTransaction.remove(dialog);
                backTransaction.commitAllowingStateLoss();
            } else {

                Fragment emailEditTab = getFragmentManager().findFragmentByTag("TAG_BACK_TEXT" + getString(R.string.my_profile_edit));

                if (emailEditTab != null) {

                    Fragment dialog1 = emailEditTab.getChildFragmentManager().findFragmentByTag(tag);

                    if (dialog1 != null) {

                        FragmentTransaction backTransaction = emailEditTab.getChildFragmentManager().beginTransaction();
                        backTransaction.remove(dialog1);
                        backTransaction.commitAllowingStateLoss();
                    }
                }


            }

        } catch (Exception e) {
        }
    }

    /**
     * Fills countryArray and builds the country spinner, from the session cache when it has
     * entries and otherwise from retrieveCityData. Returns early when the fragment is not attached
     * to an activity, leaving cityMap unset.
     */
    protected void initModels() {

        if (!isAdded()) return;

        cityMap = UserSession.getSession().getCityMap();

        if (!cityMap.isEmpty()) {
            List<String> keySet = new ArrayList<String>(cityMap.keySet());
            // The placeholder goes to index 0, so a map with keys A and B gives the
            // R.string.country label, A, B, and spinner position 2 selects B.
            keySet.add(0, mContext.getString(R.string.country));
            countryArray = keySet.toArray(new String[0]);
            createCountrySpinner();
        } else {
            DialogUtils.showProgressLoading(mContext);
            LolaRestClient.retrieveCityData(UserSession.getSession().getAuthenticate(), new CheckableAsyncHttpResponseHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    // The progress indicator is hidden in success, failure and onFinish alike;
                    // when isStop() reports true, the response is dropped without touching the
                    // spinners.
                    DialogUtils.hideProgressLoading();
                    if (isStop())
                        return;

                    if (response != null) {
                        Log.e(getClass(), response.toString());

                        cityMap = JSONConvert.parseCityData(response);
                        // Stored back in the session so the next opening of this dialog can skip
                        // the request.
                        UserSession.getSession().setCityMap(cityMap);

                        List<String> keySet = new ArrayList<String>(cityMap.keySet());
                        keySet.add(0, mContext.getString(R.string.country));
                        countryArray = keySet.toArray(new String[0]);
                        createCountrySpinner();

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    DialogUtils.hideProgressLoading();
                    if (isStop())
                        return;

                    // On failure the country spinner is not created, so all three spinners stay
                    // empty.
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

    protected void initViews(View view) {
        mCountrySpinner = (Spinner) view.findViewById(R.id.country);
        mStateSpinner = (Spinner) view.findViewById(R.id.state);
        mCitySpinner = (Spinner) view.findViewById(R.id.city);
    }

    /**
     * Selecting any country, the placeholder included, rebuilds the state spinner from scratch.
     */
    protected void createCountrySpinner() {

        createSpinnerAdapter(mCountrySpinner, countryArray, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                countrySelected = countryArray[position];
                createStateSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    protected void createStateSpinner() {
        // A country with no entry in the map, such as the placeholder, gets a state list holding
        // only the state placeholder.
        if (cityMap.get(countrySelected) == null) {
            stateArray = new String[]{mContext.getString(R.string.state)};
        } else {

            List<String> keySet = new ArrayList<String>(cityMap.get(countrySelected).keySet());
            keySet.add(0, mContext.getString(R.string.state));
            stateArray = keySet.toArray(new String[0]);
        }

        createSpinnerAdapter(mStateSpinner, stateArray, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stateSelected = stateArray[position];
                createCitySpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    protected void createCitySpinner() {
        // Falls back to only the city placeholder whenever either the country lookup or the state
        // lookup fails.
        if (cityMap.get(countrySelected) == null || cityMap.get(countrySelected).get(stateSelected) == null) {
            cityArray = new String[]{mContext.getString(R.string.city)};
        } else {
            List<String> keySet = new ArrayList<String>(cityMap.get(countrySelected).get(stateSelected).keySet());
            keySet.add(0, mContext.getString(R.string.city));
            cityArray = keySet.toArray(new String[0]);
        }

        createSpinnerAdapter(mCitySpinner, cityArray, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the choice; the coordinates are looked up later by the confirm
                // button.
                citySelected = cityArray[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Replaces the spinner's adapter and listener on every call, so an earlier selection listener
     * for that spinner is discarded.
     */
    public void createSpinnerAdapter(Spinner spinner, String[] myArray, AdapterView.OnItemSelectedListener selectedListener) {

        MySpinnerAdapter adapter = new MySpinnerAdapter(mContext, R.layout.spinner_item, myArray);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(selectedListener);
    }

    /**
     * Selects a position with animation, which goes through the spinner's item-selected listener
     * when the position changes.
     */
    public void setPositionSelectedSpinner(Spinner spinner, int position)
    {
        spinner.setSelection(position, true);
    }

}
