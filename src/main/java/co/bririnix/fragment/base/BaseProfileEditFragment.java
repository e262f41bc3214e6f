package co.bririnix.fragment.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.activities.MainActivity;
import co.bririnix.adapters.MySpinnerAdapter;
import co.bririnix.dialogs.AlertDialogFragment;
import co.bririnix.listeners.AlertListener;
import co.bririnix.utils.Log;
import co.bririnix.utils.MyToast;
import co.bririnix.utils.text.StringUtil;

/**
 * Lighter base for profile editing screens. It has no title bar or session check, and dialogs are
 * kept in the child fragment manager.
 */
public abstract class BaseProfileEditFragment extends Fragment {
    protected MainActivity mMainActivity;
    protected AlertDialogFragment mAlertDialog;
    protected static final String ALERT_DIALOG_TAG = "alert_dialog";
    protected MyToast myToast;

    protected abstract void initViews(View rootView);

    protected abstract void initModels();

    protected void setTrack(String methodName) {
        AppApplication.get().trackUserEvent(methodName);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same merge as BaseFragment: saved state flows back into the arguments only when
        // arguments exist.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (getArguments() != null) {
                getArguments().putAll(savedInstanceState);
            }
        }
        if (getActivity() instanceof MainActivity) {
            mMainActivity = (MainActivity) getActivity();
        }
        myToast = new MyToast();
    }
    
    /**
     * Show alert dialog with two buttons
     * 
     * @param title
     * @param msg
     * @param btnLeft
     */
    protected void showAlertDialog(String title, String msg, String btnLeft, String btnRight, AlertListener mAlertListener) {
        removePreviousDialog(ALERT_DIALOG_TAG);
        mAlertDialog = null;
        mAlertDialog = AlertDialogFragment.newInstance(getActivity(), title, msg, btnLeft, btnRight, mAlertListener);
        // The dialog must go into the same child manager that removePreviousDialog searches;
        // otherwise the old alert is not found and both remain.
        FragmentManager manager = getChildFragmentManager();
        mAlertDialog.show(manager, ALERT_DIALOG_TAG);
    }
    
    /**
     * Show alert dialog with only ok button
     * 
     * @param title
     * @param msg
     * @param btnLeft
     */
    protected void showAlertDialog(String title, String msg, String btnLeft, String btnRight, AlertListener mAlertListener, boolean oneButton) {
        removePreviousDialog(ALERT_DIALOG_TAG);
        mAlertDialog = null;
        mAlertDialog = AlertDialogFragment.newInstance(getActivity(), title, msg, btnLeft, btnRight, mAlertListener);
        mAlertDialog.showOnlyOneButton(true);
        FragmentManager manager = getChildFragmentManager();
        mAlertDialog.show(manager, ALERT_DIALOG_TAG);
    }
    /**
     * Create spinner adapter and assign into spinner
     * 
     * @param spinner
     * @param listData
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
     * Finish current fragment
     */
    protected void finishFragment() {
        try {
            // Pops the activity's stack, not the child stack. If the fragment is detached,
            // getActivity is null and the exception is only logged.
            FragmentManager fragMgr = getActivity().getSupportFragmentManager();
            fragMgr.popBackStack();
            // Remove last item in back stack list
            mMainActivity.removeCurrentFragment();
        } catch (Exception e) {
            Log.e(BaseFragment.class, e.getMessage());
        }
    }
    /**
     * Remove previous dialog if exists
     * 
     * @param dialogTag
     */
    protected void removePreviousDialog(String dialogTag) {
        try {
            // Any failure here is swallowed without logging.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment frag = getChildFragmentManager().findFragmentByTag(dialogTag);
            if (frag != null) {
                ft.remove(frag);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Ignored: the dialog may already be gone
        }
    }
    /**
     * Get position in array
     * 
     * @param typed
     * @param listdata
     * @return
     */
    protected int getPositionInArray(String typed, String[] listdata) {
        // Same lookup as in BaseFragment: 0 for an empty value or no match.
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
     * Set position selected spinner
     * 
     * @param spinner
     * @param index
     */
    protected void setPositionSelectedSpinner(Spinner spinner, int index) {
        spinner.setSelection(index, true);
    }
    
}
